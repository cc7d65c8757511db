/*
 * Lends bitmaps from one shared pool of five PooledBitmap slots so their native memory can be
 * reused. lendBitmap takes the first free entry, or else fills the first empty slot, and the entry
 * then resizes, clears and marks itself lent. releaseBitmap and releaseAll mark entries free
 * again. recycleUnused and trimPool recycle free bitmaps and empty their slots, but only when all
 * five slots hold live, free bitmaps. Every caller shares the slots array and lendCount through
 * getInstance.
 */
package com.nd.android.pandareaderlib.util;

import android.graphics.Bitmap;

/**
 * Pool of Bitmap created. Bitmap must be lent and returned after use so that
 * native memory is reused. A lent bitmap is recreated whenever its size
 * differs from the requested one.
 */
public final class BitmapPool {

    /**
     * Once all five entries are lent, lendBitmap finds no slot and returns null.
     */
    private static final int POOL_SIZE = 5;
    public static final Bitmap.Config defaultConfig = Bitmap.Config.ARGB_4444;
    private static BitmapPool INSTANCE = new BitmapPool();

    /**
     * Slots fill from index 0 and go back to null only when recycleUnused or trimPool recycles
     * them.
     */
    private PooledBitmap[] slots = new PooledBitmap[POOL_SIZE];
    /**
     * Both lendBitmap and releaseBitmap increment this, so it counts pool calls, not bitmaps
     * currently out.
     */
    private volatile long lendCount = 0;

    private BitmapPool() {

    }

    public static final BitmapPool getInstance() {
        return INSTANCE;
    }

    public final Bitmap lendBitmap(int width, int height) {
        lendCount++;
        LogUtils.info("Lend BitMap from pool ..................................................................");
        PooledBitmap stateBitmap = null;
        boolean flag = false;

        // A free existing entry is used before an empty slot is filled. For example, asking for
        // 800x600 while slot 0 is free at 480x800 reuses slot 0, and ensureSize recreates its
        // bitmap at 800x600.
        for (int i = 0; i < POOL_SIZE && !flag; i++) {
            if ((slots[i] != null) && (!slots[i].isLent())) {
                LogUtils.info("Lend out a initialed and notLended statedBitmap at position="
                        + i + "!");
                stateBitmap = slots[i];
                flag = true;
            }
        }

        // This is reached only when no free entry exists, and the constructor already allocates a
        // bitmap at the requested size.
        for (int i = 0; i < POOL_SIZE && !flag; i++) {
            if (slots[i] == null) {
                LogUtils.info("Lend out a noInitial StateBitmap at position="
                        + i + "!");
                slots[i] = new PooledBitmap(this, width, height);
                if (slots[i] == null) {
                    LogUtils.error("Cetate bitmap fail...");
                    return null;
                } else {
                    stateBitmap = slots[i];
                    flag = true;
                }
            }
        }

        Bitmap bitmap = null;
        if (stateBitmap != null) {
            // ensureSize can still return null when allocation fails twice.
            bitmap = stateBitmap.ensureSize(width, height);
        } else {
            LogUtils.debug("PandaReader Error NULL POINT");
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * A free entry whose bitmap is this exact reference is marked lent, so lendBitmap will not
     * hand it to another caller.
     */
    public final void lockBitmap(Bitmap bitmap) {
        for (int i = 0; i < POOL_SIZE; i++) {
            if (slots[i] != null && slots[i].bitmap == bitmap
                    && !slots[i].isLent()) {
                slots[i].markLent();
            }
        }
    }

    public final long getLendCount() {
        return this.lendCount;
    }

    /**
     * Only the first entry whose current bitmap matches is freed, and a bitmap the pool does not
     * hold changes nothing but the counter.
     */
    public final void releaseBitmap(Bitmap bitmap) {
        lendCount++;
        for (PooledBitmap stateBitmap : slots) {
            if (stateBitmap != null) {
                if (stateBitmap.holds(bitmap)) {
                    stateBitmap.markFree();
                    break;
                }
            }
        }
    }

    public final boolean hasValidBitmap() {
        boolean result = false;
        for (int i = 0; i < POOL_SIZE; ++i) {
            if (slots[i] != null && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final int getFreeBitmapHeight() {
        int result = 0;
        for (int i = 0; i < POOL_SIZE; ++i) {
            if (slots[i] != null && !slots[i].isLent()
                    && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled()) {
                result = slots[i].bitmap.getHeight();
                break;
            }
        }
        return result;
    }

    // Recycles only when every slot holds a live, free bitmap.
    public final void recycleUnused() {
        for (int i = 0; i < POOL_SIZE; ++i) {
            if (slots[i] != null && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled() && !slots[i].isLent()) {
            } else {
                return;
            }
        }
        for (int i = 0; i < POOL_SIZE; ++i) {
            if (slots[i] != null && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled() && !slots[i].isLent()) {
                slots[i].bitmap.recycle();
                slots[i] = null;
            }
        }
        System.gc();
    }

    // Like recycleUnused, but only frees the first three slots.
    public final void trimPool() {
        for (int i = 0; i < POOL_SIZE; ++i) {
            if (slots[i] != null && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled() && !slots[i].isLent()) {
            } else {
                return;
            }
        }
        // With POOL_SIZE at 5, slots 3 and 4 keep their bitmaps for later lends.
        for (int i = 0; i < POOL_SIZE - 2; ++i) {
            if (slots[i] != null && slots[i].bitmap != null
                    && !slots[i].bitmap.isRecycled() && !slots[i].isLent()) {
                slots[i].bitmap.recycle();
                slots[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Nothing is recycled, so bitmaps already handed out stay usable even though they can now be
     * lent again.
     */
    public final void releaseAll() {
        for (PooledBitmap stateBitmap : slots) {
            if (stateBitmap != null) {
                stateBitmap.markFree();
            }
        }
    }

    /** Lets go of the pool's bitmaps that are not lent out. */
    public final void clear() {
        // Because this delegates to recycleUnused, nothing is released while any slot is empty or
        // lent, or holds a recycled bitmap.
        recycleUnused();
    }

    public final Bitmap createBitmap(int width, int height) {
        return lendBitmap(width, height);
    }
}
