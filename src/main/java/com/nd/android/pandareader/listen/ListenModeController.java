/*
 * Drives the read-aloud mode of the reader screen. It picks one of two speech players from the
 * saved listen mode and feeds it text that TextDraw gathers into a TextPager. It keeps the listen
 * panel, settings panel, black screen, play icon and system screen timeout in step with playback.
 * The activity routes keys and touches through handleKey and handleTouch, and listener classes
 * built with this controller, such as ListenModeClickListener, reach straight into its
 * package-visible fields. restoreView relies on the panel that initListenPanel inflates, and
 * release drops both players, so initModes or reloadModes must recreate them before playback can
 * run again.
 */
package com.nd.android.pandareader.listen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.speech.SynthesizerPlayerListener;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.EyestrainManager;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.text.DecimalFormat;

public

final class ListenModeController {
    /**
     * Fraction from 0 to 1 last passed to setProgress; restoreView turns it into the seek bar
     * value and the percent label.
     */
    private float progress = 0f;
    /**
     * Mirrors whether the black overlay layout is visible; handleTouch uses it so that any tap
     * first lifts the black screen.
     */
    boolean blackScreen = false;
    /**
     * Screen timeout to restore when listening stops; startListen records it, and stopListen skips
     * the restore while it still holds its initial value of 2.
     */
    private int savedPowerMode = 2;
    /**
     * Set when a tap above the bottom bar raises a play request; callers read it with
     * isTouchHandled and reset it with clearTouchHandled.
     */
    private boolean touchHandled = false;
    /**
     * True while the listen panel is hidden; handleKey and handleTouch only intercept input for
     * the panel when this is false.
     */
    private boolean listenHidden = false;

    /**
     * Points at localMode or onlineMode according to the saved listen mode; every playback call
     * goes through it.
     */
    SpeechPlayerBase currentMode = null;

    /**
     * Built with this controller before the constructor body runs, and attached to a player the
     * first time startListen gives it a TextPager.
     */
    SynthesizerPlayerListener ttsListener = new SynthesizerPlayerAdapter(this);
    private SpeechPlayerBase localMode = null;
    private SpeechPlayerBase onlineMode = null;

    /**
     * Confirm-exit dialog built lazily by handleKey and then reused; startListen also checks
     * whether it is showing.
     */
    CustomDialog listenDialog = null;
    TextDraw textDraw = null;
    /**
     * Set by prepareTtsService while the TTS service is being installed; resumeIfPending consumes
     * it and re-selects the read mode.
     */
    boolean pendingResume = false;
    BaseActivity activity = null;
    boolean settingShown = false;
    ListenCallback callback;
    RetryCounter helper;
    public Handler handler = new PlaybackEndHandler(this);

    /**
     * Field initializers run before this body, so the listeners and handler already hold this
     * controller by the time initModes runs.
     */
    public ListenModeController(BaseActivity activity, TextDraw textDraw, ListenCallback callback) {
        this.activity = activity;
        this.textDraw = textDraw;
        this.callback = callback;
        // helper is still null at this point, so this first initModes call skips the retry reset.
        initModes();
        this.blackScreen = this.activity.findViewById(R.id.layout_black).getVisibility() == View.VISIBLE;
        this.helper = new RetryCounter(this);
    }

    static void showTtsGuideDialog(ListenModeController controller) {
        DialogBuilder builder = new DialogBuilder(controller.activity);
        builder.setMessage(R.string.read_local_guid3);
        builder.setTitle(R.string.hite_humoral);
        builder.setPositiveButton(R.string.label_ok, new ClearClickListener(controller));
        builder.setNegativeButton(R.string.label_cancel, new CloseDialogListener(controller));
        builder.show();
    }

    /**
     * Copies TextDraw's progress fraction into the panel: the seek bar holds tenths of a percent,
     * so 0.4567 becomes 457, and the label reads "45.7%".
     */
    static void updateProgressView(ListenModeController controller) {
        try {
            if (controller.activity != null) {
                SeekBar bar = (SeekBar) controller.activity.findViewById(R.id.listen_progress_seekBar);
                if (bar != null) {
                    bar.setProgress(Math.round(controller.textDraw.getProgress() * 1000.0F));
                }
                TextView view = (TextView) controller.activity.findViewById(R.id.TextViewPercent);
                if (view != null) {
                    DecimalFormat format = new DecimalFormat("###0.0");
                    view.setText(format.format(controller.textDraw.getProgress() * 100.0F) + "%");
                }
            }
        } catch (Exception e) {
            // Any failure while updating the views is logged and swallowed, so a view missing from
            // the layout does not break playback.
            LogUtils.error(e);
        }
    }

    // Makes the TTS service available if it is not installed yet; the read mode is re-selected
    // once it is (see resumeIfPending).
    static void prepareTtsService(ListenModeController controller) {
        // Nothing happens when the service package is already present; either branch sets
        // pendingResume so the mode is picked up again on resume.
        if (!controller.isTtsInstalled()) {
            if (PlugInHelper.getPluginState(3, "com.quararex.tts.service") == 1) {
                PlugInHelper.installPlugin(3);
                controller.pendingResume = true;
            } else {
                controller.pendingResume = true;
                new PlugInDataTask(controller).execute(new Integer[0]);
            }
        }
    }

    /**
     * Creates each player only once and wires it back to this controller, then selects
     * currentMode: listen mode 1 selects onlineMode and any other value selects localMode.
     */
    final void initModes() {
        if (this.onlineMode == null) {
            this.onlineMode = new TtsSpeechPlayer(activity);
            this.onlineMode.setCallback(this);
        }

        if (this.localMode == null) {
            this.localMode = new IflytekSpeechPlayer(activity, this);
            this.localMode.setCallback(this);
        }

        if (AppSettings.getInstance().getListenMode() == 1) {
            this.currentMode = this.onlineMode;
        } else {
            this.currentMode = this.localMode;
        }

        // Selecting a mode starts a fresh retry count, once the constructor has created helper.
        if (helper != null) {
            this.helper.resetRetry();
        }
    }

    /**
     * Returns true only when the settings panel was visible and has been swapped back for the top
     * bar, which lets callers tell whether a tap was consumed.
     */
    private boolean hideSettingPanel() {
        if (this.activity.findViewById(R.id.LinearLayoutSetting).getVisibility() == View.VISIBLE) {
            this.settingShown = false;
            ((FrameLayout) this.activity.findViewById(R.id.FrameLayoutBottom))
                .setForeground(new ColorDrawable(0x0));
            this.activity.findViewById(R.id.LinearLayoutSetting).setVisibility(View.GONE);
            this.activity.findViewById(R.id.LinearLayouttop).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.LinearLayoutBottom).setBackgroundResource(0);
            return true;
        }
        return false;
    }

    final boolean isTtsInstalled() {
        return ReaderUtils.isPackageInstalled((Context) activity, "com.quararex.tts.service");
    }

    /**
     * Resets session flags and shows only the top and bottom bars. listenHidden starts as true, so
     * key and touch routing stays off until restoreView shows the panel.
     */
    public final void initListenPanel() {
        blackScreen = activity.findViewById(R.id.layout_black).getVisibility() == View.VISIBLE;
        progress = 0f;
        settingShown = false;
        listenHidden = true;
        this.pendingResume = false;
        // The listen layout lives in a ViewStub, so it is inflated on the first call; on later
        // calls the layout already exists and this step is skipped.
        if (activity.findViewById(R.id.LinearLayoutListener) == null) {
            ((ViewStub) ((BaseActivity) activity).findViewById(R.id.stub_listen_setting)).setVisibility(
                View.VISIBLE);
        }

        if (activity != null) {
            if (activity.findViewById(R.id.LinearLayoutListener) != null) {
                activity.findViewById(R.id.LinearLayoutReadMode).setOnTouchListener(
                    modeTouchListener);
                activity.findViewById(R.id.LinearLayoutReadBlackMode).setOnTouchListener(
                    blackModeTouchListener);
                activity.findViewById(R.id.LinearLayoutReadSetting).setOnTouchListener(
                    settingTouchListener);
                activity.findViewById(R.id.LinearLayoutReadQuit).setOnTouchListener(
                    quitTouchListener);
                activity.findViewById(R.id.LinearLayoutReadMode).setOnClickListener(
                    modeClickListener);
                activity.findViewById(R.id.LinearLayoutReadBlackMode).setOnClickListener(
                    blackModeClickListener);
                activity.findViewById(R.id.LinearLayoutReadPlay).setOnClickListener(playClickListener);
                activity.findViewById(R.id.LinearLayoutReadSetting).setOnClickListener(
                    settingClickListener);
                activity.findViewById(R.id.LinearLayoutReadQuit).setOnClickListener(quitClickListener);

                // The listen panel starts hidden; restoreView is what makes it visible.
                activity.findViewById(R.id.LinearLayoutListener).setVisibility(View.GONE);
                activity.findViewById(R.id.LinearLayoutSetting).setVisibility(View.GONE);
                activity.findViewById(R.id.LinearLayouttop).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.LinearLayout0099).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.FrameLayoutBottom).setVisibility(View.VISIBLE);

                ((SeekBar) activity.findViewById(R.id.listen_progress_seekBar))
                    .setOnSeekBarChangeListener(progressListener);
                ((SeekBar) activity.findViewById(R.id.listen_volume_seekBar))
                    .setOnSeekBarChangeListener(volumeListener);
                CaptionTextHelper.setupSeekBar((SeekBar) activity.findViewById(R.id.listen_progress_seekBar));
                CaptionTextHelper.setupSeekBar((SeekBar) activity.findViewById(R.id.listen_volume_seekBar));
                ((RadioGroup) activity.findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(radioCheckListener);

            }
        }
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * reloadScreen also leaves the page's play-book mode, and needStop restarts the eyestrain
     * timer and clears its forced state. The waiting indicator is always hidden and the play icon
     * is reset to start, even when no player is selected.
     */
    public final void stopListen(boolean reloadScreen, boolean needStop) {
        activity.hideWaiting();
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
        if (currentMode != null) {
            // The saved timeout is written back only while the activity is enabled and the app is
            // in front, so the system setting is not changed from the background.
            if (activity.isEnable() && savedPowerMode != 2
                && ActivityStack.isAppOnTop()) {
                SavePower.setSystemTimeout(activity.getBaseContext(), savedPowerMode);
            }
            // The player is stopped before TextDraw's touch state and display are reset, so the
            // page is repainted after playback has ended.
            currentMode.stop();
            textDraw.resetTouchState();
            if (reloadScreen) {
                textDraw.setPlayBookMode(false);
            }
            textDraw.invalidate();
            callback.onPause();
        }
        if (needStop) {
            EyestrainManager.startTimer();
            EyestrainManager.setForced(false);
        }
        this.setPlayIcon(0);
    }

    /**
     * Returns true when the key was consumed. While the listen panel is visible, any key only
     * hides it. In play mode 3 keys pass through. Back asks for confirmation before leaving listen
     * mode.
     */
    public final boolean handleKey(int keyCode) {
        if (!listenHidden) {
            hideListenPanel();
            return true;
        }
        if (getPlayMode() == 3) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.findViewById(R.id.LinearLayoutListener) != null
                && activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenPanel();
            } else {
                // The dialog is built once and reused on later presses of Back; its buttons act
                // through StopPlaybackListener and CancelDialogListener.
                if (this.listenDialog == null) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setTitle(R.color.transparent);
                    builder.setTitle(R.string.title_listen_dialog);
                    ScrollView view = new ScrollView(activity);
                    TextView text = new TextView(activity);
                    text.setTextColor(activity.getResources().getColor(R.color.common_black));
                    text.setTextSize(20f);
                    text.setPadding(10, 10, 10, 10);
                    text.setText(activity.getString(R.string.confirm_exit_listenmode));
                    text.setScrollContainer(true);
                    view.addView(text);
                    builder.setView(view);
                    builder.setPositiveButton(R.string.common_button_confirm, new StopPlaybackListener(this));
                    builder.setNegativeButton(R.string.common_button_cancel, new CancelDialogListener(this));
                    this.listenDialog = builder.create();
                }
                this.listenDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Only ACTION_UP events are handled, and they are checked in priority order: the black screen
     * first, then the open settings panel, then the visible listen panel. It returns true when the
     * tap was consumed.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (blackScreen) {
                hideBlackScreen();
                return true;
            }

            if (currentMode != null && settingShown) {
                View view = activity.findViewById(R.id.LinearLayoutSetting);
                int height = view.getHeight();
                // getLocationOnScreen fills location[1] with the panel's top edge on screen, so
                // that Y value and the panel height bound the panel vertically.
                int location[] = {0, 0};
                view.getLocationOnScreen(location);
                if (view.getVisibility() == View.VISIBLE) {
                    // A tap within the panel's vertical band goes to the panel's own controls; a
                    // tap above or below it closes the panel and is consumed.
                    if (!(event.getY() < location[1] || event.getY() > location[1] + height)) {
                        return false;
                    }
                    hideSettingPanel();
                    return true;
                }
            } else if (!listenHidden) {
                if (activity.findViewById(R.id.LinearLayoutBottom) != null && currentMode != null) {
                    int[] location = {0, 0};
                    activity.findViewById(R.id.LinearLayout0099).getLocationOnScreen(location);
                    // Only taps above the top of LinearLayout0099 count as a play request; lower
                    // taps fall through to the bottom bar.
                    if (event.getY() < location[1]) {
                        this.callback.onPlayRequest();
                        touchHandled = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Statuses 0 and 2 both show the start label and 1 shows pause, which lets callers pass a
     * player's getState() straight in; other values leave the icon as it is but still reapply the
     * skin.
     */
    public final void setPlayIcon(int status) {
        final ImageView viewPlay = (ImageView) this.activity.findViewById(R.id.read_play);
        if (viewPlay != null) {
            switch (status) {
            case 0:
                viewPlay.setBackgroundResource(R.drawable.read_start);
                ((TextView) this.activity.findViewById(R.id.read_play_txt))
                    .setText(R.string.label_start);
                break;
            case 1:
                viewPlay.setBackgroundResource(R.drawable.read_stop);
                ((TextView) this.activity.findViewById(R.id.read_play_txt))
                    .setText(R.string.label_pause);
                break;
            case 2:
                viewPlay.setBackgroundResource(R.drawable.read_start);
                ((TextView) this.activity.findViewById(R.id.read_play_txt))
                    .setText(R.string.label_start);
                break;
            }
            SkinManager.getInstance().applySkin(viewPlay, false);
        }
    }

    public final boolean isBlackScreen() {
        return this.blackScreen;
    }

    /**
     * Returns true once playback has started, or when the page content is empty. fillContent turns
     * on a check for audio from another app. force skips refilling the text and restarts the
     * player on whatever TextPager already holds.
     */
    public final boolean startListen(boolean fillContent, boolean force) {
        if (fillContent) {
            AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            // Music that is already active is only treated as a conflict when this player is
            // neither in state 1 nor in state 2.
            if (audioManager.isMusicActive() && this.currentMode.getState() != 1
                && this.currentMode.getState() != 2) {
                try {
                    // The 200 ms pause gives another app's audio time to stop; if it is still
                    // active after the recheck, the session ends through onEnd.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    LogUtils.error(e);
                }
                if (audioManager.isMusicActive()) {
                    this.callback.onEnd();
                    return false;
                }
            }
        }

        boolean reloadResult = false;

        // With empty content nothing is spoken; the callback reports play as true unless the exit
        // dialog is on screen.
        if (textDraw != null && textDraw.isContentEmpty()) {
            if (listenDialog != null) {
                this.callback.onPlayStateChanged(!this.listenDialog.isShowing());
            } else {
                this.callback.onPlayStateChanged(true);
            }
            reloadResult = true;
        } else {
            TextPager text = currentMode.getText();
            // The first run creates the player's TextPager and attaches ttsListener; later runs
            // reuse the same pager.
            if (text == null) {
                text = new TextPager();
                text.clear();
                currentMode.setText(text);
                currentMode.setListener(ttsListener);
                callback.onResume();
            }
            // When TextDraw has no text segments to add, playback does not start: on the last page
            // play-book mode is left, and otherwise the timer is forced and the pause icon is
            // shown.
            if (!(force) && !(textDraw.fillTextSegments(text))) {
                if (textDraw.isLastPageShown()) {
                    textDraw.setPlayBookMode(false);
                } else {
                    EyestrainManager.cancelTimer();
                    EyestrainManager.setForced(true);
                    setPlayIcon(1);
                }
            } else {
                if (!(activity.isWaiting())) {
                    activity.showWaiting(false, 0);
                    if (textDraw != null) {
                        textDraw.setWaiting(true);
                    }
                }
                // A current timeout equal to the maximum is not recorded, so a maximum set by an
                // earlier session is never saved as the value to restore.
                int currentTimeout = SavePower.getSystemTimeout(activity.getBaseContext());
                if (currentTimeout != SavePower.getMaxTimeout()) {
                    savedPowerMode = currentTimeout;
                }
                if (activity.isEnable()) {
                    SavePower.setSystemTimeout(activity.getBaseContext(), SavePower.getMaxTimeout());
                }
                // Play-book mode is set before start() so the page is already in reading layout
                // when the player's callbacks arrive.
                textDraw.setPlayBookMode(true);
                this.currentMode.start();
                callback.onResume();
                EyestrainManager.cancelTimer();
                EyestrainManager.setForced(true);
                setPlayIcon(1);
                reloadResult = true;
            }
        }
        return reloadResult;
    }

    /**
     * Like initModes, but it also resets each player's state and persists the current listen mode.
     * Players created here are not given this controller as their callback.
     */
    public final void reloadModes() {
        if (onlineMode == null) {
            onlineMode = new TtsSpeechPlayer(activity);
        }
        onlineMode.resetState();

        if (this.localMode == null) {
            this.localMode = new IflytekSpeechPlayer(activity, this);
        }
        this.localMode.resetState();

        // Mode 1 selects onlineMode; any other mode selects localMode and logs an analytics event.
        if (AppSettings.getInstance().getListenMode() == 1) {
            this.currentMode = this.onlineMode;
        } else {
            this.currentMode = this.localMode;
            AnalyticsHelper.logEvent(activity,
                AnalyticsHelper.eventCode20018,
                AnalyticsHelper.textReadOnline);
        }
        AppSettings.getInstance().saveListenMode(AppSettings.getInstance().getListenMode());
    }

    public final boolean isListening() {
        return !(listenHidden);
    }

    /**
     * Shows the listen panel and rebuilds its state: progress from the stored fraction, icon from
     * the player state, mode image and label from the listen mode. For example, progress 0.25
     * gives seek value 250 and "25.0%". It finally clears listenHidden so input routing resumes.
     */
    public final void restoreView() {
        if (listenHidden) {
            activity.findViewById(R.id.LinearLayoutListener).setVisibility(View.VISIBLE);
        }
        final DecimalFormat df = new DecimalFormat("###0.0");
        ((SeekBar) activity.findViewById(R.id.listen_progress_seekBar))
            .setProgress(Math.round(progress * 1000));
        ((TextView) this.activity.findViewById(R.id.TextViewPercent))
            .setText(df.format(progress * 100) + "%");
        setPlayIcon(currentMode.getState());
        // Any settings panel left open is closed so the panel reopens in its plain state.
        this.hideSettingPanel();

        if (AppSettings.getInstance().getListenMode() == 1) {
            ((ImageView) this.activity.findViewById(R.id.ImageView001))
                .setBackgroundResource(R.drawable.read_online);
            ((TextView) this.activity.findViewById(R.id.read_mode_txt))
                .setText(R.string.read_online_label);
        } else {
            ((ImageView) this.activity.findViewById(R.id.ImageView001))
                .setBackgroundResource(R.drawable.read_local);
            ((TextView) this.activity.findViewById(R.id.read_mode_txt))
                .setText(R.string.read_local_label);
        }
        SkinManager.getInstance().applySkin((ImageView) this.activity.findViewById(R.id.ImageView001), false);

        this.activity.findViewById(R.id.LinearLayoutListener).setVisibility(View.VISIBLE);
        listenHidden = false;
    }

    /**
     * Meant for when the activity comes back to the front: if an install was pending and the
     * service now exists, a simulated tap on the read-mode button re-runs mode selection. The flag
     * is cleared even when the service is still missing.
     */
    public final void resumeIfPending() {
        if (this.pendingResume) {
            this.pendingResume = false;
            if ((isTtsInstalled()) && (this.activity != null)) {
                View readMode = this.activity.findViewById(R.id.LinearLayoutReadMode);
                if (readMode != null) {
                    readMode.performClick();
                }
            }
            return;
        }
        // Without a pending install, only the play icon is brought back in line with the player
        // state.
        if (currentMode != null) {
            setPlayIcon(currentMode.getState());
        }
    }

    public final boolean isTouchHandled() {
        return touchHandled;
    }

    public final void clearTouchHandled() {
        touchHandled = false;
    }

    /**
     * Leaves play-book mode and resets the player. A stopped player (state 0) only has the panel
     * hidden; any other state is first stopped through stopListen. Both paths then notify
     * onPlayRequest and onPause in that order.
     */
    public final void onReadStop() {
        this.textDraw.setPlayBookMode(false);
        if (currentMode.getState() == 0) {
            if ((this.activity != null)
                && (this.activity.findViewById(R.id.LinearLayoutListener) != null)
                && (this.activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE)) {
                hideListenPanel();
            }
            callback.onPlayRequest();
            callback.onPause();
            currentMode.resetState();
        } else {
            if (currentMode.getState() != 0) {
                stopListen(true, true);
                if ((this.activity != null)
                    && (this.activity.findViewById(R.id.LinearLayoutListener) != null)
                    && (this.activity.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE)) {
                    hideListenPanel();
                }
            }
            callback.onPlayRequest();
            callback.onPause();
            currentMode.resetState();
        }
    }

    public final void hideListenPanel() {
        // The listen panel stays up while the settings panel is open, so a tap or key cannot hide
        // it from under the settings.
        if (!(settingShown)) {
            listenHidden = true;
            // Clearing FORCE_NOT_FULLSCREEN lets the window return to full screen once the panel
            // is gone.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            View listenerView = activity.findViewById(R.id.LinearLayoutListener);
            if (listenerView != null) {
                listenerView.setVisibility(View.GONE);
            }
            if (textDraw != null) {
                textDraw.setListenSettingShow(false);
            }
        }
    }

    public final void pauseListen() {
        setPlayIcon(2);
        // Playback that is still preparing is stopped entirely, because there is nothing to pause
        // yet.
        if (activity.isWaiting()) {
            stopListen(false, true);
        } else if (currentMode != null) {
            currentMode.pause();
        }
    }

    /**
     * Returns true only if the black screen was on. It restores the non-fullscreen window flag and
     * the brightness the regulator holds.
     */
    public final boolean hideBlackScreen() {
        if (blackScreen) {
            blackScreen = false;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.findViewById(R.id.layout_black).setVisibility(View.GONE);
            BrightnessRegulator.restoreBrightness(activity);

            return true;
        }
        return false;
    }

    public final void showBlackScreen() {
        blackScreen = true;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Keeps the screen on and dims it to a low fixed brightness while the black overlay covers
        // the page.
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.screenBrightness = 0.04f;
        activity.getWindow().setAttributes(params);

        activity.findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
    }

    /**
     * State of the current player, or 0 when none is selected.
     */
    public final int getPlayMode() {
        return currentMode != null ? currentMode.getState() : 0;
    }

    /**
     * While reading aloud (state 1) the next content is opened to be read on.
     */
    public final boolean isAutoNext() {
        return getPlayMode() == 1;
    }

    public final void stopPlayback() {
        if (currentMode != null) {
            currentMode.pause();
        }

    }

    /**
     * Shows the pause icon and resumes the current player; it does nothing when no player is
     * selected.
     */
    public final void setPausedState() {
        if (currentMode != null) {
            setPlayIcon(1);
            currentMode.resume();
        }
    }

    // private handlers

    private View.OnClickListener settingClickListener = new ListenModeClickListener(this);

    /**
     * These listeners are instance field initializers, so they run before the constructor body
     * even though they appear after the methods.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new PercentSeekListener(this);

    private SeekBar.OnSeekBarChangeListener volumeListener = new ProgressSeekListener(this);

    private View.OnClickListener blackModeClickListener = new PlayToggleClickListener(this);

    private RadioGroup.OnCheckedChangeListener radioCheckListener = new VoiceSelectListener(this);

    private View.OnClickListener quitClickListener = new CloseClickListener(this);

    private View.OnTouchListener settingTouchListener = new ReadSettingTouchListener(this);

    private View.OnTouchListener blackModeTouchListener = new BlackScreenTouchListener(this);

    private View.OnTouchListener quitTouchListener = new ReadEndTouchListener(this);

    private View.OnTouchListener modeTouchListener = new ReadModeTouchListener(this);

    private View.OnClickListener modeClickListener = new ReadModeClickListener(this);

    private View.OnClickListener playClickListener = new PlayButtonClickListener(this);

    /**
     * Each player is destroyed and detached from its listener and text before the reference is
     * dropped. currentMode is not cleared here.
     */
    public final void release() {
        if (this.localMode != null) {
            this.localMode.destroy();
            this.localMode.setListener(null);
            this.localMode.setText(null);
            this.localMode = null;
        }
        if (this.onlineMode != null) {
            this.onlineMode.destroy();
            this.onlineMode.setListener(null);
            this.onlineMode.setText(null);
            this.onlineMode = null;
        }
        if (this.helper != null) {
            this.helper = null;
        }
    }

}
