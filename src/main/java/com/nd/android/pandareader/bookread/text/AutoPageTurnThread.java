/*
 * Runs automatic scrolling or page turning on a background thread. Each pass sleeps for the
 * configured interval, then moves the text view by one step, until chapterLoading is cleared or a
 * move fails. The scroll style comes from the settings, and read mode 1 forces style 3 for the
 * run. The system screen timeout is raised to its maximum while the thread runs. The finally block
 * clears autoScroll, finishes the helper and restores the saved timeout and style on every exit,
 * including the returns inside the loop.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.AutoScrollHelper;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareaderlib.util.LogUtils;

final class AutoPageTurnThread extends Thread {
    final TextViewerActivity activity;

    AutoPageTurnThread(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void run() {
        activity.textDraw.resetScroll();
        int lineHeight = (int)activity.textDraw.getLineHeight();
        // Outside read mode 1, a line height of -1 sends message 1 to the close handler. The
        // thread then ends without touching the settings or the timeout.
        if (activity.settings.getReadMode() != 1 && lineHeight == -1) {
            activity.closeHandler.sendEmptyMessage(1);
        } else {
            // Both values are read before the try so that the finally block can restore them.
            int savedPowerSetting = SavePower.getSystemTimeout(activity.getBaseContext());
            int savedScrollType = activity.settings.getAutoScrollType();
            try {
                int interval = activity.settings.getAutoScrollInterval();
                if (activity.settings.getReadMode() == 1)
                    activity.settings.setAutoScrollType(3);
                int scrollType = activity.settings.getAutoScrollType();
                // Starting with isPaused set makes the first pass of the loop load the interval
                // and step.
                activity.isPaused = true;
                SavePower.getModeSet();
                SavePower.setSystemTimeout(activity.getBaseContext(), SavePower.getMaxTimeout());
                int step = 1;
                boolean keepGoing = true;
                // Other code stops this loop by clearing chapterLoading. The flag is also checked
                // after each sleep slice, so a stop takes effect within about 100 ms.
                while (activity.chapterLoading) {
                    // settings changed: reload interval and step
                    if (activity.isPaused) {
                        interval = activity.settings.getAutoScrollInterval();
                        if (scrollType == 0) {
                            // computeScrollParams returns the pixel step in slot 0 and the sleep
                            // interval in slot 1. Other styles move by one unit per pass.
                            int steps[] = activity.computeScrollParams(interval);
                            interval = steps[1];
                            step = steps[0];
                        } else {
                            step = 1;
                        }
                        activity.isPaused = false;
                    }
                    // sleep in slices of 100 ms so that stopping is noticed quickly
                    int ticks = interval / 100;
                    for (int tick = 0; tick < ticks; tick++) {
                        sleep(100L);
                        if (activity.textDraw == null || !activity.chapterLoading)
                            return;
                    }
                    if (interval % 100 != 0)
                        sleep(interval % 100);
                    if (activity.textDraw == null || !activity.chapterLoading)
                        return;
                    activity.drawFinishHandler.sendEmptyMessage(0);
                    switch (scrollType) {
                        case 0:
                            keepGoing = activity.textDraw.scrollByDelta(step);
                            break;

                        case 1: {
                            // A line height of 0 keeps the previous step, and -1 closes the reader
                            // like the check before the loop.
                            int height = (int)activity.textDraw.getLineHeight();
                            if (height != 0)
                                step = height;
                            LogUtils.error(step);
                            if (step == -1) {
                                activity.closeHandler.sendEmptyMessage(1);
                                keepGoing = false;
                                break;
                            }
                            // One line is scrolled in three parts with short pauses. A step of 45
                            // moves 20, then 20, then the remaining 5. For a step of 9 the first
                            // part is raised to 5, the second is 4 and the rest is 0.
                            int firstPart = step * 20 / 45;
                            if (firstPart < 5)
                                firstPart = 5;
                            int rest = step - firstPart - step * 20 / 45;
                            if (!activity.textDraw.scrollContent((float)firstPart)) {
                                keepGoing = false;
                                break;
                            }
                            sleep(120L);
                            if (!activity.textDraw.scrollContent((float)(step * 20 / 45))) {
                                keepGoing = false;
                                break;
                            }
                            sleep(100L);
                            keepGoing = activity.textDraw.scrollByDelta(rest);
                            break;
                        }

                        case 2: // up-down mode: a page's scroll, as the keys turn it there
                        case 3:
                            keepGoing = activity.textDraw.prevPage(); // the page after (page-turn mode: slot 3)
                            sleep(100L);
                            break;

                        // An unknown style clears chapterLoading, so the loop ends at its next
                        // check.
                        default:
                            activity.chapterLoading = false;
                            break;
                    }
                    // A false result from any move ends the thread, and the finally block still
                    // runs.
                    if (!keepGoing)
                        return;
                }
                return;
            }
            catch (Exception exception) {
                // An InterruptedException from any sleep also lands here.
                LogUtils.error(exception);
            }
            finally {
                activity.autoScroll = false;
                AutoScrollHelper helper = activity.autoScrollHelper;
                if (helper != null)
                    helper.finish();
                // The saved timeout is put back only when isEnable is set.
                if (activity.isEnable) {
                    SavePower.getModeSet();
                    SavePower.setSystemTimeout(activity.getBaseContext(), savedPowerSetting);
                }
                if (activity.settings.getReadMode() == 1)
                    activity.settings.setAutoScrollType(savedScrollType);
            }
        }
    }
}
