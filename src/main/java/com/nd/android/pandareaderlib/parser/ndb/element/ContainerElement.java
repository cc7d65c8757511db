/*
 * Reads a container record that begins with a '$' marker at this.sequence and lists its child
 * layers. readContent reads the background colour and each child through Layer.readLayerInto,
 * keeps the first HotspotElement as mainBlock, copies that child's sequence into the shared
 * header, and keeps other children that are not RawDataElements in extraChildren. getLinks and
 * getChildCount are computed from mainBlock's hotspots. renderDrawable builds a drawable for the
 * container without keeping children loaded, choosing the cached mainBlock, the recorded
 * mainSequence, or a fresh scan of the record, and it always puts the reader back where it was.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.drawable.Drawable;

import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ContainerElement extends Layer
{
    private int backgroundColor;
    private boolean ownsChildren;
    private ElementHeader header;
    private HotspotElement mainBlock;
    private List extraChildren;
    private List links;

    /**
     * A container built from a type alone gets a new header whose attrib holds the type, and both
     * the header and this layer start at sequence 0.
     */
    public ContainerElement(final int type)
    {
        this.ownsChildren = true;
        (this.header = new ElementHeader()).attrib = (short) type;
        this.header.sequence = 0;
        this.sequence = 0;
    }

    /**
     * The header object is shared with the caller, so the mainSequence that readContent writes
     * into it is visible to whoever holds the header.
     */
    public ContainerElement(final ElementHeader header)
    {
        this.ownsChildren = true;
        this.header = header;
        this.sequence = header.sequence;
    }

    @Override
    @SuppressWarnings("unused")
    public final void release()
    {
        super.release();
        this.mainBlock = null;
        this.header = null;
        this.extraChildren = null;
        this.mainBlock = null;
        this.links = null;
    }

    /**
     * Opens a SimpleFileReader from the given string and keeps it as this element's stream, so
     * later lazy loads of the children can use it; children are read with delay set, meaning their
     * bulk data is not loaded yet.
     */
    public final boolean parseText(final String bookText) throws IOException
    {
        this.stream = SimpleFileReader.open(bookText);
        return this.readContent(this.stream, 0, true);

    }

    @Override
    public final boolean readContent(final SimpleFileReader reader, final int charset, final boolean delay) throws IOException
    {
        // Returns false when there is no reader or when the byte at sequence is not the '$'
        // marker; no fields change in either case.
        if (reader != null) {
            reader.seek(this.sequence);
            if ((char) reader.readUnsignedByte() == '$') {
                // After the marker come 8 skipped bytes, the colour int and 4 more skipped bytes,
                // 16 bytes in all before the child count; renderDrawable relies on the same 16.
                reader.skipBytes(8);
                this.backgroundColor = ByteUtil.toArgbColor(reader.readInt());
                reader.skipBytes(4);
                final short childCount = reader.readShort();
                final List children = new ArrayList(childCount);
                // The capacity is never below 1, so a childCount of 0 or 1 still gives a capacity
                // of 1.
                final List extraChildren = new ArrayList(Math.max(childCount - 1, 1));
                for (int i = 0; i < childCount; ++i) {
                    // The current mainBlock, null until the first hotspot is found, is passed into
                    // each child read.
                    final Layer child = Layer.readLayerInto(reader, delay, this.mainBlock, this.ownsChildren);
                    // Only the first HotspotElement becomes mainBlock; later hotspots and every
                    // RawDataElement are left out of extraChildren but still go into children.
                    if (child instanceof HotspotElement) {
                        if (this.mainBlock == null) {
                            this.header.mainSequence = child.getSequence();
                            this.mainBlock = (HotspotElement) child;
                        }
                    }
                    else if (!(child instanceof RawDataElement)) {
                        extraChildren.add(child);
                    }
                    // Each child's index is its position in this record, counting every child
                    // type.
                    child.setIndex(i);
                    children.add(child);
                    LogUtils.verbose("[read]add child " + child.toString());
                }
                // The lists are assigned only after the whole loop, so an exception part-way
                // leaves the previous children in place and hasLoadedChildren unchanged.
                this.children = children;
                this.extraChildren = extraChildren;
                LogUtils.verbose("[read]" + this.toString());
                return true;
            }
        }
        return false;
    }

    @Override
      public final void skipContent(final SimpleFileReader reader) {
        // Skipping is not supported for this record: the call always throws.
        throw new RuntimeException("unsupport skip action");
    }

    @Override
    public final boolean hasChildren()
    {
        // Reports true even before readContent has loaded any children.
        return true;
    }

    /**
     * An image is returned only when it is the very first child; an image in any later position
     * gives null.
     */
    public final ImageElement getImageElement()
    {
        if (this.children != null && this.children.size() > 0
                && this.children.get(0) instanceof ImageElement) {
            return (ImageElement) this.children.get(0);
        }
        return null;
    }

    public final SimpleFileReader getStream()
    {
        return this.stream;
    }

    /**
     * The list is built once and cached, so a call made before readContent has set mainBlock
     * caches an empty list that later calls keep returning.
     */
    public final List getLinks()
    {
        if (this.links != null) {
            return this.links;
        }
        this.links = new ArrayList();
        if (this.mainBlock != null) {
            for (final JumpElement jump2 : (List<JumpElement>) mainBlock.getHotspots()) {
                // Only hotspots with jumpType 1 count as links; types 2 and 3 are left out.
                if (jump2.jumpType == 1) {
                    this.links.add(jump2);
                }
            }
        }
        return this.links;
    }

    /**
     * Counts the hotspots of mainBlock, not the container's children, and gives 0 when no hotspot
     * child was read.
     */
    public final int getChildCount()
    {
        return this.mainBlock == null ? 0 : this.mainBlock.getHotspots().size();
    }

    /**
     * Every child except mainBlock is recycled, which drops its loaded data; the children list
     * itself stays, so hasLoadedChildren still returns true.
     */
    public final void releaseChildren()
    {
        LogUtils.verbose("[free2]");
        if (children != null)
        {
          for (Layer layer : (List<Layer>) children) {
            if(layer != mainBlock)
              layer.recycle();
          }
        }

    }

    public final List getExtraChildren()
    {
        return this.extraChildren;
    }

    public final ElementHeader getHeader()
    {
        return this.header;
    }

    public final int getBackgroundColor()
    {
        return this.backgroundColor;
    }

    public final boolean hasLoadedChildren()
    {
        return this.children != null;
    }

    public final HotspotElement getMainBlock()
    {
        return mainBlock;
    }

    /**
     * Returns true as soon as a child is a text element, an image, or a group with a text child;
     * other child types are passed over.
     */
    public final boolean hasVisibleContent()
    {
        if (this.children == null) {
            return false;
        }
        for (final Layer child : (List<Layer>) this.children) {
            if (child instanceof CompressedTextElement) {
                return true;
            }
            if (child instanceof ImageElement) {
                return true;
            }
            if (!(child instanceof GroupLayer) || !((GroupLayer) child).hasTextChild()) {
                continue;
            }
            return true;
        }
        return false;
    }

    public final boolean matchesAttrib(final short attrib)
    {
        return this.header.attrib == attrib;
    }

    public final Drawable renderDrawable(SimpleFileReader reader, int reqW, int reqH) throws IOException
    {
        // The reader position is saved so that the finally block can restore it after any return
        // or exception.
        final long oldOffset = reader.getPosition();

        try {
            HotspotElement block = null;
            if (this.mainBlock != null) {
                block = this.mainBlock;
            }
            else if (this.header.mainSequence > 0) {
                reader.seek(this.header.mainSequence);
                block = (HotspotElement) Layer.readLayer(reader, true);
            }
            else {
                reader.seek(this.sequence);
                if ((char) reader.readUnsignedByte() == '$') {
                    // The 16 skipped bytes are the same header fields that readContent reads
                    // before the child count.
                    reader.skipBytes(16);
                    final short count = reader.readShort();
                    // Layer.readLayerOfType is asked for a HotspotElement among the count children
                    // of the record.
                    block = (HotspotElement) Layer.readLayerOfType(reader, HotspotElement.class, count);
                    if (block == null) {
                        // With no hotspot block found, the record is scanned again from the marker
                        // for an ImageElement, which is drawn at the requested size and then
                        // released.
                        reader.seek(this.sequence);
                        if ((char) reader.readUnsignedByte() == '$') {
                            reader.skipBytes(16);
                            final ImageElement img = (ImageElement) Layer.readLayerOfType(reader, ImageElement.class, reader.readShort());
                            if (img != null) {
                                final Drawable drawable = img.createDrawable(reqW, reqH);
                                img.release();
                                return drawable;
                            }
                        }
                    }
                }
            }
            if (block != null) {
                final Drawable drawable2 = block.loadDrawable(reader, reqW, reqH);
                // release is called on the block after drawing, even when the block is the cached
                // mainBlock.
                block.release();
                return drawable2;
            }
        }
        finally {
            reader.seek(oldOffset);
        }
        // Null is returned when no hotspot block and no image could be found.
        return null;
    }

    @Override
    public final String toString()
    {
        final String childInfo = this.children != null ? ", children count: " + this.children.size() : "";
        return super.toString() + "(attrib=" + this.header.attrib + ", position=" + this.sequence + childInfo + ")";
    }
}
