package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.chapterdownload.DownloadResult;

/**
 * Plain holder for one share request: target, title, content, position and direction.
 */
public final class ShareInfo {
    private DownloadResult target = null;
    private String title = null;
    private String content = null;
    private boolean shared = false;
    private int position = 0;
    /**
     * 1 means up, -1 means down and 0 means neither; isUp and isDown both return false for 0.
     */
    private int direction = 0;
    private boolean loggedIn = false;

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setTarget(DownloadResult target) {
        this.target = target;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * True only after markUp, until markDown replaces it.
     */
    public final boolean isUp() {
        return direction == 1;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setShared(boolean shared) {
        this.shared = shared;
    }

    public final boolean isDown() {
        return direction == -1;
    }

    public final boolean isLoggedIn() {
        return loggedIn;
    }

    public final void markUp() {
        direction = 1;
    }

    public final void markDown() {
        direction = -1;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isShared() {
        return shared;
    }

    public final DownloadResult getTarget() {
        return target;
    }

    public final String getContent() {
        return content;
    }

    public final int getPosition() {
        return position;
    }
}
