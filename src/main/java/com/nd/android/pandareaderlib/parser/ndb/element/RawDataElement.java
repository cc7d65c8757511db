/*
 * Reads a positioned block of raw bytes together with a format byte. readContent reads the layout
 * shorts, the format and the byte size, records seekOffset, and then either skips the bytes or
 * loads them through loadData. loadData reads the bytes only while none are held, and recycle
 * drops them so that they can be read again later.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import com.nd.android.pandareaderlib.file.SimpleFileReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class RawDataElement extends PositionedLayer
{

    private byte[] data;
    private int size;
    private byte format;

    @Override
    public final boolean loadData(SimpleFileReader reader) throws IOException
    {
        if (this.data == null)
        {
            reader.seek(seekOffset);
            // Seeks back to the recorded start so that this works after the reader has moved on.
            this.data = readBytes(reader, this.size);
        }
        return true;
    }

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int charset, final boolean delay) throws IOException
    {
        this.left = reader.readShort();
        this.top = reader.readShort();
        this.height = reader.readShort();
        this.width = reader.readShort();
        this.format = reader.readByte();
        this.size = reader.readInt();
        // The reader now sits at the first data byte.
        seekOffset = (int) reader.getPosition();
        if (delay)
        {
            reader.skipBytes(size);
        }
        return delay ? true : this.loadData(reader);
    }

    @Override
    @SuppressWarnings("unused")
    public final void recycle()
    {
        super.recycle();
        this.data = null;
    }

    @Override
    public final void skipContent(final SimpleFileReader reader) throws IOException
    {
        // The 9 bytes are the four layout shorts and the format byte; the size int comes next.
        reader.skipBytes(9);
        reader.skipBytes(reader.readInt());
    }

    /**
     * Reads in blocks of up to 8192 bytes; size 10000 fills the shared buffer once and then a
     * fresh 1808-byte array, size 0 returns an empty array, and a negative size throws.
     */
    private static byte[] readBytes(final SimpleFileReader reader, final int size) throws IOException
    {
        if (size < 0)
        {
            throw new IOException("invalid data size: " + size);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            byte[] part = n == chunk.length ? chunk : new byte[n];
            reader.readInto(part);
            out.write(part, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
