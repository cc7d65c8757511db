/*
 * Fetches a short text reply from the action's URL with an HTTP GET and acts on it. A reply
 * starting with "msg" carries a message and, after "$$", an optional follow-up action; a reply
 * starting with "action" is a follow-up action alone. A non-empty message goes out as message 4501
 * to a DynamicMessageHandler on the activity's main looper; otherwise the follow-up action is
 * parsed and run at once.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public class DynamicNdAction extends NdAction {
	private static final int MSG_PREFIX_LENGTH = "msg:".length();
	private static final int ACTION_SEPARATOR_LENGTH = "$$".length();
	private Handler handler = new DynamicMessageHandler(this,getActivity().getMainLooper());
	/**
	 * message and action stay set on the object between calls to execute.
	 */
	String message = null;
	private String action = null;
	WebView webView;

	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		super.execute(webView, action, actionHandler);
		this.webView = webView;
		DownloadClient downloadClient =  DownloadClient.create(HttpMethod.get);
		String s = downloadClient.readString(action.getUrl(),-1);
		if(!TextUtils.isEmpty(s)){
			if(s.startsWith("msg")){

				int i = s.indexOf("$$");
				if (i < 0) {
					// Without "$$", the message is everything after the first four characters, so
					// "msg:Saved" gives "Saved".
					message = s.substring(MSG_PREFIX_LENGTH);
				} else {
					// "msg:Saved$$action:x" gives the message "Saved" and the action "action:x". A
					// "$$" inside the first four characters only shows an error toast.
					if (i >= MSG_PREFIX_LENGTH) {
						message = s.substring(MSG_PREFIX_LENGTH, i);
						this.action = s.substring(i + ACTION_SEPARATOR_LENGTH);
					} else {
						ToastUtil.show(R.string.msg_error);
					}
				}
				
			}else if(s.startsWith("action")){
				this.action = s;
			}
			
			if(!TextUtils.isEmpty(message)){
				handler.sendEmptyMessage(4501);
			}else{
				handleAction(webView);
			}
			return 0;
		}
		// An empty or missing reply returns -1; every other reply returns 0, even when no action
		// follows.
		return -1;
	}
	
	private void handleAction(WebView webView) {
		try {
			NdActionLink action = NdActionLink.parse(this.action, "action:");
			if (action == null) {
				return;
			}
			
			NdAction nextAction = NdAction.create(getActivity(),action.getActionType());
			if (nextAction != null) {
				nextAction.setActivity(getActivity());
				nextAction.performAction(webView, action,null,false);
			}
		} catch (Throwable tr) {
			LogUtils.error(tr);
		}
	}

	@Override
	public final String getActionName() {
		return "__dynamic";
	}

}
