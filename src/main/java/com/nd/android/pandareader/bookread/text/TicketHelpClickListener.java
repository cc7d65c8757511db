/*
 * Opens the ticket help page in ShowInfoBrowserActivity, taking the address from the second
 * '|'-separated part of ticketHelpUrl.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

final class TicketHelpClickListener implements View.OnClickListener {
    TicketHelpClickListener(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
    public void onClick(View v) {
    	if (TextUtils.isEmpty(activity_.ticketInfo.ticketHelpUrl)) {
    		return;
    	}
    	// The pipe is escaped because split takes a regex. For example, "help|page" gives
    	// ["help","page"] and opens "page"; a value with no '|' gives one element and nothing
    	// opens.
    	String[] ss = activity_.ticketInfo.ticketHelpUrl.split("\\|");
    	if (ss == null || ss.length <= 1){
    		return;
    	}
    	String url = ss[1];
		Intent intent = new Intent(activity_, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", UrlUtils.buildVisitUrl(activity_, url));
		activity_.startActivity(intent);
    }
    
    final TicketActivity activity_;
}
