/*
 * Builds a vertical pop-up menu of icon-and-text rows from the common_menu layout and adds it,
 * hidden, to the activity's content view. The constructor fills itemViews with one TextView per
 * entry in the parallel text, icon and listener arrays, and marks the menu ready once built.
 * show(), hide() and the item setters act only when ready is set and menuView exists.
 * handleOutsideTouch() lets the owner close the menu on a touch outside its item list.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

public final class CommonMenu {
    private boolean ready= false;
    private int itemCount = 0;
    private View menuView;
    private TextView[] itemViews;
    public CommonMenu( Activity activity, int[] textResIds, int[] iconResIds,
            View.OnClickListener[] itemListeners)
    {
        if( activity == null || 
            textResIds.length != iconResIds.length || 
            iconResIds.length != itemListeners.length)
        {
            this.ready = false;
        }
        // The item count comes from textResIds; the icon and listener arrays are read at the same
        // indices.
        this.itemCount = textResIds.length;
        buildMenu( activity, textResIds, iconResIds, itemListeners);
    }
    
    private void buildMenu( Activity activity, int[] textResIds, int[] iconResIds,
            View.OnClickListener[] itemListeners)
    {
        this.menuView = View.inflate( activity, R.layout.common_menu, null);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.menuView.startAnimation( AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn));
        // Kept GONE until show(), even though the fade animation is started here.
        this.menuView.setVisibility( View.GONE);
        activity.addContentView( this.menuView, layoutParams);

        itemViews = new TextView[ this.itemCount];
        LinearLayout container = ( LinearLayout) this.menuView.findViewById( R.id.common_menu_contain);
        LinearLayout.LayoutParams itemLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParam.weight = 1.0f;
        // Divider rows are one unit high with a two-unit left margin, both converted by
        // ReaderUtils.applyDimension().
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(          
                LinearLayout.LayoutParams.FILL_PARENT, 
                ( int)ReaderUtils.applyDimension( TypedValue.COMPLEX_UNIT_PX, 1.0F));
        lineParams.leftMargin = ( int)ReaderUtils.applyDimension( TypedValue.COMPLEX_UNIT_PX, 2.0F);
        
        //  Build each item
        for( int i= 0; i< this.itemCount; i++) {
            // A divider precedes every item but the first, so n items get n − 1 dividers: 3 items
            // give 3 rows and 2 lines.
            if( i!= 0) {
                View lineView = new LinearLayout(activity);
                lineView.setBackgroundResource( R.color.common_menu_divider);
                container.addView( lineView, lineParams);
                
            }
            TextView textView = new TextView( activity);
            textView.setGravity( Gravity.CENTER_VERTICAL);
            textView.setOnClickListener( itemListeners[ i]);
            textView.setBackgroundResource( R.drawable.common_menu_selector);
            textView.setTextColor( activity.getResources().getColorStateList(R.color.common_menu_text_selector));
            textView.setText( textResIds[ i]);
            // The icon sits left of the text with 10 dp between them; each row gets 10 dp side
            // padding and 7 dp top and bottom padding.
            textView.setCompoundDrawablesWithIntrinsicBounds( iconResIds[ i], 0, 0, 0);
            textView.setCompoundDrawablePadding(ReaderUtils.dpToPixels(10.0F));
            textView.setPadding( ReaderUtils.dpToPixels( 10.0F), ReaderUtils.dpToPixels( 7.0F), 
                    ReaderUtils.dpToPixels( 10.0F), ReaderUtils.dpToPixels( 7.0F));
            // Skin style 66 is applied after the base colours and background are set.
            SkinManager.getInstance().applySkinStyle( textView, 66, false);
            container.addView( textView, itemLayoutParam);			
            itemViews[ i] = textView;
        }
        this.ready = true;
    }

    /**
     * index must be in 0..itemCount − 1; it is not range-checked.
     */
    public void setItemPadding( int index, int left, int top, int right, int bottom) {
        if( this.ready && this.menuView != null)
            itemViews[ index].setPadding( left, top, right, bottom);
    }
    
    /**
     * Replaces the first row's icon, text and listener in place, reapplying the same icon padding
     * and skin style as buildMenu().
     */
    public void setFirstItem( int iconResId, int textResId, View.OnClickListener listener)
    {
        if( this.ready && this.menuView != null) {
            itemViews[ 0].setText( textResId);
            itemViews[ 0].setCompoundDrawablesWithIntrinsicBounds( iconResId, 0, 0, 0);
            itemViews[ 0].setCompoundDrawablePadding(ReaderUtils.dpToPixels(10.0F));
            itemViews[ 0].setOnClickListener( listener);
            SkinManager.getInstance().applySkinStyle( itemViews[ 0], 66, false);
        }
    }

    /**
     * Replays the fade-in animation on each show.
     */
    public void show( Activity activity) {
        if( this.ready && this.menuView != null)
        {
            this.menuView.startAnimation( AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn));
            this.menuView.setVisibility( View.VISIBLE);
        }
    }
    
    /**
     * Reads the visibility directly, without the ready check.
     */
    public boolean isShowing() {
        return ( this.menuView.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Returns true and hides the menu when a touch falls outside the item container, so the caller
     * can consume the event. Returns false for touches inside it, or when the menu is not visible.
     * Horizontal bounds come from getLeft() and getRight(), and vertical ones from the on-screen
     * top plus the height: with a top of 100 and a height of 300, y 450 hides the menu.
     */
    public boolean handleOutsideTouch( MotionEvent event) {
        boolean handled = true;
        if( this.ready && this.menuView != null && 
                this.menuView.getVisibility() == View.VISIBLE ) {
            View container = this.menuView.findViewById( R.id.common_menu_contain);
            int[] xy = new int[ 2];
            container.getLocationOnScreen( xy);
            if( event.getX() < container.getLeft() ||
                    event.getX() > container.getRight() || 
                    event.getY() < xy[ 1] ||
                    event.getY() > xy[ 1]+ container.getHeight())
            {
                hide();
            }
            else
                handled = false;
        }
        else
            handled = false;
        return handled;
    }
    
    public void hide() {
        if( this.ready && this.menuView != null)
            this.menuView.setVisibility( View.GONE);
    }

    public int getItemCount() {
        return itemCount;
    }
}
