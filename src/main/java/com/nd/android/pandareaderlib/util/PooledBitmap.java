/*
 * Holds one pool entry, a bitmap and a lent flag. ensureSize makes the bitmap match the requested
 * size, retrying after garbage collection when allocation fails, then clears it and marks it lent.
 * markLent and markFree toggle the flag for BitmapPool.
 */
package com.nd.android.pandareaderlib.util;

import android.graphics.Bitmap;

final class PooledBitmap
{

	private boolean lent;
	private int usageCount;
	final BitmapPool pool;
	Bitmap bitmap;

	public PooledBitmap(BitmapPool pool, int w, int h)
	{
		this.pool = pool;
		this.lent = false;

		LogUtils.info("Create bitmap with width=" + w + ",height=" + h);

		this.bitmap = Bitmap.createBitmap(w, h, BitmapPool.defaultConfig);
	}

	/**
	 * The bitmap is reused only when both width and height match. Otherwise it is recycled and
	 * cleared before the new one is allocated.
	 */
	public final Bitmap ensureSize(int width, int height)
	{

		if (this.bitmap != null && (this.bitmap.getWidth() != width || this.bitmap.getHeight() != height))
		{
			try{
				this.bitmap.recycle();
			}catch (Throwable e) {
				LogUtils.error(e);
			}
			finally
			{
				this.bitmap = null;
			}
			LogUtils.info("Create bitmap with width=" + width + ",height=" + height);
			// Create one
			try
			{
				this.bitmap = Bitmap.createBitmap(width, height, BitmapPool.defaultConfig);
			}
			catch (Throwable e)
			{
				// After one retry also fails, the entry keeps a null bitmap, is not marked lent,
				// and null is returned.
				System.gc();
				System.gc();
				System.gc();
				try
				{
					this.bitmap = Bitmap.createBitmap(width, height, BitmapPool.defaultConfig);
				}
				catch (Throwable e1)
				{
					this.bitmap = null;
					LogUtils.info("Bitmap lend() Out of memery");
					return bitmap;
				}
			}

		}
		else if (this.bitmap == null)
		{
			LogUtils.info("Create bitmap with width=" + width + ",height=" + height);
			// Create one
			try
			{
				this.bitmap = Bitmap.createBitmap(width, height, BitmapPool.defaultConfig);
			}
			catch (Exception e)
			{
				System.gc();
				System.gc();
				System.gc();
				try
				{
					this.bitmap = Bitmap.createBitmap(width, height, BitmapPool.defaultConfig);
				}
				catch (Exception e1)
				{
					this.bitmap = null;
					LogUtils.info("Bitmap lend() Out of memery");
					return bitmap;
				}
			}
		}

		// Every pixel is set to 0, fully transparent, so a borrower never sees an earlier lend's
		// content.
		this.bitmap.eraseColor(0);
		this.lent = true;

		return this.bitmap;
	}

	public final boolean isLent()
	{
		return this.lent;
	}

	/**
	 * This compares against the current bitmap, so a reference handed out before ensureSize
	 * recreated it no longer matches.
	 */
	public final boolean holds(Bitmap theBitmap)
	{
		return this.bitmap.equals(theBitmap);
	}

	public final void markLent()
	{
		this.lent = true;
	}

	public final void markFree()
	{
		this.lent = false;
		this.usageCount = 0;
	}
}
