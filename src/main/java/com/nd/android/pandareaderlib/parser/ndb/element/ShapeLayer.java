/*
 * readContent and skipContent both end at sequence + 10 + dataLength, so the reader moves on to
 * the next record the same way whether the shape was read or skipped. The box fields come from the
 * PositionedLayer base.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import com.nd.android.pandareaderlib.file.SimpleFileReader;

import java.io.IOException;

/**
 * Shape layer (type 3): its box is read, the rest of the record is passed over, since nothing
 * draws shapes.
 */
public final class ShapeLayer extends PositionedLayer
{

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int dataEnd, final boolean cache) throws IOException
    {
        // Read in the record's order, height before width; swapping these calls would swap the two
        // values.
        this.left = reader.readShort();
        this.top = reader.readShort();
        this.height = reader.readShort();
        this.width = reader.readShort();
        // The record head is '$', two ints and the type byte: 10 bytes before the body.
        reader.seek(this.sequence + 10 + this.dataLength);
        return true;
    }

    @Override
    public final void skipContent(final SimpleFileReader reader) throws IOException
    {
        // Lands where readContent ends, so skipping leaves the reader on the same next record.
        reader.seek(this.sequence + 10 + this.dataLength);
    }
}
