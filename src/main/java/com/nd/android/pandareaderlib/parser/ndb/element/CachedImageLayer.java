/*
 * An image layer that keeps where its bytes sit in the book file instead of holding the bitmap
 * firmly. readContent reads the image's own '$' header and notes the data offset; it then either
 * skips the bytes or decodes them at once, depending on the cache flag. The decoded Drawable is
 * held through a WeakReference. getDrawable reloads it through loadDataTimed when it is missing or
 * has been collected, and recycle drops it so the next getDrawable reloads.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 图片层，解码后的drawable以弱引用保存，被回收后按需重新加载
 */
public final class CachedImageLayer extends Layer
{
    /**
     * Empty until the first successful load; the garbage collector may clear it at any time, so
     * readers must check get() for null.
     */
    private WeakReference cachedDrawable;

    public CachedImageLayer()
    {
    }

    /**
     * Decodes only when no live drawable is held, so repeated calls reuse the cached one. A null
     * bitmap still counts as success and stores a reference to null. Any Throwable is logged and
     * turns the result to false, leaving the old reference in place.
     */
    public final boolean loadData( SimpleFileReader reader )
    {
        boolean result = true;
        if( cachedDrawable == null || cachedDrawable.get() == null )
        {
            try
            {
                // Jumps back to the image data noted by readContent; -1 means readContent has not
                // run yet.
                reader.seek( seekOffset );
                // Passes -1 for both sizes, so Layer.scaleOptions falls back to its default screen
                // limits.
                cachedDrawable = new WeakReference( loadDrawable( reader, dataLength, dataEnd, -1, -1 ) );
            }
            catch( Throwable error )
            {
                LogUtils.error( error );
                result = false;
            }
        }

        return result;
    }

    public final boolean readContent( SimpleFileReader reader, int dataEnd, boolean cache ) throws IOException
    {
        // The content repeats the layer header: a '$' byte, the image byte count and the value
        // kept as dataEnd, then the image bytes and 4 trailing bytes.
        char flag = (char) reader.readUnsignedByte();
        if( flag != '$' ) // '$' = 0x24
        {
            LogUtils.debug( "invalid format" );
            return false;
        }
        dataLength = reader.readInt();
        this.dataEnd = reader.readInt();
        // Records where the image bytes begin so loadData can seek back to them later.
        seekOffset = (int) reader.getPosition();

        if( cache )
        {
            // Lazy mode: steps over the image bytes and the 4 trailing bytes without decoding.
            reader.skipBytes( dataLength + 4 );
            return true;
        }
        else
        {
            boolean result = loadData( reader );
            // loadBitmap leaves the reader just after the image bytes, so only the 4 trailing
            // bytes remain to skip.
            reader.skipBytes( 4 );
            return result;
        }
    }

    public final void recycle()
    {
        super.recycle();
        cachedDrawable = null;
    }

    public final void skipContent( SimpleFileReader reader ) throws IOException
    {
        // Skips the '$' byte, reads the length, then skips dataEnd (4), the image bytes and the
        // trailing 4. Example: dataLength 1000 skips 1008 bytes after the length.
        reader.skipBytes( 1 );
        dataLength = reader.readInt();
        reader.skipBytes( dataLength + 4 + 4 );
    }

    public final Drawable getDrawable()
    {
        if( cachedDrawable == null || cachedDrawable.get() == null )
        {
            try
            {
                // Uses the shared book reader. If that is null, loadDataTimed falls back to the
                // stream stored on this layer. The reader position is restored afterwards.
                loadDataTimed( NdbBookReader.getInstance().getBookReader() );
            }
            catch( Exception e )
            {
                LogUtils.error( e );
            }
        }
        // Null when loading failed or produced no bitmap.
        return cachedDrawable == null ? null : (Drawable) cachedDrawable.get();
    }
}
