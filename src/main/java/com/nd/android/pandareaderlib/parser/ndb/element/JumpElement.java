/*
 * Reads a hotspot record: its rectangle, a jump type, and a target that depends on the type. Types
 * 1 and 2 carry a jumpIndex short, type 3 carries a string target, and any other type ends the
 * read with InvalidBookException; every record ends with a length-prefixed block that is skipped.
 * skipContent walks the same layout, and compareTo orders hotspots by position.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.InvalidBookException;

import java.io.IOException;

public final class JumpElement extends PositionedLayer implements Comparable
{
    public String jumpTarget;
    public byte jumpType;
    public short jumpIndex;
    public String anchor;

    /**
     * The top goes in the upper 16 bits and the left is added below, so top 3 and left 5 give
     * 3*65536 + 5 = 196613; for non-negative values under 65536 this orders by top, then by left.
     */
    private int getSortKey()
    {
        return (this.getTop() << 16) + this.getLeft();
    }

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
        this.jumpTarget = null;
        this.anchor = null;
    }

    @Override
    public final boolean readContent(SimpleFileReader reader,final int charset, final boolean delay) throws IOException{
        this.left = reader.readShort();
        this.top = reader.readShort();
        this.height = reader.readShort();
        this.width = reader.readShort();
        this.jumpType = reader.readByte();
        // The jump type decides how many bytes follow, so the type-specific read must match
        // skipContent.
        switch (this.jumpType) {
        case 1:
        case 2: {
            this.jumpIndex = reader.readShort();
            break;
        }
        case 3: {
            this.jumpTarget = this.readString(reader, reader.readShort(), charset);
            break;
        }
        default: {
            throw new InvalidBookException("invalid jump type: " + this.jumpType);
        }
        }
        // Every record ends with a length-prefixed block whose bytes are skipped without being
        // read.
        reader.skipBytes(reader.readShort());
        return true;
    }

    @Override
    public final void skipContent(SimpleFileReader reader) throws IOException{
        // The 8 bytes are the four layout shorts.
        reader.skipBytes(8);
        this.jumpType = reader.readByte();
        switch (this.jumpType) {
        case 1:
        case 2: {
            reader.skipBytes(2);
            break;
        }
        case 3: {
            reader.skipBytes(reader.readShort());
            break;
        }
        default: {
            throw new InvalidBookException("invalid jump type: " + this.jumpType);
        }
        }
        reader.skipBytes(reader.readShort());
    }

    @Override
    public final int compareTo(final Object other)
    {
        final JumpElement another = (JumpElement) other;
        // A negative result means this hotspot lies above, or on the same row and further left
        // than, the other one.
        return this.getSortKey() - another.getSortKey();
    }

    @Override
    public final String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append("[jumpIndex=").append(this.jumpIndex).append(",jumpType=").append(this.jumpType).append("]");
        return buffer.toString();
    }
}
