/*
 * Holds the state that both speech players share: the listener that receives playback events, the
 * TextPager being read, the ListenModeController callback and a released flag. The subclasses
 * implement the playback controls.
 */
package com.nd.android.pandareader.listen;

import com.iflytek.speech.SynthesizerPlayerListener;

public abstract class SpeechPlayerBase 
{
    protected int state;
    protected SynthesizerPlayerListener listener;
    protected TextPager text;
    protected ListenModeController callback;
    protected boolean released;
    
    public SpeechPlayerBase()
    {
        // In the players shown, state is 1 after start or resume, 2 after pause, 0 after stop, and
        // 3 here and after resetState.
        state = 3;
        released = false;
    }
    
    public final TextPager getText()
    {
        return text;
    }
    
    public final void setListener(SynthesizerPlayerListener listener)
    {
        this.listener = listener;
    }
    
    public final void setText(TextPager textpage)
    {
        text = textpage;
    }
    
    public final void setCallback(ListenModeController callback)
    {
        this.callback = callback;
    }
    
    public final int getState()
    {
        return state;
    }
    
    public final void resetState()
    {
        state = 3;
    }
    
    public abstract void start();
    
    public abstract void pause();
    
    public abstract void resume();
    
    public abstract void stop();
    
    public abstract void destroy();
    
    public abstract void setSpeed(int i);
    
    public abstract void setVoice(int i);
    
    public abstract int getVoice();
}
