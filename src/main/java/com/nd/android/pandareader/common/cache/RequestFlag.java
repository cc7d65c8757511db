/*
 * Tag passed back to listeners; a subclass's public fields enter cache file names.
 */
package com.nd.android.pandareader.common.cache;

public class RequestFlag {
    public RequestFlag(int flag) {
        this.flag = flag;
    }

    public int          flag;
}
