/*
 * Reads a list record whose type byte decides what follows the count. Type 1 fills three shorts of
 * the shared ListInfo header, type 2 builds count key/value items, and other types read nothing
 * extra; every type then reads the extra short and a length-prefixed title. skipContent skips
 * exactly the same bytes.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import com.nd.android.pandareaderlib.file.SimpleFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListElement extends Layer
{
    protected String title;
    public List items;
    public ListInfo header;
    protected short count;
    protected short extra;
    protected byte type;

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
        this.items = null;
        this.title = null;
    }

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int charset, final boolean delay) throws IOException{
        this.type = reader.readByte();
        this.count = reader.readShort();
        if (this.type == 1) {
            // header is not assigned anywhere in this class, so a caller must set it before a type
            // 1 record is read.
            header.assetDir = reader.readShort();
            header.schemeCount = reader.readShort();
            header.itemCount = reader.readShort();
        }
        else if (this.type == 2) {
            // Items are rebuilt from scratch on each type 2 read, one ListItem per key/value pair.
            this.items = new ArrayList(this.count);
            for (int i = 0; i < this.count; ++i) {
                final ListItem item = new ListItem();
                item.key = reader.readShort();
                item.value = reader.readShort();
                this.items.add(item);
            }
        }
        this.extra = reader.readShort();
        this.title = this.readString(reader, reader.readShort(), charset);
        return true;
    }

    @Override
    public final void skipContent(final SimpleFileReader book) throws IOException{
        this.type = book.readByte();
        this.count = book.readShort();
        if (this.type == 1) {
            // Type 1 carries three shorts, 6 bytes.
            book.skipBytes(6);
        }
        else if (this.type == 2) {
            // Each type 2 item is two shorts, so a count of 3 skips 12 bytes.
            book.skipBytes(this.count * 4);
        }
        // Skips the extra short, then the title, whose byte length comes first.
        book.skipBytes(2);
        book.skipBytes(book.readShort());
    }
}
