/*
 * Handler that reports a failed open on the thread whose looper it was created on. The message
 * code picks a long toast, then the waiting indicator is hidden and the activity is finished.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;

final class ParseFailHandler extends Handler {
	
	final ViewerActivity activity;

    ParseFailHandler(ViewerActivity activity) {
    	super();
    	this.activity = activity;
	}

    @Override
    public void handleMessage(Message msg) {
        // Codes -1, -2 and -3 select the unzip, EPUB and CHM failure texts; any other code shows
        // no toast but still reaches the hide and finish below, so every message closes the
        // viewer.
        switch (msg.what) {
            case -1: {
                Toast.makeText(activity, R.string.unzip_fail,
                    Toast.LENGTH_LONG).show();
                break;
            }
            case -2: {
                Toast.makeText(activity, R.string.epub_parser_fail,
                    Toast.LENGTH_LONG).show();
                break;
            }
            case -3: {
                Toast.makeText(activity, R.string.chm_parser_fail,
                    Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
        activity.hideWaiting();
        activity.finish();
    }
}
