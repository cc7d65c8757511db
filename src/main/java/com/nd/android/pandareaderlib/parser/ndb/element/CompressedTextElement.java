/*
 * Reads a positioned text element whose text is stored as zlib-wrapped deflate data inside the
 * book stream. readContent parses the fixed header fields in file order, records seekOffset where
 * the compressed bytes start, and then either skips those bytes when delay is true or decodes them
 * at once through loadData. getText decodes on first use, so the element can sit in memory without
 * its text. recycle drops only the text, so the next getText reads it again from seekOffset;
 * release clears the name and hint. skipContent walks the same record layout without keeping any
 * values.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class CompressedTextElement extends PositionedLayer
{
    public int textColor;
    public int backgroundColor;
    protected short indent;
    public byte fontSize;
    protected byte style;
    protected byte flags;
    protected byte level;
    protected String name;
    protected String hint;

    private String text;
    /**
     * Stays -1 until readContent stores the anchor short from the record.
     */
    protected short anchorIndex = -1;
    /** 真实的压缩字节数组长度 */
    private int compressedSize;
    /** 真实的原始数组长度 */
    private int rawSize;

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
        this.name = null;
        this.hint = null;
    }

    @Override
    @SuppressWarnings("unused")
    public final void recycle()
    {
        super.recycle();
        this.text = null;
    }

    @Override
    public final boolean loadData(final SimpleFileReader reader) throws IOException
    {
        // Decoding only happens while text is null, so repeated calls after a successful load cost
        // nothing. The seek to seekOffset lets this run long after readContent has moved the
        // reader on.
        if (this.text == null)
        {
            reader.seek(seekOffset);

            if (rawSize < 0)
            {
                throw new IOException("invalid text size: " + rawSize);
            }
            // Exactly compressedSize bytes are pulled, which is the whole compressed payload
            // stored after the two size ints.
            byte[] src = readBytes(reader, compressedSize);
            ByteArrayOutputStream rev = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            Inflater decompresser = new Inflater();
            decompresser.setInput(src);
            try
            {
                // The loop stops once rawSize bytes are produced, when the stream ends, or when
                // inflate returns 0 because it needs more input or a dictionary, so truncated data
                // yields partial text instead of spinning. Each request is capped to what is left;
                // for rawSize 10000 it asks for 8192 and then 1808.
                while (rev.size() < rawSize && !decompresser.finished())
                {
                    int n = decompresser.inflate(buffer, 0, Math.min(buffer.length, rawSize - rev.size()));
                    if (n == 0)
                    {
                        break;
                    }
                    rev.write(buffer, 0, n);
                }
            }
            catch (DataFormatException e)
            {
                // A corrupt stream is only logged; whatever was decoded before the error is still
                // turned into text below.
                LogUtils.error(e);
            }
            finally
            {
                // end() releases the Inflater's native memory on every path, including after a
                // format error.
                decompresser.end();
            }
            byte[] goal = rev.toByteArray();
            // The bytes are decoded by ByteUtil.bytesToUtf16, and every carriage return is
            // removed, so "\r\n" line ends become "\n".
            this.text = ByteUtil.bytesToUtf16(goal).replace("\r", "");
            if (text != null && hasFlagSixtyFour())
            {
                // When flag bit 0x40 is set, each remaining newline becomes an HTML line break.
                text = text.replaceAll("\n", "<br/>");
            }
        }
        return true;
    }

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int charset,

    final boolean delay) throws IOException
    {
        // The read order here defines the record layout, and the byte counts in skipContent must
        // stay in step with it.
        this.left = reader.readShort();
        this.top = reader.readShort();
        this.height = reader.readShort();
        this.width = reader.readShort();
        this.indent = reader.readShort();
        this.style = reader.readByte();
        this.flags = reader.readByte();
        this.name = this.readString(reader, reader.readShort(), charset);
        fontSize = reader.readByte();
        level = reader.readByte();
        textColor = reader.readInt();
        backgroundColor = reader.readInt();
        anchorIndex = reader.readShort();
        hint = this.readString(reader, reader.readShort(), charset);
        compressedSize = reader.readInt();
        rawSize = reader.readInt();
        
        // After the two size ints the reader sits at the first compressed byte; loadData seeks
        // back here later.
        seekOffset = (int) reader.getPosition();
        if(delay)
        {
            // Skipping the payload leaves the reader at the start of the next record, as the
            // caller expects when loading is deferred.
            reader.skipBytes(compressedSize);
        }
        return delay ? true : this.loadData(reader);
    }

    @Override
    public final void skipContent(final SimpleFileReader book) throws IOException
    {
        // These 12 bytes are the five shorts left, top, height, width and indent plus the style
        // and flags bytes; next comes the name, whose byte length precedes it.
        book.skipBytes(12);
        book.skipBytes(book.readShort());
        // The next 12 bytes are font size, level, two colour ints and the anchor short, followed by the hint.
        book.skipBytes(12);
        book.skipBytes(book.readShort());
        // This is compressedSize; the four bytes skipped next are rawSize, and then the compressed
        // payload itself is skipped.
        final int length = book.readInt();
        book.skipBytes(4);
        book.skipBytes(length);
    }

    public final String getText()
    {

        if (text == null)
        {
            try
            {
                // The element's own stream is used when one was set, otherwise the shared book
                // reader; an IOException is logged and text stays null.
                loadDataTimed(stream == null ? NdbBookReader.getInstance().getBookReader() : stream);
            }
            catch (IOException e)
            {
                LogUtils.error(e);
            }
        }

        return text;
    }

    /**
     * Each hasFlag method tests one bit of the flags byte from the record; for flags 0x45, bits 1,
     * 4 and 0x40 are set and bit 2 is clear.
     */
    public final boolean hasFlagOne()
    {
        return (flags & 1) != 0;
    }

    public final boolean hasFlagTwo()
    {
        return (flags & 2) != 0;
    }

    public final boolean hasFlagFour()
    {
        return (flags & 4) != 0;
    }

    public final boolean hasFlagSixtyFour()
    {
        return (flags & 0x40) != 0;
    }

    /**
     * Reads size bytes in blocks of up to 8192; for size 10000 it fills the shared 8192 buffer
     * once and then a fresh 1808-byte array. A size of 0 returns an empty array, and a negative
     * size throws before any read.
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
