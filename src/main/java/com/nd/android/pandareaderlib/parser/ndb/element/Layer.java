/*
 * Base of every layer record in an NDB or NDP book file, and the static reader that turns records
 * into layers. Each record starts with a '$' byte, a 4-byte length, a 4-byte value kept as dataEnd
 * and a type byte. readLayer, readLayerOfType and skipLayer parse this header, createLayer picks
 * the subclass, and that subclass's readContent or skipContent consumes the rest. Image bytes are
 * decrypted with dataEnd, scaled to screen limits, decoded and cached as JPEG files. loadDataTimed
 * reloads data later and puts the read position back.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.ImageUtils;
import com.nd.android.pandareaderlib.parser.ndb.InvalidBookException;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Base class of the layers read from an NDB file.
 */
public abstract class Layer
{
    /**
     * Null for layers without children; GroupLayer fills it in reading order.
     */
    protected List children;
    /**
     * Header value that is passed to ImageUtils.decryptBytes as the key for this record's bytes.
     */
    protected int dataEnd;
    protected int dataLength;
    /**
     * The reader that produced this layer, kept so loadDataTimed can reload when it is given no
     * reader.
     */
    protected SimpleFileReader stream;
    /**
     * Slot in the parent group, set by GroupLayer.readContent and shown by toString.
     */
    private int index;
    /**
     * File offset of this record's '$' byte; -1 until a read method sets it.
     */
    protected int sequence;
    /**
     * Offset of image data noted by CachedImageLayer; -1 until set.
     */
    protected int seekOffset;
    protected short width, height;

    public Layer()
    {
        sequence = -1;
        seekOffset = -1;
    }

    /**
     * Returns null when decoding fails: errors inside the try are logged, not thrown. On every
     * path through the try, the finally block seeks to the start position plus dataLength, so the
     * caller is past the image bytes even on a cache hit.
     */
    public static Bitmap loadBitmap( SimpleFileReader reader, int dataLength, int dataEnd, int requestWidth, int requestHeight ) throws IOException
    {
        Bitmap returnBitmap = null;
        long originPosition = reader.getPositionOrNegative();
        if( requestWidth == -1 )
        {
            // A missing width forces the height to -1 as well, so both the cache name and the
            // scaling use the default limits.
            requestHeight = -1;
        }

        final long currentPosition = reader.getPositionOrNegative();
        StringBuffer bufFileName = new StringBuffer( "" );
        String sFileName = null;
        // The cache name joins the book's base name, this byte position and the requested size, so
        // each image and size pair gets its own file. For .ndb books the file sits under
        // /temp/Mgz/<book name>/; for .ndp books it sits in the book's own folder.
        if( reader.getPath().endsWith( "ndb" ) )
        {
            sFileName = "/temp/Mgz/" + reader.getPath().substring( reader.getPath().lastIndexOf( "/" ), reader.getPath().lastIndexOf( "." ) ) + "/"
                    + currentPosition + "_" + requestWidth + "_" + requestHeight + ".jpg";
            sFileName = StoragePaths.resolveWritePath( sFileName );
        }
        else if( reader.getPath().endsWith( "ndp" ) )
        {
            String sPath = reader.getPath().substring( 0, reader.getPath().length() - 4 );
            bufFileName.append( sPath.substring( sPath.lastIndexOf( '/' ), sPath.length() ) );
            bufFileName.append( "_" ).append( currentPosition );
            bufFileName.append( "_" ).append( requestWidth ).append( "_" ).append( requestHeight ).append(
                    ".jpg" );

            sPath = reader.getPath().substring( 0, reader.getPath().lastIndexOf( "/" ) + 1 );
            sFileName = StoragePaths.resolveWritePath( sPath + bufFileName.toString() );
        }
        // 判断缓存中是否已经存在图片
        File cacheFile = new File( sFileName );

        try
        {
            if( !cacheFile.exists() )
            {
                // 如果缓存目录不存在，新建一个
                if( cacheFile.getParentFile().exists() == false )
                {
                    cacheFile.getParentFile().mkdirs();
                }
            }
            else
            {
                // 如果已经存在，但文件长度为0，直接删除
                if( cacheFile.length() == 0L )
                {
                    // An empty cache file is treated as broken and removed, and the image is then
                    // decoded from the book.
                    cacheFile.delete();
                }
                else
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    returnBitmap = BitmapFactory.decodeFile( sFileName, options );

                    if( returnBitmap == null )
                    {
                        // Second try with a config that keeps alpha, for files that RGB_565 could
                        // not decode.
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        returnBitmap = BitmapFactory.decodeFile( sFileName, options );
                    }
                    // Cache hit: the book bytes are not read, but the finally block still moves
                    // the reader past them.
                    return returnBitmap;
                }
            }

            // A length that is negative or runs past the end of the file raises
            // InvalidBookException. The catch below logs it, so the method returns null.
            if( !isWithinFile( reader, dataLength ) )
            {
                throw new InvalidBookException( "image length: " + dataLength );
            }

            if( dataLength <= 65536 )
            {
                byte[] imageData = new byte[dataLength];
                reader.readInto( imageData );

                // The key is the header's dataEnd value; only the decrypted bytes are a decodable
                // image.
                imageData = ImageUtils.decryptBytes( imageData, dataEnd );
                BitmapFactory.Options options = ImageUtils.readBoundsFromBytes( imageData );
                // A -1 size means the bounds could not be read from the bytes, and no bitmap is
                // made.
                if( options.outWidth != -1 && options.outHeight != -1 )
                {
                    scaleOptions( options, requestWidth, requestHeight );
                    returnBitmap = ImageUtils.decodeScaled( imageData, options, options.outWidth, options.outHeight );
                }
            }
            else
            {
                // Runs the same read, decrypt, bound-check, scale and decode steps as the branch
                // above.
                byte[] imageData = new byte[dataLength];
                reader.readInto( imageData );

                imageData = ImageUtils.decryptBytes( imageData, dataEnd );
                BitmapFactory.Options options = ImageUtils.readBoundsFromBytes( imageData );
                if( options.outWidth != -1 && options.outHeight != -1 )
                {
                    scaleOptions( options, requestWidth, requestHeight );
                    returnBitmap = ImageUtils.decodeScaled( imageData, options, options.outWidth, options.outHeight );
                }
            }
        }
        catch( Throwable e )
        {
            LogUtils.error( e );
        }
        finally
        {
            // Writes the cache only for a newly decoded bitmap, so a cache hit is never rewritten.
            if( !cacheFile.exists() && returnBitmap != null )
            {
                cacheBitmap( cacheFile, returnBitmap );
            }
            reader.seekIfValid( dataLength + originPosition );
        }

        return returnBitmap;
    }

    /**
     * Examines up to count consecutive sibling records and returns the first whose class is
     * targetType or a subclass of it, read lazily with cache true. Records that do not match are
     * skipped and released. Returns null when none of the count records match, or when count is 0
     * or less.
     */
    public static Layer readLayerOfType( SimpleFileReader reader, Class targetType, int count ) throws IOException
    {
        Layer child = null;
        while( count > 0 )
        {
            // Becomes the layer's sequence: the offset of its '$' byte.
            int dataStart = (int) reader.getPosition();
            char flag = (char) reader.readUnsignedByte();
            if( flag != '$' ) // '$' = 0x24
            {
                throw new InvalidBookException();
            }

            int dataLength = reader.readInt();
            int dataEnd = reader.readInt();
            int type = reader.readByte();

            child = createLayer( type );
            child.sequence = dataStart;
            child.dataLength = dataLength;
            child.dataEnd = dataEnd;

            if( targetType.isAssignableFrom( child.getClass() ) )
            {
                child.readContent( reader, dataEnd, true );
                return child;
            }
            else
            {
                child.skipContent( reader );
                child.release();
                child = null;
            }
            count--;
        }
        return child;
    }

    public static Layer readLayer( SimpleFileReader reader, boolean disableImage ) throws IOException
    {
        return readLayerInto( reader, disableImage, null, false );
    }

    /**
     * When the record is a hotspot and a hotspot was passed in, the new content is skipped and the
     * passed-in object is returned instead. For a new hotspot, isEdit forces images to load.
     */
    public static Layer readLayerInto( SimpleFileReader reader, boolean disableImage, HotspotElement layer, boolean isEdit ) throws IOException
    {
        Layer child = null;
        final int dataStart = (int) reader.getPosition();

        char flag = (char) reader.readUnsignedByte();
        if( flag != '$' ) // '$' = 0x24
        {
            throw new InvalidBookException();
        }
        int dataLength = reader.readInt();
        int dataEnd = reader.readInt();
        int type = reader.readByte();

        child = createLayer( type );
        child.sequence = dataStart;
        child.dataLength = dataLength;
        child.dataEnd = dataEnd;
        if( child instanceof HotspotElement )
        {
            // 已传入的热点层直接返回，跳过新读到的内容
            if( layer != null )
            {
                child.skipContent( reader );
                return layer;
            }
            else
            {
                if( isEdit )
                {
                    disableImage = false;
                }
            }
        }

        // Kept for later reloads through loadDataTimed.
        child.stream = reader;

        // disableImage becomes the cache flag, so true means image bytes are skipped now and
        // loaded on demand.
        child.readContent( reader, dataEnd, disableImage );
        return child;
    }

    /**
     * Reads length bytes, decrypts them with refCode and converts the result through
     * ByteUtil.bytesToUtf16. A length the file cannot hold raises InvalidBookException before any
     * bytes are read.
     */
    protected static String readString( SimpleFileReader reader, int length, int refCode ) throws IOException
    {
        if( !isWithinFile( reader, length ) )
        {
            throw new InvalidBookException( "text length: " + length );
        }
        byte[] textBytes = new byte[length];
        reader.readInto( textBytes );
        textBytes = ImageUtils.decryptBytes( textBytes, refCode );
        return ByteUtil.bytesToUtf16( textBytes );
    }

    /**
     * Returns false for negative lengths. It returns true when the path or position is unknown, or
     * when the file length reads as 0 or less, since nothing can be checked then. Example: a
     * 10000-byte file read from position 9000 accepts lengths up to 1000.
     */
    private static boolean isWithinFile( SimpleFileReader reader, long length ) throws IOException
    {
        if( length < 0 )
        {
            return false;
        }
        long position = reader.getPositionOrNegative();
        String path = reader.getPath();
        if( path == null || position < 0 )
        {
            return true;
        }
        long fileLength = new File( path ).length();
        return fileLength <= 0 || length <= fileLength - position;
    }

    private static void scaleOptions( BitmapFactory.Options options, int requestedWidth, int requestedHeight )
    {

        // 计算系数
        boolean useSmallLimits = BitmapPool.getInstance().hasValidBitmap();
        // The box is 240x320 when BitmapPool reports a valid bitmap, otherwise 320x480. A positive
        // requested size can only lower these limits.
        int maxWidth2 = ( useSmallLimits ? 240 : 320 );
        int maxHeight2 = ( useSmallLimits ? 320 : 480 );

        int maxWidth = ( requestedWidth > 0 ? Math.min( requestedWidth, maxWidth2 ) : maxWidth2 );
        int maxHeight = ( requestedHeight > 0 ? Math.min( requestedHeight, maxHeight2 ) : maxHeight2 );
        if( options.outWidth > maxWidth || options.outHeight > maxHeight )
        {
            // Integer-division downsampling. Example: a 1000x800 image against a 320x480 box gives
            // max(3, 1) = 3.
            options.inSampleSize = Math.max( options.outWidth / maxWidth, options.outHeight / maxHeight );
        }
        float newWidth = (float) Math.floor( ( (float) options.outWidth ) * 1 / options.inSampleSize );
        float newHeight = (float) Math.floor( ( (float) options.outHeight ) * 1 / options.inSampleSize );
        // Fits the sampled size into the default box while keeping its aspect ratio. Continuing
        // the example, 333x266 gives multiple 1.0406 and a result of 320x255. With the 240 box
        // this branch always runs, so small images are enlarged to fit.
        if( ( newWidth > maxWidth2 ) || ( newHeight > maxHeight2 ) || maxWidth2 == 240 )
        {
            float multiple = Math.max( newWidth / maxWidth2, newHeight / maxHeight2 );

            // 等比例缩放图片
            options.outWidth = (int) Math.floor( ( (float) newWidth / (float) multiple ) );
            options.outHeight = (int) Math.floor( ( (float) newHeight / (float) multiple ) );
        }
        else
        {
            // 如果尺寸不超过界面尺寸，则不进行放大操作
            options.outWidth = (int) newWidth;
            options.outHeight = (int) newHeight;
        }

        options.inJustDecodeBounds = false;
    }

    /**
     * Does nothing when the file already exists or an argument is null. Otherwise it creates the
     * file and writes the bitmap as JPEG at quality 100.
     */
    private static void cacheBitmap( File targetFile, Bitmap targetBitmap ) throws IOException
    {
        if( targetFile == null || targetFile.exists() || targetBitmap == null )
        {
            return;
        }
        targetFile.createNewFile();

        FileOutputStream os = null;
        try
        {
            os = new FileOutputStream( targetFile );
        }
        catch( FileNotFoundException e1 )
        {
            e1.printStackTrace();
        }
        targetBitmap.compress( Bitmap.CompressFormat.JPEG, 100, os );

        try
        {
            os.flush();
            os.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Wraps loadBitmap's result in a BitmapDrawable using the application resources; null stays
     * null.
     */
    public static Drawable loadDrawable( SimpleFileReader reader, int dataLength, int dataEnd, int requestWidth, int requestHeight ) throws IOException
    {
        Bitmap bitmap = loadBitmap( reader, dataLength, dataEnd, requestWidth, requestHeight );
        return bitmap == null ? null : new BitmapDrawable( ApplicationInit.appContext.getResources(), bitmap );
    }

    /**
     * Maps a type byte from 1 to 7 to a new empty layer. Any other value raises
     * InvalidBookException.
     */
    private static Layer createLayer( int type )
    {
        Layer layer = null;
        switch( type )
        {
            case 1:
                layer = new CompressedTextElement();
                break;

            case 2:
                layer = new ImageElement();
                break;

            case 3:
                layer = new ShapeLayer();
                break;

            case 4:
                layer = new RawDataElement();
                break;

            case 5:
                layer = new HotspotElement();
                break;

            case 6:
                layer = new GroupLayer();
                break;

            case 7:
                layer = new ListElement();
                break;
            default:
                throw new InvalidBookException( "layer type: " + type );
        }
        return layer;
    }

    /**
     * Reads the header and builds an empty layer of the right type only to call its skipContent,
     * leaving the reader after the record. The returned layer carries only the header fields.
     */
    public static Layer skipLayer( SimpleFileReader reader ) throws IOException
    {
        Layer pager = null;

        int dataStart = (int) reader.getPosition();
        char flag = (char) reader.readUnsignedByte();
        if( flag != '$' ) // '$' = 0x24
        {
            throw new InvalidBookException();
        }
        int dataLength = reader.readInt();
        int dataEnd = reader.readInt();
        int type = reader.readByte();

        pager = createLayer( type );
        pager.sequence = dataStart;
        pager.dataLength = dataLength;
        pager.dataEnd = dataEnd;
        pager.skipContent( reader );

        LogUtils.verbose( "[skipInstance]" + pager.toString() );

        return pager;
    }

    public final int getSequence()
    {
        return sequence;
    }

    public final int getDataLength()
    {
        return dataLength;
    }

    public final short getWidth()
    {
        return width;
    }

    public final short getHeight()
    {
        return height;
    }

    public final List getChildren()
    {
        return children;
    }

    public boolean hasChildren()
    {
        return false;
    }
    
    /**
     * Only layers whose hasChildren returns true descend. Each child loads its own data and then
     * its children, depth first, and the walk stops at the first false.
     */
    private boolean readChildren( SimpleFileReader reader ) throws IOException
    {
        if( hasChildren() )
        {
            if( children != null )
            {
                Iterator iterator = children.iterator();
                boolean result = true;

                while( iterator.hasNext() )
                {
                    Layer child = (Layer) iterator.next();
                    result = result && child.loadData( reader );
                    result = result && child.readChildren( reader );

                    if( !result )
                    {
                        break;
                    }
                }

                return result;
            }
        }

        return true;
    }

    public abstract void skipContent( SimpleFileReader reader ) throws IOException;

    public abstract boolean readContent( SimpleFileReader reader, int dataEnd, boolean cache ) throws IOException;

    /**
     * Releases the whole subtree and drops the child list before recycle runs. By then children is
     * null, so the base recycle does nothing and only subclass overrides act.
     */
    public void release()
    {
        if( children != null )
        {
            Iterator iterator = children.iterator();
            while( iterator.hasNext() )
            {
                Layer layer = (Layer) iterator.next();
                layer.release();
            }
        }
        children = null;
        recycle();
    }
    
    /**
     * Recycle resources
     */
    public void recycle()
    {
        if( children != null )
        {
            Iterator iterator = children.iterator();
            while( iterator.hasNext() )
            {
                Layer layer = (Layer) iterator.next();
                layer.recycle();
            }

            return;
        }
    }
    
    /**
     * Load the data of this layer and its children
     */
    protected boolean loadData( SimpleFileReader reader ) throws IOException
    {
        return readChildren( reader );
    }
    
    /**
     * A null reader falls back to the stream saved when the layer was read. The finally block
     * restores the reader position even when loading throws, then logs the thread CPU time spent.
     */
    public final boolean loadDataTimed( SimpleFileReader reader ) throws IOException
    {
        if( reader == null )
        {
            reader = stream;
        }
        long currentPosition = reader.getPosition();
        long currentTime = SystemClock.currentThreadTimeMillis();
        try
        {
            return loadData( reader );
        }
        finally
        {
            reader.seek( currentPosition );
            currentTime = SystemClock.currentThreadTimeMillis() - currentTime;
            LogUtils.debug( "[loadData2]use " + currentTime + "ms load data of " + toString() );
        }
    }

    public final void setIndex( int index )
    {
        this.index = index;
    }
    
    @Override
    public String toString()
    {
        // Produces SimpleName@index[width=w, height=h].
        StringBuilder sb = new StringBuilder();
        sb.append( getClass().getSimpleName() );
        sb.append( "@" ).append( index );

        sb.append( "[width=" ).append( width );
        sb.append( ", height=" ).append( height );
        sb.append( "]" );

        return sb.toString();
    }
}
