/*
 * Reads text aloud through a separate TTS service reached by a bound ServiceConnection, one
 * sentence-sized chunk at a time. On first use start() only binds; TtsServiceConnection then calls
 * start again, which cuts the chunk at readOffset and submits it as a TtsTask.
 * TtsBroadcastReceiver starts the next chunk when one finishes or pauses on request.
 * TtsProgressHandler turns readOffset into percent reports. pause cancels the service's text and
 * drops the receiver, and resume just calls start again.
 */
package com.nd.android.pandareader.listen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.speech.SpeechError;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.quararex.tts.service.TtsTask;
import com.quararex.tts.service.TtsService;
import com.quararex.tts.service.d;

public final class TtsSpeechPlayer extends SpeechPlayerBase
{

    public TtsSpeechPlayer(Activity activity1)
    {
        super();
        serviceAction = "com.quararex.tts.service.TtsService";
        appActionName = "com.nd.android.pandareader";
        ttsService = null;
        currentTask = null;
        activity = null;
        readOffset = 0;
        chunkEnd = 0;
        receiverRegistered = false;
        serviceConnection = new TtsServiceConnection(this);
        receiver = new TtsBroadcastReceiver(this);
        progressHandler = new TtsProgressHandler(this);
        readOffset = 0;
        activity = activity1;
    }

    /**
     * The percent is readOffset * 100 / length, rounded down by integer division. With 200
     * characters and readOffset 15 it reports 7. An empty text reports 1.
     */
    final void reportProgress()
    {
        if(text != null && text.text.toString() != null)
        {
            if(text.text.toString().length() == 0)
            {
                if(listener != null)
                {
                    listener.onPlayPercent(1, 0, 0);
                }
            }
            else
            if(listener != null)
            {
                listener.onPlayPercent((readOffset * 100) / text.text.toString().length(), 0, 0);
            }
        }
    }

    /**
     * Reports once now and twice more, at 300 ms and 500 ms, through TtsProgressHandler.
     */
    private void scheduleProgress()
    {
        reportProgress();
        if(progressHandler != null)
        {
            progressHandler.sendEmptyMessageDelayed(1, 300L);
            progressHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    final void reportError()
    {
        if(listener != null)
        {
            // pause() can call reportError again when cancelText throws. This flag stops that
            // nested call, so onEnd with SpeechError(0, 0) is sent only once, by the outer call.
            if(reportingError)
            {
                return;
            }
            reportingError = true;
            try
            {
                pause();
            }
            finally
            {
                reportingError = false;
            }
            listener.onEnd(new SpeechError(0, 0));
        }
    }

    public final void setSpeed(int i)
    {
    }

    public final void setVoice(int i)
    {
    }

    public final int getVoice()
    {
        return 0;
    }

    public final void destroy()
    {
        if(!released)
        {
            // The receiver and the service binding are released here whenever they were taken.
            if(activity != null)
            {
                if(ttsService != null)
                {
                    try
                    {
                        ttsService.cancelText(appActionName);
                    }
                    catch(RemoteException e)
                    {
                        LogUtils.error(e);
                    }
                }
                // serviceBound keeps unbindService from running for a connection that was never
                // bound, which Android rejects with IllegalArgumentException.
                if(serviceBound)
                {
                    activity.unbindService(serviceConnection);
                    serviceBound = false;
                }
                if(receiverRegistered && activity != null)
                {
                    activity.unregisterReceiver(receiver);
                    receiverRegistered = false;
                }
            }
            released = true;
        }
    }

    public final void start()
    {
        // The receiver is registered here rather than in the constructor because pause unregisters
        // it; each start or resume restores it. It listens for appActionName, d.e and d.f.
        if(!receiverRegistered && activity != null)
        {
            IntentFilter filter = new IntentFilter(appActionName);
            filter.addAction(d.e);
            filter.addAction(d.f);
            activity.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        state = 1;
        if(activity != null)
        {
            // Nothing happens without an activity or without a text that has pages, but state is
            // still set to 1.
            if(text != null && text.hasPages())
            {
                if(ttsService == null)
                {
                    // With no service yet, this binds and returns. onServiceConnected then calls
                    // start again, which takes the else path. The intent names the speech
                    // service's package: Android binds no service by its action alone.
                    activity.bindService(new Intent(serviceAction).setPackage("com.quararex.tts.service"), serviceConnection, 1);
                    serviceBound = true;
                } else
                {
                    currentTask = new TtsTask();
                    currentTask.b = appActionName;
                    int bounds[] = null;
                    // 最多尝试两次，跳过空句子
                    for(int i = 0; i < 2; i++)
                    {
                        // Reaching the end of the text resets both offsets and sends onEnd(null),
                        // so the next start begins at 0.
                        if(readOffset >= text.text.toString().length())
                        {
                            readOffset = 0;
                            chunkEnd = 0;
                            listener.onEnd(null);
                            return;
                        }
                        // The code treats bounds[0] as the chunk start and bounds[1] as its
                        // inclusive end.
                        bounds = PageLayout.findSentenceBounds(readOffset, new StringBuffer(text.text.toString()), true);
                        boolean onlyLineBreaksLeft = TextUtils.isEmpty(text.text.toString().substring(readOffset).replaceAll("\r|\n", ""));
                        // Playback also ends when readOffset is past the sentence and only line
                        // breaks remain, such as "\r\n" after the last sentence.
                        if(readOffset > bounds[1] && onlyLineBreaksLeft)
                        {
                            readOffset = 0;
                            chunkEnd = 0;
                            listener.onEnd(null);
                            return;
                        }
                        if(bounds[1] > bounds[0])
                        {
                            break;
                        }
                        // An empty sentence, whose end is not after its start, moves readOffset to
                        // one past its start for the second attempt.
                        chunkEnd = 1 + bounds[0];
                        readOffset = chunkEnd;
                    }

                    // chunkEnd is the exclusive end, bounds[1] + 1, and TtsBroadcastReceiver uses
                    // it to find the next start.
                    chunkEnd = 1 + bounds[1];
                    // When the bounds are missing (-1), reversed or past the text, the whole text
                    // becomes one chunk. chunkEnd is then the last index and readOffset is half of
                    // it.
                    if(bounds[0] == -1 || bounds[1] == -1 || bounds[0] >= bounds[1] + 1 || bounds[1] + 1 > text.text.toString().length())
                    {
                        chunkEnd = -1 + text.text.toString().length();
                        readOffset = chunkEnd / 2;
                        currentTask.a = text.text.toString();
                    } else
                    {
                        // While the chunk plays, progress is computed from this midpoint. For
                        // example, bounds 10 and 19 give readOffset 15, chunkEnd 20 and the text
                        // substring(10, 20).
                        readOffset = (bounds[0] + bounds[1] + 1) / 2;
                        if(bounds[1] + 1 == text.text.toString().length())
                        {
                            currentTask.a = text.text.toString().substring(bounds[0]);
                        } else
                        {
                            currentTask.a = text.text.toString().substring(bounds[0], bounds[1] + 1);
                        }
                    }
                    currentTask.a = currentTask.a.replaceAll("\r|\n", " ");
                    TtsTask task = currentTask;
                    try
                    {
                        int result = ttsService.submitTask(task);
                        // A non-negative result starts progress reports. A result of -1 gets one
                        // retry after 500 ms, and any other negative value ends playback through
                        // reportError.
                        if(result >= 0)
                        {
                            scheduleProgress();
                        } else
                        if(result == -1)
                        {
                            try
                            {
                                // The sleep blocks the calling thread. That is the main thread
                                // when start comes from onServiceConnected or from the broadcast
                                // receiver.
                                Thread.sleep(500L);
                            }
                            catch(Exception exception)
                            {
                                LogUtils.error(exception);
                            }
                            if(ttsService.submitTask(task) >= 0)
                            {
                                scheduleProgress();
                            } else
                            {
                                reportError();
                            }
                        } else
                        {
                            reportError();
                        }
                    }
                    catch(RemoteException e)
                    {
                        reportError();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void pause()
    {
        // readOffset is kept, so resume passes the midpoint of the chunk that was playing to
        // findSentenceBounds again. Because the receiver is unregistered, later service broadcasts
        // go unseen until start.
        state = 2;
        LogUtils.debug("playState = PLAY_STATE_PAUSED");
        if(ttsService != null)
        {
            try
            {
                ttsService.cancelText(appActionName);
            }
            catch(RemoteException e)
            {
                reportError();
                e.printStackTrace();
            }
        }
        if(receiverRegistered && activity != null)
        {
            activity.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public final void resume()
    {
        state = 1;
        start();
    }

    public final void stop()
    {
        state = 0;
        readOffset = 0;
        chunkEnd = 0;
        if(text != null)
        {
            text.clear();
        }
        // pause() overwrites state with 2, so 0 is assigned again after it.
        pause();
        state = 0;
        LogUtils.debug("playState = PLAY_STATE_STOP;");
    }

    private final String serviceAction;
    private final String appActionName;
    TtsService ttsService;
    private TtsTask currentTask;
    private Activity activity;
    int readOffset;
    int chunkEnd;
    private boolean receiverRegistered;
    private boolean serviceBound;
    private boolean reportingError;
    private ServiceConnection serviceConnection;
    private BroadcastReceiver receiver;
    private Handler progressHandler;
}
