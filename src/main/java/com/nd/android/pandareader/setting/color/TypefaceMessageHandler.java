/*
 * Runs the typeface screen's list and dialog steps on the handler's thread, keyed by message code,
 * by reading and writing the activity's fields. Background work such as the unpack thread reaches
 * the views only by posting these codes. Several cases chain further codes: 1100 and 1500 end by
 * hiding the waiting dialog through 1400, while 1200 and 1600 both start a load through 1000.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;

final class TypefaceMessageHandler extends Handler
{

    TypefaceMessageHandler(TypefaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what) {
        case 1000:
            (new LoadTypefacesThread(this)).start();
            break;
            
        case 1100:
            // Applies the latest list with the current row limit, then ends any refresh and hides
            // waiting through 1400.
            activity.adapter.setLimit(activity.loadedCount);
            activity.adapter.setItems(activity.entities);
            activity.adapter.notifyDataSetChanged();
            activity.pullRefreshListView.resetHeader();
            activity.refreshing = false;
            activity.handler.sendEmptyMessage(1400);
            break;
            
        case 1200:
            Object obj = message.obj;
            // Only a non-empty String in obj is shown as a toast; after that the cache is cleared
            // and a load is restarted in every case.
            if(obj != null && (obj instanceof String)) {
                String text = (String)obj;
                if(!TextUtils.isEmpty(text))
                    ToastUtil.show(text);
            }
            
            TypefaceManager.clearCache();
            TypefaceManager.loadTypefaces(10, false);
            activity.handler.sendEmptyMessage(1000);
            break;
            
        case 1300:
            activity.showWaiting(false, 1);
            break;
            
        case 1600:
            activity.handler.sendEmptyMessage(1000);
            break;
            
        case 1700:
            if(activity.adapter.isShowExtraItem()) {
                activity.adapter.setShowExtraItem(false);
                activity.pullRefreshListView.resetHeader();
                activity.pullRefreshListView.setPullToRefreshEnabled(false);
            }
            
            break;
        case 1800:
            if(activity.adapter.isShowExtraItem()) {
                activity.pullRefreshListView.resetHeader();
            }
            
            break;
            
        case 1500:
            activity.refreshing = false;
            activity.handler.sendEmptyMessage(1400);
            
            // Enables pull-to-refresh and shows the extra item, the reverse of case 1700.
            activity.pullRefreshListView.setPullToRefreshEnabled(true);
            activity.pullRefreshListView.resetHeader();
            activity.adapter.setShowExtraItem(true);
            activity.adapter.setItems(activity.entities);
            activity.adapter.notifyDataSetChanged();
            
            break;
        
            //hide waiting dialog
        case 1400:
            activity.hideWaiting();
            break;
            
        case 1900:
            // Detaching the scroll listener stops all further scroll paging.
            activity.listView.setOnScrollListener(null);
            break;
            
        default:
            break;
        }
    }

    final TypefaceActivity activity;
}
