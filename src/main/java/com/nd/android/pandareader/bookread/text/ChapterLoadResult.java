/*
 * Mutable carrier with no synchronisation, filled by setters on one thread and read by getters on
 * another, so every setter should run before it is passed on. A new object holds null strings,
 * false flags, and playbook and direction at 0.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.chapterdownload.DownloadResult;

/**
 * What a chapter load thread hands to MessageHandler: the download result, the chapter file
 * path, the step, the two auto-scroll flags, the playbook mode and the direction.
 */
public final class ChapterLoadResult {
    private DownloadResult downloadResult = null;
    private String filePath = null;
    /**
     * The step is stored as a string and never parsed here.
     */
    private String step = null;
    private boolean autoScroll = false;
    /**
     * Playbook mode as an int; no value is checked.
     */
    private int playbook = 0;
    /**
     * 1 means up, -1 means down and 0 means neither; isUp and isDown both return false for 0.
     */
    private int direction = 0;
    /**
     * Set only through setScrollFlag and read only through hasScrollFlag; it is separate from
     * autoScroll.
     */
    private boolean scrollFlag = false;

    public final void setPlaybook(int playbook) {
        this.playbook = playbook;
    }

    public final void setDownloadResult(DownloadResult downloadResult) {
        this.downloadResult = downloadResult;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setScrollFlag(boolean scrollFlag) {
        this.scrollFlag = scrollFlag;
    }

    /**
     * True only after markUp, until markDown replaces it.
     */
    public final boolean isUp() {
        return direction == 1;
    }

    public final void setStep(String step) {
        this.step = step;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * True only after markDown, until markUp replaces it; a new object is neither up nor down.
     */
    public final boolean isDown() {
        return direction == -1;
    }

    public final boolean hasScrollFlag() {
        return scrollFlag;
    }

    /**
     * No method sets direction back to 0, so once marked, an object stays either up or down.
     */
    public final void markUp() {
        direction = 1;
    }

    public final void markDown() {
        direction = -1;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final boolean isAutoScroll() {
        return autoScroll;
    }

    public final DownloadResult getDownloadResult() {
        return downloadResult;
    }

    public final String getStep() {
        return step;
    }

    public final int getPlaybook() {
        return playbook;
    }
}
