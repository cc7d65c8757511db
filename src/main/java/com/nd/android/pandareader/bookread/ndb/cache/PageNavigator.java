/*
 * Tracks the reading position within a container of layers. findEntryFor resolves a jump to a
 * layer and moves the cursor to that jump's place in the links list. moveNext and movePrevious
 * step that cursor, while getPageAt and getCurrentPage look jumps up in the main block's hotspots.
 * A second cursor, lastIndex, starts at -1 and follows every move, but nextReadIndex and
 * prevReadIndex can also step it on their own within the child count.
 */
package com.nd.android.pandareader.bookread.ndb.cache;

import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.HotspotElement;
import com.nd.android.pandareaderlib.parser.ndb.element.JumpElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.util.List;

public final class PageNavigator {
    private List   items;

    /**
     * index and lastIndex point into the links list; count is the child count and bounds only
     * lastIndex.
     */
    private int    index;
    private int    lastIndex;
    private int    count;

    private ContainerElement source;

    public PageNavigator(ContainerElement layers) {
        this.source = layers;
        this.items = layers.getLinks();
        count = layers.getChildCount();
        this.lastIndex = -1;
    }

    public final Layer findEntryFor(JumpElement page) {
        Layer matched = null;
        if (page == null) {
            return matched;
        }

        final short target = page.jumpIndex;
        List children = source.getChildren();

        // 检查页码的合法性。
        if (children.size() <= 0 || items.size() <= 0 || target < 0) {
            return matched;
        }

        // 确保页码不越界。
        int index = Math.min(target, children.size() - 1);
        matched = (Layer) children.get(index);
        if (matched instanceof HotspotElement) {
            matched = null;
        }

        // 定位到指定的元素位置。
        if (matched != null) {
            // The jump is matched by identity. If it is not among the links, both cursors stay
            // where they were, yet the layer is still returned.
            for (int i = 0, size = items.size(); i < size; i++) {
                if (items.get(i) == page) {
                    this.index = i;
                    this.lastIndex = this.index;
                    break;
                }
            }
        }

        return matched;
    }

    public final ContainerElement getSource() {
        return source;
    }

    public final JumpElement getPageAt(int index) {
        JumpElement target = null;
        try {
            List jumps = source.getMainBlock().getHotspots();
            int pos = index;
            // Any out-of-range index, negative ones included, falls back to the last hotspot. An
            // empty list or any other exception is swallowed and gives null.
            if (index < 0 || index > jumps.size() - 1) {
                pos = jumps.size() - 1;
            }
            target = (JumpElement) jumps.get(pos);
        } catch (Exception e) {

        }
        return target;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean hasNext() {
        return this.index < items.size() - 1;
    }

    public final boolean moveNext() {
        boolean next = hasNext();
        if (next) {
            this.index = this.index + 1;
            this.lastIndex = this.index;
        }
        return next;
    }

    public final boolean movePrevious() {
        boolean prev = this.index > 0;
        if (prev) {
            this.index = this.index - 1;
            this.lastIndex = this.index;
        }
        return prev;
    }

    public final JumpElement getCurrentPage() {
        return getPageAt(this.index);
    }

    public final int nextReadIndex() {
        // From the initial -1, the first call gives 0. At count - 1 the cursor stops and keeps
        // returning that value.
        if (lastIndex < count - 1) {
            lastIndex++;
        }
        return lastIndex;
    }

    public final int prevReadIndex() {
        if (lastIndex > 0) {
            lastIndex--;
        }
        return lastIndex;
    }

    public final JumpElement getLastPage() {
        if (lastIndex < 0) {
            return null;
        }
        return getPageAt(lastIndex);
    }
}
