/*
 * An Android view that runs one page-turn effect at a time. startEffect builds an effect for a
 * numeric type, gives it the callback and the current speed, and has it prepare from an
 * EffectBuffer. onDraw then draws and re-invalidates on every frame until the effect reports
 * completion; at that point it finishes the effect and hides the view. Touch events go to the
 * effect's handleTouch, and finishEffect asks the running effect to stop early.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.bookread.ndb.effect.curl.FlipEffect;
import com.nd.android.pandareader.bookread.ndb.effect.scroll.ScrollEffect;
import com.nd.android.pandareader.bookread.ndb.effect.transition.FadeEffect;
import com.nd.android.pandareader.bookread.ndb.effect.transition.NoEffect;
import com.nd.android.pandareader.bookread.ndb.effect.transition.SlideEffect;
import com.nd.android.pandareaderlib.util.LogUtils;

public class EffectView extends View {
    
    private EffectSpeed speed = EffectSpeed.medium;
    
    private Effect effect;
    
    private Rect clipRect;
    
    /**
     * Set from outside; onDraw checks it against 1003 and onTouchEvent checks it against 1004 and
     * 1005.
     */
    private int phrase;
    
    public EffectView(Context context) {
        super(context);
    }
    
    public void setPhrase(int phrase) {
        this.phrase = phrase;
    }
    /**
     * Only affects effects started afterwards, because startEffect copies speed into each new
     * effect.
     */
    public void setSpeed(int value) {
        speed = EffectSpeed.fromValue(value);
    }

    
    //passive or auto effect
    public final boolean startEffect(int effecttype, EffectBuffer buffer,EffectCallback callback) {
       
        // Types 0 to 4 map to NoEffect, FlipEffect, SlideEffect, FadeEffect and ScrollEffect. Any
        // other value leaves effect null, so the method returns false.
        switch(effecttype) {
        case 0:
            effect = new NoEffect();
            effect.setCallback(callback);
            break;

        case 1:
            effect = new FlipEffect();
            effect.setCallback(callback);
            break;

        case 2:
            effect = new SlideEffect();
            effect.setCallback(callback);
            break;

        case 3:
            effect = new FadeEffect();
            effect.setCallback(callback);
            break;

        case 4:
            effect = new ScrollEffect();
            effect.setCallback(callback);
            break;
        default:
            effect = null;
            break;
        }
        
        if(effect != null) {
            effect.setSpeed(speed);
        }
        // The clip rectangle is taken even when no effect was created; onDraw later limits redraws
        // to it.
        clipRect = buffer.getClipRect();
        // Returns true only when an effect exists and its prepare accepts the buffer.
        if(effect != null && effect.prepare(buffer))
            return true;
        
        return false;
    
    }

    
    @Override
    protected void onDraw(Canvas canvas){

        if(effect != null) {
            
            if(phrase == 1003) {
                //stop the effect and hide the view
                effect.finish();
                this.setVisibility(View.GONE);
            } else if(effect.draw(canvas)) {
                effect.finish();
                this.setVisibility(View.GONE);
                this.setFocusable(false);
                effect = null;
            } else if(clipRect != null && !(effect instanceof ScrollEffect)) {
                //only invalidate the rectangle.
                invalidate(clipRect);
            }
            else {
                // Scroll effects, and the case with no clip rectangle, repaint the whole view.
                invalidate();
            }    
        }
    }

    public final void finishEffect() {
        
        if(effect != null) {
            // Only sets the effect's stop request; the effect itself still has to end through draw
            // returning true. For a BaseEffect, this doubles each later computeStep.
            effect.requestStop();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){

        boolean isFinished = false;
        try{    
            if(effect != null) {
                //touches are ignored in phrases 1004 and 1005
                if(phrase == 1005 || phrase == 1004) {
                        return false;
                }
                isFinished =  effect.handleTouch(event);
            }
        }
        catch(Throwable exception) {
            // An exception from the effect is logged, and the event is reported as not consumed,
            // since isFinished is still false.
            LogUtils.error(exception);
        }
        return isFinished;
    }
    
    public void setCallback(EffectCallback callback) {
        
        // Needs an effect from a successful startEffect, because effect is used without a null
        // check.
        effect.setCallback(callback);
    }
}
