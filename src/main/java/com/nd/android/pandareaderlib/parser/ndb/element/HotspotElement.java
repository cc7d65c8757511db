/*
 * Reads an image layer that carries a list of rectangular hotspots, each parsed as a JumpElement.
 * readContent reads the height and width, every hotspot record, the image data size and the data's
 * start offset; it then either skips the image bytes or decodes them at once. The drawable is
 * decoded lazily through decodeDrawable and dropped again by recycle. getHotRects maps the hotspot
 * rectangles from the image's own size into a target box where the image is scaled to fit and
 * centred.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotspotElement extends Layer
{
    private Drawable drawable;
    private List hotspots;
    /**
     * Byte length of the image data that follows the hotspot list; skipContent also sets it.
     */
    private int dataSize;

    public HotspotElement()
    {
        this.hotspots = new ArrayList();
    }

    /**
     * Decodes the drawable stored at the data offset, or returns null on failure.
     */
    private Drawable decodeDrawable(SimpleFileReader reader, int width, int height)
    {
        Drawable drawable = null;
        try
        {
            reader.seek(this.seekOffset);
            drawable = this.loadDrawable(reader, this.dataSize, dataEnd, width, height);
        }
        catch (Throwable e)
        {
            LogUtils.error(e);
        }
        return drawable;
    }

    /**
     * For a 200x100 image in a 400x400 box, widthRatio 2 and heightRatio 4 give aTop = (400 -
     * 100*2)/2 = 100, so the image rectangle is (0,100)-(400,300) and scale = 200/400 = 0.5; a
     * hotspot at (10,10) then lands at (20,120).
     */
    public final List getHotRects(int width, int height)
    {
        List ret = new ArrayList();

        short picWidth = this.width;
        short picHeight = this.height;
        Rect realSize = new Rect(0, 0, this.width, this.height);
        Rect scaleSize = new Rect(0, 0, width, height);
        // 缩放
        int newWidth = scaleSize.width();
        int newHeight = scaleSize.height();
        float widthRatio = newWidth * 1.0f / realSize.width();
        float heightRatio = newHeight * 1.0f / realSize.height();
        int aLeft = 0;
        int aTop = 0;
        if (widthRatio >= heightRatio)
        {
            aLeft = (int) ((newWidth - realSize.width() * heightRatio) / 2);
            // In this branch the image is centred horizontally: aLeft is the side margin, and
            // newWidth becomes the right edge, giving a width of newWidth minus twice aLeft.
            newWidth = newWidth - aLeft;
        }
        else
        {
            aTop = (int) ((newHeight - realSize.height() * widthRatio) / 2);
            newHeight = newHeight - aTop;

        }
        Rect bitmapRect = new Rect(aLeft, aTop, newWidth, newHeight);
        bitmapRect.offset(scaleSize.left, scaleSize.top);
        
        // Only the width ratio is used, which matches the height ratio because the fitted
        // rectangle keeps the image's aspect.
        float scale = picWidth * 1.0f / bitmapRect.width();

        int offsetX = bitmapRect.left;
        int offsetY = bitmapRect.top;

        for (int i = 0, len = hotspots.size(); i < len; i++)
        {
            JumpElement hotSpot = (JumpElement) hotspots.get(i);
            Rect hotRect = new Rect();
            hotRect.left = (int) (offsetX + hotSpot.getLeft() / scale);
            hotRect.top = (int) (offsetY + hotSpot.getTop() / scale);
            hotRect.right = hotRect.left + (int) (hotSpot.getWidth() / scale);
            hotRect.bottom = hotRect.top + (int) (hotSpot.getHeight() / scale);

            ret.add(hotRect);
        }
        return ret;
    }

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
    }

    @Override
    @SuppressWarnings("unused")
    public final void recycle()
    {
        super.recycle();
        this.drawable = null;
    }

    @Override
    public final boolean loadData(SimpleFileReader reader) {
        if (this.drawable == null)
        {
            // A failed decode leaves drawable null and returns false, so a later call tries again.
            this.drawable = decodeDrawable(reader, -1, -1);
            if (drawable == null)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int encoding, final boolean isVisiable) throws IOException
    {
        // Height is read before width; skipContent skips these same 4 bytes.
        this.height = reader.readShort();
        this.width = reader.readShort();
        short hotSpotCount = reader.readShort();
        for (int i = 0; i < hotSpotCount; i++)
        {
            JumpElement jump = new JumpElement();
            // Hotspot records are always parsed in full; isVisiable only controls whether the
            // image bytes are skipped.
            jump.readContent(reader, encoding, isVisiable);
            hotspots.add(jump);
        }

        dataSize = reader.readInt();
        // The reader now sits at the first image byte, and decodeDrawable seeks back here.
        seekOffset = (int) reader.getPosition();
        if (isVisiable)
        {
            // A true isVisiable defers decoding: the image bytes are skipped so the reader lands
            // on the next record.
            reader.skipBytes(this.dataSize);
        }
        return isVisiable ? true : this.loadData(reader);

    }

    public final Drawable loadDrawable(SimpleFileReader fileReader, int width, int height)
    {
        return this.decodeDrawable(fileReader, width, height);
    }

    @Override
    public final void skipContent(SimpleFileReader reader) throws IOException
    {
        reader.skipBytes(4);
        final short usedHotSpotCount = reader.readShort();
        for (int i = 0; i < usedHotSpotCount; ++i) {
            final JumpElement jump = new JumpElement();
            jump.skipContent(reader);
        }
        this.dataSize = reader.readInt();
        reader.skipBytes(this.dataSize);
    }

    public final List getHotspots()
    {
        return this.hotspots;
    }

    public final Drawable getDrawable()
    {
        if (drawable == null)
        {
            try
            {
                // Uses the element's own stream when set, otherwise the shared book reader; an
                // IOException is logged and null returned.
                loadDataTimed(stream == null ? NdbBookReader.getInstance().getBookReader() : stream);
            }
            catch (IOException e)
            {
                LogUtils.error(e);
            }
        }
        return drawable;
    }
}
