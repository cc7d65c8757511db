/*
 * Reads the current text aloud with the iFlytek SynthesizerPlayer and pauses for phone calls.
 * Speed and voice come from AppSettings in the constructor and reach the synthesizer on each
 * start(). PhoneStateReceiver is registered while playing and removed on pause or destroy. A pause
 * that arrives during buffering is handed to IflytekStateHandler.
 */
package com.nd.android.pandareader.listen;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import com.iflytek.speech.SynthesizerPlayer;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 科大讯飞语音播放器
 * 
 */
public final class IflytekSpeechPlayer extends SpeechPlayerBase
{
	/**
     * 语音合成对象
     */
	SynthesizerPlayer synthesizer;
    /**
     * Row 0 holds player_name_list and row 1 holds player_name_list_param. start() passes
     * voiceNames[1][voice] to the synthesizer, so the saved voice index must fit row 1.
     */
    private String voiceNames[][] = null;
    private int speed;
    private int voice;
    /**
     * pause() sets this when it defers; IflytekStateHandler measures its 3000 ms limit from this
     * time.
     */
    long lastBufferingTime;
    private boolean receiverRegistered;
    BaseActivity activity;
    private Handler stateHandler;
    private BroadcastReceiver receiver;
    ListenModeController controller;
    
    public IflytekSpeechPlayer(BaseActivity activity, ListenModeController controller)
    {
        super();
        synthesizer = null;
        voiceNames = null;
        lastBufferingTime = 0L;
        receiverRegistered = false;
        stateHandler = new IflytekStateHandler(this);
        receiver = new PhoneStateReceiver(this);
        this.activity = activity;
        this.controller = controller;
        speed = AppSettings.getInstance().getSpeechSpeed();
        voice = AppSettings.getInstance().getVoiceIndex();
        voiceNames = new String[2][];
        voiceNames[0] = ApplicationInit.appContext.getResources().getStringArray(R.array.player_name_list);
        voiceNames[1] = ApplicationInit.appContext.getResources().getStringArray(R.array.player_name_list_param);
        
        synthesizer = SynthesizerPlayer.createSynthesizerPlayer(ApplicationInit.appContext, "appid=YOUR_APP_ID");
    }

    /**
     * The value is saved to AppSettings and cached here; the synthesizer gets it only at the next
     * start(). setVoice works the same way.
     */
    public final void setSpeed(int speed)
    {
        AppSettings.getInstance().setSpeechSpeed(speed);
        this.speed = speed;
    }

    public final void setVoice(int voice)
    {
        AppSettings.getInstance().setVoiceIndex(voice);
        this.voice = voice;
    }

    public final int getVoice() {
        return voice;
    }

    public final void destroy()
    {
        // released limits destroy to one run. The receiver is unregistered only when registered,
        // because unregistering an unknown receiver throws IllegalArgumentException.
        if(!released)
        {
            synthesizer.Destory();
            if(receiverRegistered && activity != null)
            {
                activity.unregisterReceiver(receiver);
                receiverRegistered = false;
            }
            released = true;
        }
    }

    private void registerCallReceiver()
    {
        // The flag keeps registration paired with unregistration, so calling start and then resume
        // registers the receiver only once.
        if(!receiverRegistered && activity != null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            filter.setPriority(1000);
            activity.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    public final void start()
    {
        registerCallReceiver();
        // State 1 is the value PhoneStateReceiver checks before pausing for an outgoing call.
        state = 1;
        synthesizer.setVolume(100);
        synthesizer.setSpeed(speed);
        synthesizer.setVoiceName(voiceNames[1][voice]);
        LogUtils.info((new StringBuilder("voiceName :")).append(voiceNames[1][voice]).toString());
        LogUtils.info((new StringBuilder("voiceNameIndex : ")).append(voice).toString());
        // Voice indexes 2 and above use the first parameter string, and lower indexes use the
        // second. The text comes from the TextPager given to setText.
        if(voice >= 2)
        {
            String params = "ent=vivi21,bft=5";
            LogUtils.info((new StringBuilder("param :")).append(params).toString());
            synthesizer.playText(text.text.toString(), params, listener);
        } else
        {
            String params = "ent=intp65,bft=5";
            LogUtils.info(params);
            synthesizer.playText(text.text.toString(), params, listener);
        }
    }

    public final void pause()
    {
        state = 2;
        // While buffering, no pause is applied here. Instead the time is recorded, the waiting
        // indicator is shown, and message 1000 is posted so IflytekStateHandler retries in 300 ms.
        // Without an activity or stateHandler, nothing is deferred and no pause happens.
        if(synthesizer.getState().name().equals("BUFFERING"))
        {
            if(activity != null && stateHandler != null)
            {
                lastBufferingTime = System.currentTimeMillis();
                activity.showWaiting(false, 0);
                stateHandler.sendEmptyMessageDelayed(1000, 300L);
            }
        } else
        {
            synthesizer.pause();
        }
        if(receiverRegistered && activity != null)
        {
            activity.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public final void resume()
    {
        registerCallReceiver();
        state = 1;
        synthesizer.resume();
    }

    public final void stop()
    {
        state = 0;
        if(text != null)
        {
            text.clear();
        }
        // The null checks let stop run even before setText was ever called.
        if(synthesizer != null)
        {
            synthesizer.cancel();
        }
    }
}
