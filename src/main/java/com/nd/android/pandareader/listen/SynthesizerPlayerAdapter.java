/*
 * Passes the speech synthesizer's callbacks to the listen controller. Progress callbacks move the
 * text highlight and turn the page when speech passes the visible text; the end callback either
 * chains to the next chunk or page, or on error offers a retry or a switch of reading mode before
 * stopping. The start callback clears the waiting UI and the retry count. The last synced
 * positions are the only state kept here, read and written only inside the synchronized
 * syncHighlight.
 */
package com.nd.android.pandareader.listen;

import android.widget.TextView;
import android.view.Gravity;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class SynthesizerPlayerAdapter implements SynthesizerPlayerListener {
    final ListenModeController controller;
    /**
     * Last percent and positions that produced a highlight; -1 can never match a real callback, so
     * the first one always syncs.
     */
    private int lastPercent;
    private int lastBeginPos;
    private int lastEndPos;

    SynthesizerPlayerAdapter(ListenModeController controller) {
        this.controller = controller;
        lastPercent = -1;
        lastBeginPos = -1;
        lastEndPos = -1;
    }

    /**
     * Synchronized so the compare with the last values and their update act as one step when
     * callbacks overlap.
     */
    private synchronized void syncHighlight(int percent, int beginPos, int endPos) {
        int startIndex = -1;
        int currentPage = -1;

        // 模式0只在字符偏移量变化时同步，其他模式总是同步
        if (AppSettings.getInstance().getListenMode()!=0
                || (lastPercent!=percent || lastBeginPos!=beginPos || lastEndPos!=endPos)) {
            // If the view is not ready, nothing is recorded, so a later callback with the same
            // values still tries again.
            if (controller.textDraw != null && controller.textDraw.isReady()) {
                if (controller.currentMode != null && controller.activity != null) {
                    // The first progress callback of a read is the signal to drop the waiting
                    // indicator.
                    if (controller.activity.isWaiting()) {// 第一次朗读字符的回调，隐藏等待框停止加载
                        controller.activity.hideWaiting();
                        if (controller.textDraw != null)
                            controller.textDraw.setWaiting(false);
                    }

                    final TextPager currentPager = controller.currentMode.getText();
                    if (currentPager != null) {
                        // Maps the percent to a character index in the pager's text, with the flag
                        // true only in mode 1; -1 means no position and stops the sync.
                        startIndex = currentPager.positionAt(
                                percent,
                                AppSettings.getInstance().getListenMode() == 1);
                    }
                    if (startIndex != -1) {
                        if (currentPager != null) {
                            currentPage = currentPager.pageOf(startIndex);
                        }
                        if (currentPage != -1) {
                            try {
                                // selectText gets the page's start and the index's offset within
                                // that page; only when it reports a change and the highlight is
                                // past the view does the page turn, otherwise the view is just
                                // redrawn.
                                if (currentPager != null
                                        && controller.textDraw.selectText(currentPager.pageStart(currentPage),
                                                currentPager.offsetInPage(startIndex))) {
                                    if (controller.textDraw.isScrolledPast()) {
                                        if (AppSettings.getInstance().getPageMode() == 0)
                                            controller.textDraw.prevPage(); // scrolls on to the text below
                                        else
                                            controller.textDraw.prevPage(); // turns to slot 3, the page after
                                        // After a turn the progress view is refreshed and touch
                                        // state cleared so the new page starts clean.
                                        ListenModeController.updateProgressView(controller);
                                        controller.textDraw.resetTouchState();
                                    } else {
                                        controller.textDraw.invalidate();
                                    }
                                }
                            } catch (Exception e) {
                                // Errors while selecting or turning are logged and swallowed, so
                                // one bad callback does not end playback.
                                LogUtils.error(e);
                            }

                            // Recorded only once a page was found, but also after a caught error,
                            // so in mode 0 that same position is not tried again.
                            lastPercent = percent;
                            lastBeginPos = beginPos;
                            lastEndPos = endPos;
                        }
                    }
                }
            }
        }
    }

    public final void onPlayPercent(int percent, int beginPos, int endPos) {
        syncHighlight(percent, beginPos, endPos);
    }

    public final void onBufferPercent(int percent, int beginPos, int endPos) {
    }

    /**
     * With no error, state 0 goes straight to the stop at the end; other states try to go on
     * reading.
     */
    public final void onEnd(SpeechError error) {

        if (error == null) {

            if (controller.currentMode.getState() != 0) {
                // A true result means the controller found more to read in the current text, so
                // playback continues and nothing is stopped.
                if (controller.startListen(false, false))
                    return;
                // On the last page, reading ends; the callback gets true when no listen dialog
                // exists or it is hidden, false while it is showing.
                if (controller.textDraw.isLastPageShown()) {
                    controller.stopListen(true, true);

                    if (controller.listenDialog != null) {
                        controller.callback.onPlayStateChanged(!controller.listenDialog.isShowing());
                    } else {
                        controller.callback.onPlayStateChanged(true);
                    }
                }
                else {
                    // Otherwise the page is turned and the progress view refreshed before reading
                    // resumes.
                    controller.textDraw.resetTouchState();
                    controller.textDraw.invalidate();
                    if (AppSettings.getInstance().getPageMode() == 0)
                        controller.textDraw.prevPage(); // scrolls on to the text below
                    else
                        controller.textDraw.prevPage(); // turns to slot 3, the page after
                    ListenModeController.updateProgressView(controller);

                    // Message 0 is posted 300 ms later to continue after the turn; returning skips
                    // the stop at the end.
                    controller.handler.sendEmptyMessageDelayed(0, 300);
                    return;
                }

            }

        } else {
            LogUtils.error("SpeechError: type: " + error.getErrorType() + "; code: " + error.getErrorCode()
                    + "; desc: " + error.getErrorDesc() + " .");
            // Error types 2, 3 and 19 offer a retry dialog in mode 0, shown until the helper's retries
            // are used up; a later success resets them.
            boolean bPromptRetry = (error.getErrorType() == 2
                    || error.getErrorType() == 3 || error.getErrorType() == 19);

            if (AppSettings.getInstance().getListenMode() == 0) {
                // The retry dialog's buttons and Back key are handled by the listeners created
                // below; returning keeps the controller running until the user picks one.
                if (bPromptRetry && controller.helper != null && !controller.helper.isRetryExhausted()) { // 显示弹出框
                    controller.helper.incrementRetry();

                    if (controller.activity != null) {
                        DialogBuilder builder = new DialogBuilder(controller.activity);

                        builder.setTitle(R.string.hite_humoral);

                        TextView tv = new TextView(controller.activity);
                        int padding = ReaderUtils.dpToPixels(15.0f);
                        tv.setPadding(padding, padding, padding, padding);
                        tv.setTextSize(18.0f);
                        tv.setTextColor(controller.activity.getResources().getColor(R.color.common_black));
                        tv.setText(R.string.xunfei_net_weak);
                        tv.setBackgroundResource(R.color.white);

                        builder.setView(tv);

                        builder.setPositiveButton(R.string.label_retry, new RetryClickListener(SynthesizerPlayerAdapter.this));

                        builder.setNegativeButton(R.string.cancel, new StopClickListener(SynthesizerPlayerAdapter.this));

                        builder.setOnKeyListener(new DialogKeyListener(SynthesizerPlayerAdapter.this));

                        builder.show();
                    }
                    return;
                } else if (controller.helper != null && controller.helper.isRetryExhausted()) {
                    controller.helper.resetRetry();
                }
            }

            if (controller.callback != null)
                controller.callback.onStop();

            // Type 1 joins the retryable types here only for the local-reading offer, not for the
            // retry dialog above.
            bPromptRetry = bPromptRetry || (error.getErrorType() == 1);

            // Mode 1 errors only show the engine's description.
            if (AppSettings.getInstance().getListenMode() != 0) {
                ToastUtil.show(error.getErrorDesc(), Gravity.CENTER);
            } else {
                // In mode 0, a retryable error with the engine installed offers switching to local
                // reading; without the engine or activity a toast is shown instead.
                if (bPromptRetry && controller.isTtsInstalled()
                        && controller.activity != null) {
                    DialogBuilder builder = new DialogBuilder(controller.activity);
                    builder.setTitle(R.string.hite_humoral);
                    TextView tv = new TextView(controller.activity);
                    int padding = ReaderUtils.dpToPixels(15.0f);
                    tv.setPadding(padding, padding, padding, padding);
                    tv.setTextSize(18.0f);
                    tv.setTextColor(controller.activity.getResources().getColor(R.color.common_black));
                    tv.setText(R.string.xunfei_net_error);
                    tv.setBackgroundResource(R.color.white);
                    builder.setView(tv);
                    builder.setPositiveButton(R.string.read_local_label, new ReadModeDialogClickListener(SynthesizerPlayerAdapter.this));
                    builder.setNegativeButton(R.string.cancel, new DismissClickListener(SynthesizerPlayerAdapter.this));
                    builder.show();
                } else {
                    ToastUtil.show(error.getErrorDesc(), Gravity.CENTER);
                }
            }
        }

        // Reached after any error not answered by a retry dialog, after a state-0 end and after
        // the last page, so the last-page path calls stopListen twice.
        controller.stopListen(true, true);
        controller.onReadStop();
    }

    /**
     * First audio means loading is over: the wait indicators go, and the retry count is cleared so
     * later failures get a full set of retries.
     */
    public final void onPlayBegin() {
        // 开始播放回调。已开始播放
        controller.activity.hideWaiting();// 隐藏等待窗口

        if (controller.textDraw != null) {
            controller.textDraw.setWaiting(false);
        }

        if (controller.helper != null) {
            controller.helper.resetRetry();
        }
    }

    /**
     * Only mode 1 shows icon 2 when paused; in mode 0 the icon is left as it was.
     */
    public final void onPlayPaused() {
        if (AppSettings.getInstance().getListenMode() == 1)
            controller.setPlayIcon(2);
    }

    public final void onPlayResumed() {

    }
}
