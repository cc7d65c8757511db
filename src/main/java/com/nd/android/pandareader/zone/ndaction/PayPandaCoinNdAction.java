/*
 * Handles the "paypandacoin" action by building a SimplePaymentEntity from the link's parameters
 * and starting a PayPandaCoinCallback with it, on both the view and no-view paths. The static
 * refreshAfterPayment refreshes the current style or sidebar screen and marks chosen ActivityStack
 * entries for refresh. When the screen cannot be refreshed, it reloads the WebView instead.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.payment.SimplePaymentEntity;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.StyleActivity;

public class PayPandaCoinNdAction extends NdAction {

	/**发起支付流程
	 */
	private void payWithPandaCoin(WebView webView, NdActionLink ndAction) {
		// The parameters map onto the entity crosswise: book_itemid becomes the directory,
		// book_price the description and book_id the title.
		String itemId = ndAction.getParam("book_itemid");
		String fileName = ndAction.getParam("book_name");
		String length = ndAction.getParam("book_price");
		String url = ndAction.getParam("book_pay_url");
		String title = ndAction.getParam("book_id");
		SimplePaymentEntity payment = new SimplePaymentEntity();
		payment.setDirectory(itemId);
		payment.setDescription(length);
		payment.setFileName(fileName);
		payment.setUrl(url);
		payment.setVersion(8);
		payment.setTitle(title);
		
		PayPandaCoinCallback call = new PayPandaCoinCallback(this,getActivity(),payment,webView);
		call.startPayment(); 
	}

	/**
	 * 刷新当前界面及其下层界面；当前界面无法刷新时重新加载网页
	 */
	static void refreshAfterPayment(PayPandaCoinNdAction action, WebView webView) {
		Activity activity = action.getActivity();
		boolean refreshed;
		// Only a BaseStyleActivity can be refreshed here; any other activity, or none, leaves
		// refreshed false.
		if (activity != null && activity instanceof BaseStyleActivity) {
			// A StyleActivity refreshes itself. It also marks stack position 1 when that entry is
			// a BaseStyleActivity but not a SidebarActivity.
			if (activity instanceof StyleActivity) {
				((StyleActivity) activity).refreshData(true, true);
				ActivityStack.getInstance();
				BaseActivity previous = ActivityStack.getActivityAt(1);
				if (previous != null && previous instanceof BaseStyleActivity
						&& !(previous instanceof SidebarActivity)) {
					((BaseStyleActivity) previous).markNeedRefresh(true, true);
				}
				refreshed = true;
			} else if (!(activity instanceof SidebarActivity)) {
				refreshed = false;
			} else {
				((SidebarActivity) activity).refreshData(true, true);
				// A SidebarActivity refreshes itself and marks stack position 2 only if it is a
				// StyleActivity. Only then is position 3 marked, and only when it is a
				// BaseStyleActivity.
				ActivityStack.getInstance();
				BaseActivity previous = ActivityStack.getActivityAt(2);
				if (previous != null && previous instanceof StyleActivity) {
					((StyleActivity) previous).markNeedRefresh(true, true);
					ActivityStack.getInstance();
					BaseActivity earlier = ActivityStack.getActivityAt(3);
					if (earlier != null && earlier instanceof BaseStyleActivity) {
						((BaseStyleActivity) earlier).markNeedRefresh(true, true);
					}
				}
				refreshed = true;
			}
		} else {
			refreshed = false;
		}
		// The reload is the fallback for every case that left refreshed false, and it is skipped
		// when the WebView is null.
		if (!refreshed && webView != null) {
			webView.reload();
		}
	}

	@Override
	protected final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
		super.handleAction(webView, ndAction, handler);
		payWithPandaCoin(webView,ndAction);
		return 0;
	}

	@Override
	protected final int handleActionNoView(NdActionLink ndAction, ActionHandler handler, boolean newThread) {
		// After the base no-view step, the same payment starts with a null WebView.
		super.handleActionNoView(ndAction, handler, newThread);
		payWithPandaCoin(null,ndAction);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "paypandacoin";
	}

}
