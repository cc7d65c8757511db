/*
 * Holds the bitmaps and screen geometry that an effect draws from: the current, next and back page
 * images, plus width, height and edge positions. Callers fill it through the setters and then pass
 * it to EffectView.startEffect. startEffect takes its clip rectangle from getClipRect and hands
 * the buffer to the effect's prepare.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class EffectBuffer {
    
    private Bitmap currentBitmap;
    
    private Bitmap nextBitmap;
    
    private Bitmap backBitmap;
    
    private Bitmap maskBitmap;
    
    private int screenWidth;
    
    private int screenHeight;
    
    private int offsetY;
    
    private int bottomInset;
    
    private float rightEdge;
    
    private float bottomEdge;
       
    /**
     * Builds a new Rect on each call. The int casts truncate the float edges. For example, offsetY
     * 0, rightEdge 480.7, bottomEdge 800.9 and bottomInset 20 give left 0, top 0, right 480 and
     * bottom 780.
     */
    public Rect getClipRect() {
        Rect clipRect = new Rect();
        clipRect.left = 0;
        clipRect.top = offsetY;
        clipRect.right = (int)rightEdge;
        clipRect.bottom = (int)(bottomEdge - bottomInset);
        return clipRect;
    }
    
    /**
     * rightEdge and bottomEdge are kept as floats and only become ints inside getClipRect.
     */
    public void setRightEdge(float rightEdge) {
        this.rightEdge = rightEdge; 
    }

    public final void setScreenWidth(int width) {
       
        screenWidth = width;
    }
    
    /**
     * Does nothing; the Context is not used.
     */
    public void initialize(Context context) {       
    }
    
    public final void setCurrentBitmap(Bitmap bitmap){
        
        currentBitmap = bitmap; 
    }
    
    public final Bitmap getCurrentBitmap(){
        return currentBitmap; 
    }
  
    public void setBottomEdge(float bottomEdge) {
        this.bottomEdge = bottomEdge; 
    }
    
    public final void setScreenHeight(int height) {
      
        screenHeight = height;
    }
    
    public final void setNextBitmap(Bitmap bitmap) {

        nextBitmap = bitmap;
    }
    
    public final Bitmap getNextBitmap() {

        return nextBitmap;
    }
    
    public final void setBackBitmap(Bitmap bitmap) {
        
        backBitmap = bitmap;
    }
    
    public final Bitmap getBackBitmap() {
        
        return backBitmap;
    }
    
    public final int getScreenWidth() {
        return screenWidth; 
    }
    
    public final int getScreenHeight() {
        return screenHeight;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    
    /**
     * Returns offsetY to zero, so the clip rectangle starts at the top of the screen.
     */
    public final void resetOffsetY() {
        offsetY = 0;
    }

    public final int getBottomInset() {
        return bottomInset;
    }

    /**
     * Returns bottomInset to zero, so the clip rectangle reaches the full bottomEdge.
     */
    public final void resetBottomInset() {
        bottomInset = 0;
    }

    public final Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public final float getRightEdge() {
        return rightEdge;
    }

    public final float getBottomEdge() {
        return bottomEdge;
    }    
}
