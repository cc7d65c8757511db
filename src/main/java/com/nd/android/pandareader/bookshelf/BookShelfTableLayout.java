/*
 * A table layout for the bookshelf grid that stores grid and item dimensions and two listeners
 * passed in through setters, plus the state of a drag in progress. resetDrag ends a drag by hiding
 * the floating drag image and its container, showing the dragged item again, and clearing the
 * touch point and position.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

public class BookShelfTableLayout extends TableLayout {

    private int colCount;
    private int rowCount;

    /**
     * Item height and width default to 145 and 160 until the setters replace them.
     */
    private int itemHeight = 145;
    private int itemWidth = 160;
    private int itemCount = 0;

    private Point touchPoint;
    private ImageView drawView;
    private Rect bounds = new Rect();
    private View dragView;
    private boolean dragging = false;
    private int currentPosition;

    private ShelfSwitchListener switchDataListener;
    private CreateFolderListener createFolderListener;

    public BookShelfTableLayout(Context context) {
        super(context);
    }

    public BookShelfTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void resetDrag() {

        // drawView must already sit in a parent, since that parent is cast to View and hidden
        // along with the image.
        if (drawView != null) {
            drawView.setVisibility(INVISIBLE);
            drawView.invalidate();
            ((View) drawView.getParent()).setVisibility(GONE);
        }

        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        }

        touchPoint = null;
        // -1 marks that no grid position is current.
        currentPosition = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setCreateFolderListener(CreateFolderListener createFolderListener) {
        this.createFolderListener = createFolderListener;
    }

    public void setDrawView(ImageView drawView) {
        this.drawView = drawView;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setSwitchDataListener(ShelfSwitchListener switchDataListener) {
        this.switchDataListener = switchDataListener;
    }

}
