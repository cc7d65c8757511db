/*
 * Handles taps on the share menu and sends the activity's shareData to the target chosen by the
 * tapped view's id. Every tap first clears closeOnPause and shows the waiting indicator. Network
 * targets go ahead only when ShareMenuActivity.checkNetwork passes. QQ and the two WeChat targets
 * either pass the data to ShareActivity in text mode or share it directly. Email and SMS open
 * system apps, and the microblog targets call their share managers.
 */
package com.nd.android.pandareader.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.share.platform.SinaShareManager;
import com.nd.android.pandareader.share.platform.SohuShareManager;
import com.nd.android.pandareader.share.platform.TencentShare;
import com.nd.android.pandareader.share.platform.TencentShareManager;
import com.nd.android.pandareader.wxapi.WXShareHelper;
import com.nd.android.pandareader_ssj.R;

final class ShareMenuClickListener implements View.OnClickListener {
    ShareMenuClickListener(ShareMenuActivity shareMenuActivity) {
        activity = shareMenuActivity;
    }

    public final void onClick(View view) {
        // closeOnPause is cleared on every tap and set again only on the QQ direct-share path.
        activity.closeOnPause = false;
        activity.showWaiting();
        switch (view.getId()) {
            case R.id.share_to_qq:
                if (ShareMenuActivity.checkNetwork(activity)) {
                    // In text mode the source tag is stored on shareData, the data goes to
                    // ShareActivity as a serializable extra, and then this menu finishes.
                    if (activity.shareData.isTextMode()) {
                        activity.shareData.setSource("qq");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shareData", activity.shareData);
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Only this path sets closeOnPause back to true, and it does so before
                        // handing off to TencentShare.
                        activity.closeOnPause = true;
                        // On direct shares the source travels as a parameter appended to the
                        // target URL instead of through setSource.
                        ShareMenuActivity.appendTargetUrl(activity.shareData, "&source=qq");
                        TencentShare.shareToTencent(activity, activity.shareData);
                    }
                }
                break;

            case R.id.share_to_weixin:
                if (ShareMenuActivity.checkNetwork(activity))
                    if (activity.shareData.isTextMode()) {
                        activity.shareData.setSource("weixin");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shareData", activity.shareData);
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // The bitmap is loaded and the target URL tagged before WXShareHelper
                        // builds the item; the second shareItem argument is 0 here and 1 for the
                        // circle target.
                        ShareMenuActivity.loadShareBitmap(activity.shareData);
                        ShareMenuActivity.appendTargetUrl(activity.shareData, "&source=weixin");
                        final WXShareHelper instance = WXShareHelper.newInstance(activity);
                        instance.shareItem(activity.shareData, 0);
                    }
                break;

            case R.id.share_to_weixin_circle:
                if (ShareMenuActivity.checkNetwork(activity))
                    if (activity.shareData.isTextMode()) {
                        activity.shareData.setSource("weixinCircle");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shareData", activity.shareData);
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        ShareMenuActivity.loadShareBitmap(activity.shareData);
                        // The circle target appends the same weixin tag as the plain WeChat
                        // target; only the shareItem argument differs.
                        ShareMenuActivity.appendTargetUrl(activity.shareData, "&source=weixin");
                        final WXShareHelper instance = WXShareHelper.newInstance(activity);
                        instance.shareItem(activity.shareData, 1);
                    }
                break;
            case R.id.share_to_email:
                // Email and SMS skip the network check and finish the menu right after starting
                // the external app; the summary text is the message body.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                String recipients[] = new String[0];
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_TEXT, activity.shareData.getSummary());
                Intent.createChooser(emailIntent, activity.shareData.getSummary());
                activity.startActivity(emailIntent);
                activity.finish();
                break;

            case R.id.share_to_msg:
                // smsto: with no number opens the messaging app with only sms_body filled in.
                Uri uri = Uri.parse("smsto:");
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", activity.shareData.getSummary());
                activity.startActivity(smsIntent);
                activity.finish();
                break;

            // The three microblog targets pass the whole shareData to their managers and, unlike
            // the others, do not finish the menu here.
            case R.id.share_to_souhu:
                if (ShareMenuActivity.checkNetwork(activity)) {
                    SohuShareManager.shareToSohu(activity, activity.shareData);
                }
                break;

            case R.id.share_to_tengxun:
                if (ShareMenuActivity.checkNetwork(activity)) {
                    TencentShareManager.shareToTencent(activity, activity.shareData);
                }
                break;

            case R.id.share_to_sina:
                if (ShareMenuActivity.checkNetwork(activity)) {
                    SinaShareManager.shareToSina(activity, activity.shareData);
                }
                break;

        }
    }

    private final ShareMenuActivity activity;
}
