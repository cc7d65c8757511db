/*
 * Supplies bookshelf cover bitmaps and keeps them in cache files. A book's own cover is extracted,
 * scaled to the size of the default cover drawable and written through writeBitmap. A book without
 * its own cover gets one of six built-in drawables chosen by its cover tag, with its title drawn
 * on top. A folder's cover is composed from its first four entries in a two-by-two grid and cached
 * under a name derived from those entries, so a change among them leads to a different file. The
 * single instance holds lazily measured drawable sizes, a listing of the covers directory, and
 * scratch pixel buffers that readBitmap and writeBitmap share under a lock on that instance.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Obtain through getInstance; the constructor is private and creates the cover tag reader with the
 * application context.
 */
public final class ShelfCoverCache {

    private static ShelfCoverCache instance = null;

    /**
     * Reads a file's cover tag; a tag of type 2 with a numeric value picks a built-in cover.
     */
    private BookshelfManager coverParser = null;

    private Drawable defaultCover = null;

    private Drawable folderBackground = null;

    /**
     * Sizes of the folder and default cover bitmaps, filled lazily; 0 means not measured yet, and
     * each getter fills both the width and the height of its pair.
     */
    private int folderWidth = 0;
    private int folderHeight = 0;

    private int defaultCoverWidth = 0;
    private int defaultCoverHeight = 0;

    /**
     * Scratch buffers reused across reads and writes; they only grow, so their length can exceed
     * the current bitmap's byte count.
     */
    private ByteBuffer pixelBuffer = null;
    private byte[] pixelBytes = null;
    /**
     * Listing of the covers directory used for prefix lookups; reset to null after a cache file is
     * written so the next lookup lists it again.
     */
    private String[] coverNames = null;

    private ShelfCoverCache() {
        coverParser = new BookshelfManager(ApplicationInit.appContext);
    }

    /**
     * Horizontal offset of a grid cell inside the folder cover: the spare width is split into
     * three equal gaps, odd numbers give the left column and even numbers the right. For a 200
     * wide cover and 80 wide cells the gap is 13, so cells sit at x 13 and 106.
     */
    private int cellX(int nCol) {
        int fWidth = getDefaultCoverWidth();
        int nfWidth = getInstance().getFolderWidth();

        int space_width = (fWidth - nfWidth * 2) / 3;

        if (nCol % 2 == 1) // 奇数列
        {
            return space_width;
        } else // 偶数列
        {
            return 2 * space_width + nfWidth;
        }
    }

    /**
     * Vertical offset by the same three-gap split; numbers 1 and 2 give the top row, 3 and 4 the
     * bottom, so callers passing i + 1 for i from 0 to 3 fill a two-by-two grid in reading order.
     */
    private int cellY(int nRow) {
        int fHeight = getDefaultCoverHeight();
        int nfHeight = getInstance().getFolderHeight();

        int space_height = (fHeight - nfHeight * 2) / 3;

        if (nRow > 2) {
            return 2 * space_height + nfHeight;
        } else {
            return space_height;
        }
    }

    /**
     * Reads one cache record as written by writeBitmap: three ignored ints, a config code, an
     * ignored row-byte count, height, width, the pixel byte count and the raw pixels. Errors are
     * logged, not thrown.
     */
    private Bitmap readBitmap(DataInputStream in) {
        // Locks the instance because the scratch buffers are shared with writeBitmap.
        synchronized (instance) {
            Bitmap bitmap = null;
            try {
                in.readInt(); // not use
                in.readInt(); // not use
                in.readInt(); // not use
                int config = in.readInt();
                // Unknown config codes fall back to RGB_565, which matches the code 0 that
                // writeBitmap writes for configs it does not list.
                Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
                switch (config) {
                    case 0:
                        bitmapConfig = Bitmap.Config.RGB_565;
                        break;
                    case 1:
                        bitmapConfig = Bitmap.Config.ARGB_4444;
                        break;
                    case 2:
                        bitmapConfig = Bitmap.Config.ALPHA_8;
                        break;
                    case 3:
                        bitmapConfig = Bitmap.Config.ARGB_8888;
                        break;
                    default:
                        break;
                }

                in.readInt(); // not use
                int height = in.readInt();
                int width = in.readInt();

                int sizeInBytes = in.readInt();
                // Records above 0x00200000 bytes are refused and give null.
                if (sizeInBytes > 0x00200000) {
                    LogUtils.error("Cache file size error!" + " + size " + sizeInBytes
                            + " max size " + 0x00200000);
                    return null;
                }

                // The buffers grow only when too small, so larger arrays left from earlier records
                // are reused.
                if (pixelBytes == null || sizeInBytes > pixelBytes.length) {
                    pixelBytes = new byte[sizeInBytes];
                }
                in.read(pixelBytes);
                if (pixelBuffer == null || sizeInBytes > pixelBuffer.capacity()) {
                    pixelBuffer = ByteBuffer.allocate(sizeInBytes);
                }
                // The position is rewound before filling and again before copying, because
                // copyPixelsFromBuffer reads from the buffer's current position.
                pixelBuffer.position(0);
                pixelBuffer.put(pixelBytes);
                pixelBuffer.position(0);

                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                bitmap.copyPixelsFromBuffer(pixelBuffer);
            } catch (Exception e) {
                LogUtils.error(e);
            }

            return bitmap;
        }
    }

    /**
     * Text area on a cover: 64% of the width, centred with one extra pixel to the right, starting
     * at 29% of the height. A 100 by 140 cover gives left 19, right 83 and top 40; bottom is set
     * to the inset width, 64, and drawWrappedText reads only left, top and width.
     */
    private static Rect getCoverRect(int coverWidth, int coverHeiht) {
        Rect rect = new Rect(0, 0, 0, 0);

        int width = (int) (coverWidth * 0.64);
        rect.left = (coverWidth - width) / 2 + 1;
        rect.right = rect.left + width;
        rect.top = (int) (coverHeiht * 0.29);
        rect.bottom = width;

        return rect;
    }

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static final ShelfCoverCache getInstance() {
        if (instance == null) {
            instance = new ShelfCoverCache();
        }

        return instance;
    }

    /**
     * Writes one cache record in the layout readBitmap expects. The length field is the scratch
     * buffer's capacity and the whole pixelBytes array is written, so after a larger earlier
     * bitmap both exceed rowBytes times height.
     */
    private void writeBitmap(Bitmap bitmap, DataOutputStream out) throws IOException {
        synchronized (instance) {
            out.writeInt(0); // not use
            out.writeInt(0); // not use
            out.writeInt(0); // not use
            int config = 0;

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            if (bitmapConfig == Bitmap.Config.RGB_565) {
                config = 0;
            } else if (bitmapConfig == Bitmap.Config.ARGB_4444) {
                config = 1;
            } else if (bitmapConfig == Bitmap.Config.ALPHA_8) {
                config = 2;
            } else if (bitmapConfig == Bitmap.Config.ARGB_8888) {
                config = 3;
            }
            out.writeInt(config);
            out.writeInt(bitmap.getRowBytes());
            out.writeInt(bitmap.getHeight());
            out.writeInt(bitmap.getWidth());

            // Pixel byte count; a 200 by 280 RGB_565 bitmap with 400 row bytes gives 400 × 280 =
            // 112000.
            int sizeInBytes = bitmap.getRowBytes() * bitmap.getHeight();

            // Grown first so copyPixelsToBuffer has room for every pixel.
            if (pixelBuffer == null || sizeInBytes > pixelBuffer.capacity()) {
                pixelBuffer = ByteBuffer.allocate(sizeInBytes);
            }
            out.writeInt(pixelBuffer.capacity());

            pixelBuffer.position(0);

            bitmap.copyPixelsToBuffer(pixelBuffer);

            if (pixelBytes == null || sizeInBytes > pixelBytes.length) {
                pixelBytes = new byte[sizeInBytes];
            }

            pixelBuffer.position(0);
            pixelBuffer.get(pixelBytes);
            out.write(pixelBytes, 0, pixelBytes.length);
            out.flush();
        }
    }

    /**
     * Draws text in up to two lines inside rect, using rect.left and rect.width horizontally and
     * rect.top as the first baseline. Each line takes the longest remaining prefix that measures
     * narrower than rect and is centred; text that still does not fit on the second line is cut
     * one character shorter, ends in an ellipsis and is drawn from the left edge.
     */
    public static void drawWrappedText(Canvas canvasTemp, String text, Rect rect, Paint paint) {
        int textWidth = 0;
        int j = 0;
        int fitLength = 0;
        int offsetX = 0;
        int line = 0;
        int lineMax = 2;
        for (line = 0; line < lineMax; line++) {
            j = text.length();
            // Shrinks one character at a time; with 10 px characters and a 60 px rect the prefix
            // stops at 5, since 6 characters measure 60, which is not less.
            for (fitLength = j; fitLength > 0; fitLength--) {
                textWidth = (int) paint.measureText(text, 0, fitLength);
                if (textWidth < rect.width())
                    break;
            }
            // Baseline of this line, moved down by the text size plus 1dp per line.
            j = (int) (rect.top + (paint.getTextSize() + ReaderUtils.dpToPixels(1.0F)) * line);
            String str;
            // Ellipsis only on the last line, when text remains beyond the fit and at least two
            // characters fit: fifteen 10 px characters in a 60 px rect give ABCDE, then FGHI...
            if ((line == lineMax - 1) && (fitLength < text.length()) && fitLength > 1) {
                str = (new StringBuilder(String.valueOf(text.substring(0, fitLength - 1))))
                        .append("...").toString();
                offsetX = 0;
            } else {
                // Nothing fits, or the text ran out after the first line, so drawing stops.
                if (fitLength <= 0)
                    return;

                str = text.substring(0, fitLength);
                offsetX = (rect.width() - textWidth) / 2;
            }
            canvasTemp.drawText(str, offsetX + rect.left, j, paint);
            // The drawn prefix is removed and the rest goes to the next line.
            text = text.substring(fitLength);
        }
    }

    /**
     * Builds the per-book cover caches for the same first four entries that the folder grid shows,
     * skipping directories and books with a built-in or unextractable cover.
     */
    private void cacheFileCovers(File file) {
        ArrayList<File> files = BookFileUtils.listShelfFiles(file);
        if (files.size() == 0) {
            return;
        }

        for (int i = 0; i < files.size() && i < 4; i++) {
            File fi = files.get(i);
            if (fi.isFile() && isRegularCover(fi.getAbsolutePath())
                    && BookFileUtils.canExtractCover(fi.getAbsolutePath())) {
                createCoverCache(fi.getAbsolutePath());
            }
        }
    }

    /**
     * Returns null when the file is absent; otherwise the result of readBitmap, which logs its own
     * errors.
     */
    private Bitmap loadBitmap(File cacheFile) {
        if (cacheFile == null || cacheFile.exists() == false) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(cacheFile);
            DataInputStream dis = new DataInputStream(in);
            bitmap = readBitmap(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Loaded once from resources and kept; the size getters cast it to BitmapDrawable, so the
     * resource must be a bitmap.
     */
    private Drawable getDefaultCover() {
        if (defaultCover == null) {
            Context moApplicationContext = ApplicationInit.appContext;
            defaultCover = moApplicationContext.getResources().getDrawable(
                    R.drawable.shelf_default_cover);
        }

        return defaultCover;
    }

    private int getDefaultCoverHeight() {
        if (defaultCoverHeight == 0) {
            Drawable drawable = getDefaultCover();
            BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
            defaultCoverWidth = bitDrawable.getBitmap().getWidth();
            defaultCoverHeight = bitDrawable.getBitmap().getHeight();
        }

        return defaultCoverHeight;
    }

    private int getFolderWidth() {
        if (folderWidth == 0) {
            Drawable drawable = getFolderBackground();
            BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
            folderWidth = bitDrawable.getBitmap().getWidth();
            folderHeight = bitDrawable.getBitmap().getHeight();
        }

        return folderWidth;
    }

    /**
     * True when the per-book cover cache file for this book already exists.
     */
    public static boolean isCoverCached(String coverPath) {
        String cachePath = BookFileUtils.getCoverCacheFilePath(coverPath);
        File cacheFile = new File(cachePath);
        return cacheFile.exists();
    }

    private int getFolderHeight() {
        if (folderHeight == 0) {
            Drawable drawable = getFolderBackground();
            BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
            folderWidth = bitDrawable.getBitmap().getWidth();
            folderHeight = bitDrawable.getBitmap().getHeight();
        }

        return folderHeight;
    }

    private Drawable getFolderBackground() {
        if (folderBackground == null) {
            Context moApplicationContext = ApplicationInit.appContext;
            folderBackground = moApplicationContext.getResources().getDrawable(
                    R.drawable.cover_background_min_folder);
        }

        return folderBackground;
    }

    private int getDefaultCoverWidth() {
        if (defaultCoverWidth == 0) {
            Drawable drawable = getDefaultCover();
            BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
            defaultCoverWidth = bitDrawable.getBitmap().getWidth();
            defaultCoverHeight = bitDrawable.getBitmap().getHeight();
        }

        return defaultCoverWidth;
    }

    /**
     * Lists the covers directory once; coverNames stays null when the write path is unavailable or
     * names a missing path or a plain file.
     */
    private void loadCoverNames() {
        if (coverNames == null) {
            final String path = StoragePaths.resolveWritePath("/covers");
            if (path != null) {
                File file = new File(path);
                if (!file.isFile() && file.exists()) {
                    coverNames = file.list();
                }
            }
        }
    }

    /**
     * Returns the built-in cover index 0 to 5 from a type-2 cover tag, or -1 when the tag is
     * unreadable, of another type or out of range; a value of 7 gives -1.
     */
    public final int getCoverIndex(String filePath) {
        if (filePath != null) {
            CoverTag coverTag = new CoverTag();
            if (coverParser.readCoverTag(filePath, coverTag) && coverTag.type == 2) {
                if (coverTag.type == 1) {
                    return 0;
                } else if (coverTag.type == 2) {
                    int coverIndex = Integer.parseInt(coverTag.value);
                    if (coverIndex >= 0 && coverIndex <= 5) {
                        return coverIndex;
                    }

                }
            }
        }

        return -1;
    }

    /**
     * Returns a folder cover bitmap. With lar true the path comes from a prefix lookup in the
     * covers listing, with lar false from the entries' key; an empty path gives null. An existing
     * file is loaded; otherwise the grid is drawn, the file matched by prefix is deleted and the
     * new one is written under the key-based path.
     */
    public final Bitmap getShelfCover(File file, boolean lar) {
        String cachefile = getCoverCachePath(file, lar);
        if (TextUtils.isEmpty(cachefile)) {
            return null;
        }

        File cacheFile = new File(cachefile);
        Bitmap bitmap = null;
        if (cacheFile.exists()) {
            bitmap = loadBitmap(cacheFile);
        } else {
            // Per-book caches are built first so that loadCover below finds them.
            cacheFileCovers(file);
            // The write target always uses the key-based name, whatever lar was.
            String movCacheFile = getCoverCachePath(file, false);

            BitmapFactory.Options option = new BitmapFactory.Options();

            option.inJustDecodeBounds = false;
            option.inPreferredConfig = Bitmap.Config.ARGB_4444;

            int width = getDefaultCoverWidth();
            int height = getDefaultCoverHeight();

            // Same size as the default cover, in ARGB_4444, so the record is written with config
            // code 1.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas cacheCanvsa = new Canvas(bitmap);

            ArrayList<File> files = BookFileUtils.listShelfFiles(file);
            int fileCount = files.size();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            float size = ReaderUtils.spToPx(6.0F);
            paint.setTextSize(size);

            // Entries 0 to 3 become cells 1 to 4 for cellX and cellY.
            for (int i = 0; i < fileCount && i < 4; i++) {
                File fi = files.get(i);
                String displayName = DialogManager.getDisplayName(fi);

                ShelfCoverCache coverCache = ShelfCoverCache.getInstance();
                Bitmap tmpBitmap = ((BitmapDrawable) coverCache.getFolderBackground()).getBitmap();
                // The title area is measured on the folder background size and then shifted into
                // the cell.
                Rect rect = getCoverRect(tmpBitmap.getWidth(), tmpBitmap.getHeight());
                rect.left += cellX(i + 1);
                rect.right += cellX(i + 1);

                rect.top += cellY(i + 1);
                rect.bottom += cellY(i + 1);

                // A directory shows the folder background with its name drawn on it.
                if (fi.isDirectory()) {
                    cacheCanvsa.drawBitmap(tmpBitmap, cellX(i + 1), cellY(i + 1), null);
                    drawWrappedText(cacheCanvsa, displayName, rect, paint);
                } else {
                    Bitmap defaultbitmap = ((BitmapDrawable) ApplicationInit
                            .appContext.getResources().getDrawable(
                                    R.drawable.cover_background_min)).getBitmap();
                    cacheCanvsa.drawBitmap(defaultbitmap, cellX(i + 1), cellY(i + 1), null);

                    boolean need_draw_text = true;

                    Bitmap coverbitmap = null;
                    // A book with its own cover uses its cached image and needs no title;
                    // otherwise the built-in cover picked by its tag is used and the title is
                    // drawn on it.
                    if (isRegularCover(fi.getAbsolutePath())) {
                        coverbitmap = loadCover(fi.getAbsolutePath());
                    }

                    if (coverbitmap == null) {
                        coverbitmap = ((BitmapDrawable) (coverCache.getCoverDrawable(fi
                                .getAbsolutePath()))).getBitmap();
                    } else {
                        need_draw_text = false;
                    }

                    Matrix matrix = new Matrix();

                    // Scales the cover to the cell size less 6dp each way and moves it 3dp into
                    // the cell, leaving a 3dp border; a 200 by 280 cover in an 80 by 100 cell with
                    // 6dp = 12 px scales by 0.34 and about 0.314.
                    matrix.postScale(
                            (float) (tmpBitmap.getWidth() - ReaderUtils.dpToPixels(6.0F))
                                    / coverbitmap.getWidth(),
                            (float) (tmpBitmap.getHeight() - ReaderUtils.dpToPixels(6.0F))
                                    / coverbitmap.getHeight());
                    matrix.postTranslate(
                            cellX(i + 1) + ReaderUtils.dpToPixels(3.0F), cellY(i + 1)
                                    + ReaderUtils.dpToPixels(3.0F));

                    cacheCanvsa.drawBitmap(coverbitmap, matrix, null);
                    if (need_draw_text) {
                        drawWrappedText(cacheCanvsa, displayName, rect, paint);
                    }
                }
            }

            try {
                // Clearing the listing makes the lookup below list the directory afresh.
                coverNames = null;
                // The older file for this folder, found by its hashCode and name prefix, is
                // removed before the new one is written.
                String folderPathCache = getCoverCachePath(file, true);
                if (!TextUtils.isEmpty(folderPathCache)) {
                    File fileStre = new File(folderPathCache);
                    fileStre.delete();
                }

                // Write errors are only logged; the drawn bitmap is still returned.
                if (!TextUtils.isEmpty(movCacheFile)) {
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(movCacheFile));
                        DataOutputStream dos = new DataOutputStream(fos);
                        writeBitmap(bitmap, dos);
                        dos.close();
                    } catch (IOException ioe) {
                        LogUtils.debug(ioe);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    // 按给定尺寸返回封面，默认封面上绘制书名
    public final Bitmap getScaledCover(String filePath, String rawDisplayFileNameName,
            int disPlayWidth, int diplayHeight) {
        // A cover extracted from the book is preferred; without it the tag-chosen built-in cover
        // is used and needDraw stays true so the title is drawn.
        Bitmap bmCover = null;
        boolean needDraw = true;

        if (filePath != null && isRegularCover(filePath)) {
            bmCover = loadCover(filePath);
        }

        if (bmCover == null) {
            BitmapDrawable coverDrawable = (BitmapDrawable) getCoverDrawable(filePath);
            bmCover = coverDrawable != null ? coverDrawable.getBitmap() : bmCover;
        } else {
            needDraw = false;
        }

        // A size mismatch is handled by scaling; an exact match with a built-in cover is copied
        // into a mutable RGB_565 bitmap so the title is not drawn onto the drawable's own bitmap.
        if (bmCover.getWidth() != disPlayWidth || bmCover.getHeight() != diplayHeight) {
            bmCover = Bitmap.createScaledBitmap(bmCover, disPlayWidth,
                    diplayHeight, true);
        } else if (needDraw) {
            bmCover = bmCover.copy(Bitmap.Config.RGB_565, true);
        }

        // The title comes from rawDisplayFileNameName when it is not empty, otherwise from the
        // file's display name.
        if (needDraw && (filePath != null || !TextUtils.isEmpty(rawDisplayFileNameName))) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            float size = ReaderUtils.spToPx(9.0F);
            paint.setTextSize(size);
            Canvas moCanvas = new Canvas(bmCover);
            if (TextUtils.isEmpty(rawDisplayFileNameName)) {
                String displayName = DialogManager.getDisplayName(new File(filePath));
                ShelfCoverCache.drawWrappedText(moCanvas, displayName,
                        getCoverRect(bmCover.getWidth(), bmCover.getHeight()), paint);
            } else {
                ShelfCoverCache.drawWrappedText(moCanvas, rawDisplayFileNameName,
                        getCoverRect(bmCover.getWidth(), bmCover.getHeight()), paint);
            }
        }

        return bmCover;
    }

    /**
     * Maps a type-2 cover tag value of 0 to 5 to one of six built-in cover drawables; every other
     * case, including a null path, falls back to the default cover.
     */
    public final Drawable getCoverDrawable(String filePath) {
        Drawable drawable = null;
        Resources res = ApplicationInit.appContext.getResources();
        if (filePath != null) {
            CoverTag coverTag = new CoverTag();
            if (coverParser.readCoverTag(filePath, coverTag) && coverTag.type == 2) {
                if (coverTag.type == 1) {
                    drawable = getDefaultCover();
                } else if (coverTag.type == 2) {
                    int coverIndex = Integer.parseInt(coverTag.value);
                    if (coverIndex >= 0 && coverIndex <= 5) {
                        switch (coverIndex) {
                            case 0:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover);
                                break;
                            case 1:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover1);
                                break;
                            case 2:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover2);
                                break;

                            case 3:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover3);
                                break;

                            case 4:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover4);
                                break;

                            case 5:
                                drawable = res.getDrawable(R.drawable.shelf_default_cover5);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        if (drawable == null) {
            drawable = getDefaultCover();
        }

        return drawable;
    }

    /**
     * Finds or builds a folder's cover cache path; both modes share the prefix of the folder's
     * hashCode, its name and an underscore.
     */
    public final String getCoverCachePath(File file, boolean lar) {
        String prev = "" + file.hashCode() + file.getName() + "_";
        if (lar) {
            loadCoverNames();
            String strComp = BookFileUtils.findFileWithPrefix(prev, coverNames);
            // A miss may come from a stale listing, so the directory is listed again and searched
            // once more.
            if (TextUtils.isEmpty(strComp)) {
                coverNames = null;
                loadCoverNames();
                strComp = BookFileUtils.findFileWithPrefix(prev, coverNames);
            }
            return strComp;
        }

        ArrayList<File> files = BookFileUtils.listShelfFiles(file);
        // A folder with no listed entries has no path, which getShelfCover turns into null.
        if (files.size() == 0) {
            return "";
        }

        StringBuffer strbuffer = new StringBuffer(2048);
        String suffx = "";

        int fileCount = files.size();
        // The key joins the first four entries' absolute paths, each followed by nothing for a
        // directory or a book with a cached own cover, and by its built-in cover index otherwise,
        // -1 when none; /a.txt with index 3 adds /a.txt3. A change in these entries or their cover
        // state changes the key.
        for (int i = 0; i < fileCount && i < 4; i++) {
            File fi = files.get(i);
            strbuffer.append(fi.getAbsolutePath());
            if (fi.isDirectory()) {
                strbuffer.append("");
            } else {
                if (isRegularCover(fi.getAbsolutePath()) && isCoverCached(fi.getAbsolutePath())) {
                    strbuffer.append("");
                } else {
                    int index = getCoverIndex(fi.getAbsolutePath());
                    strbuffer.append(index);
                }
            }
        }

        // Path: cache directory, then /_, the prefix and the key's hash.
        return BookFileUtils.getCoverCacheDir().getAbsolutePath() + "/_" + prev
                + BookFileUtils.hashPath(strbuffer.toString()) + suffx;
    }

    /**
     * True when the file has no readable cover tag or a tag whose type is neither 1 nor 2, so its
     * cover comes from the book itself.
     */
    public final boolean isRegularCover(String filePath) {
        CoverTag coverTag = new CoverTag();
        return !coverParser.readCoverTag(filePath, coverTag)
                || (coverTag.type != 2 && coverTag.type != 1);
    }

    /**
     * Loads a cache record from an explicit path, or returns null when the file is absent.
     */
    public final Bitmap loadCachedCover(String filePath) {
        File cacheFile = new File(filePath);
        if (cacheFile.exists() == false || cacheFile.exists() == false) {
            return null;
        }
        return loadBitmap(cacheFile);
    }

    /**
     * Creates the per-book cache on demand and loads it; null when no cover could be extracted.
     */
    public final Bitmap loadCover(String filePath) {
        String cachePath = BookFileUtils.getCoverCacheFilePath(filePath);
        File cacheFile = new File(cachePath);
        if (cacheFile.exists() == false) {
            createCoverCache(filePath);
        }
        if (cacheFile.exists() == false) {
            return null;
        }

        return loadBitmap(cacheFile);
    }

    /**
     * Extracts the book's cover image to a file, decodes it as RGB_565, scales it to the default
     * cover size when needed and stores it as a cache record. Returns true at once when already
     * cached, and false only when no bitmap could be decoded; a write error is just logged and
     * still returns true.
     */
    public final boolean createCoverCache(String filePath) {
        if (isCoverCached(filePath)) {
            return true;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inJustDecodeBounds = false;
        String tempFileCache = null;

        Bitmap bitmap = null;

        tempFileCache = BookFileUtils.extractCoverImage(filePath);
        if (tempFileCache != null) {
            bitmap = BitmapFactory.decodeFile(tempFileCache, option);
            if (bitmap == null) {
                LogUtils.error(" null error " + tempFileCache);
            } else if (!(bitmap.getWidth() == getDefaultCoverWidth() && bitmap
                    .getHeight() == getDefaultCoverHeight())) {
                bitmap = Bitmap.createScaledBitmap(bitmap, getDefaultCoverWidth(),
                        getDefaultCoverHeight(), true);
            }
        }

        if (bitmap != null) {
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    String cachePath = BookFileUtils.getCoverCacheFilePath(filePath);
                    FileOutputStream out = new FileOutputStream(new File(cachePath));
                    DataOutputStream dos = new DataOutputStream(out);
                    writeBitmap(bitmap, dos);
                    dos.close();
                    // The decoded bitmap is recycled once written; callers read the cover back
                    // from the file.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Clearing the listing lets later prefix lookups see the new file.
                    coverNames = null;
                } catch (IOException e) {
                    LogUtils.debug(e);
                }
            }
        } else {
            return false;
        }

        return true;
    }
}
