/*
 * Reads a positioned image record and decodes its bitmap. readContent parses the header fields,
 * records seekOffset, and scales the declared width and height down, keeping the aspect, when
 * either exceeds maxWidth or maxHeight; it then either skips the image bytes or loads them through
 * loadData. getDrawable decodes on first use, and loadData replaces imageWidth and imageHeight
 * with the decoded bitmap's size. createDrawable decodes a separate drawable at a requested size
 * without caching it.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;

public class ImageElement extends PositionedLayer
{
    protected String imageName;
    protected byte bitDepth;
    protected byte flags;
    protected int dataSize;
    protected short format;
    /**
     * Stays -1 until readContent stores the value from the record.
     */
    protected short transparentIndex = -1;

    public int colorCount;

    private int dataOffset;
    private Drawable drawable;
    private short imageWidth;
    private short imageHeight;

    /**
     * The limits are static and shared by all images; changing them affects only records read
     * afterwards.
     */
    public static int maxWidth = 640;
    public static int maxHeight = 960;

    @Override
    public String toString()
    {
        return super.toString() + "imageWidth=" + imageWidth + ", imageHeight=" + imageHeight;
    }

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
        imageName = null;
    }

    @Override
    @SuppressWarnings("unused")
    public final void recycle()
    {
        super.recycle();
        drawable = null;
    }

    @Override
    public final boolean loadData(final SimpleFileReader reader)
    {
        // An image already decoded counts as loaded.
        boolean loadOk = true;

        if (drawable == null)
        {
            try
            {
                reader.seek(seekOffset);
                // dataOffset is passed as the data length, and readContent and skipContent skip
                // that many bytes, so it works as the byte count of the image data.
                drawable = loadDrawable(reader, dataOffset, dataEnd, -1, -1);


                // A null drawable or one that is not a BitmapDrawable fails here and is caught
                // below, which makes the method return false.
                imageWidth = (short) ((BitmapDrawable) drawable).getBitmap().getWidth();
                imageHeight = (short) ((BitmapDrawable) drawable).getBitmap().getHeight();

            }
            catch (Throwable throwable)
            {
                LogUtils.error(throwable);
                loadOk = false;
            }
        }
        return loadOk;

    }

    @Override
      public final boolean readContent(final SimpleFileReader reader,final int charset, final boolean delay) throws IOException {

        this.left = reader.readShort();
        this.top = reader.readShort();
        this.height = reader.readShort();
        this.width = reader.readShort();
        format = reader.readShort();
        bitDepth = reader.readByte();
        flags = reader.readByte();
        dataSize = reader.readInt();
        colorCount = reader.readInt();
        transparentIndex = reader.readShort();


        imageName = readString(reader, reader.readShort(), charset);
        dataOffset = reader.readInt();
        seekOffset = (int) reader.getPosition();

        // For a 1280x960 record, widthRatio 0.5 is below heightRatio 1.0, so the height becomes
        // 480 and the size becomes 640x480; a 640x1920 record gives ratios 1.0 and 0.5 and ends up
        // 320x960.
        if ((width > maxWidth || height > maxHeight))
        {
            short picWidth = width;
            short picHeight = height;
            int newWidth = maxWidth;
            int newHeight = maxHeight;
            float widthRatio = newWidth * 1.0f / picWidth;
            float heightRatio = newHeight * 1.0f / picHeight;

            if (widthRatio >= heightRatio)
            {
                newWidth = (int) (picWidth * heightRatio);
            }
            else
            {
                newHeight = (int) (picHeight * widthRatio);
            }
            int[] bitMapWidthHeight = new int[2];

            bitMapWidthHeight[0] = newWidth;
            bitMapWidthHeight[1] = newHeight;
            
            width = (short) bitMapWidthHeight[0];
            height = (short) bitMapWidthHeight[1];
        }
        
        // Until a bitmap is decoded, the reported image size is this possibly reduced layout size.
        imageWidth = width;
        imageHeight = height;
        
        if (delay)
        {
            // Deferring skips the image bytes so the reader lands on the next record.
            reader.skipBytes(dataOffset);
        }
        return delay ? true : this.loadData(reader);

    }

    @Override
       public final void skipContent(final SimpleFileReader book) throws IOException
    {
        // The 22 bytes are the four layout shorts, the format short, the bitDepth and flags bytes,
        // the dataSize and colorCount ints and the transparentIndex short.
        book.skipBytes(22);
        book.skipBytes(book.readShort());
        this.dataOffset = book.readInt();
        book.skipBytes(this.dataOffset);
    }

    /**
     * Tests bit 2 of the flags byte.
     */
    public final boolean isFixedSize()
    {
        return (this.flags & 2) > 0;
    }

    public final Drawable getDrawable()
    {
        if(drawable == null)
        {
            try
            {
                loadDataTimed(stream == null ? NdbBookReader.getInstance().getBookReader() : stream);
            }
            catch (IOException e)
            {
                LogUtils.error(e);
            }
        }
        return drawable;
    }
    
    public final Drawable createDrawable(int width, int height)
    {
        Drawable drawable = null;
        try
        {
            (stream == null ? NdbBookReader.getInstance().getBookReader() : stream).seek(seekOffset);
            // The bitmap is decoded from seekOffset at the requested size; failures are logged and
            // give null, and the result is not stored in this element.
            Bitmap imageBitmap = loadBitmap(stream == null ? NdbBookReader.getInstance().getBookReader() : stream, dataOffset, dataEnd, width, height);
            if (imageBitmap != null)
            {
                drawable = new BitmapDrawable(imageBitmap);
            }
        }
        catch (Throwable e)
        {
            LogUtils.error(e);
        }
        return drawable;
    }
}
