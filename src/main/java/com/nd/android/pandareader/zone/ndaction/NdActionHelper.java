/*
 * Turns in-app link URLs and user operations into NdAction executions. Most entry points parse a
 * URL into an NdActionLink, attach extra parameters, create the matching NdAction, bind it to an
 * Activity and run it. Instance entry points go through dispatchNdAction, which uses the static
 * currentAction and timer to drop a repeat of the same request within two seconds. That state is
 * static, so suppression spans every helper instance, and ClearTimerTask clears it from the
 * timer's thread. URLs that do not parse are tried as about:blank commands and then passed to a
 * caller's UrlFallback, while login and recharge open activities for results.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.alipay.AlipayPayment;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataConst;

import java.util.Timer;

/**
 * Instances come only from create and each holds one Activity; the duplicate-suppression fields
 * are static and shared by all of them.
 */
public final class NdActionHelper

{

    /**
     * Last request run through dispatchNdAction. It is package-visible so ClearTimerTask can null
     * it, and it is compared by equals and by type to spot repeats.
     */
    static NdActionLink currentAction;

    private static boolean enabled = true;

    /**
     * Non-null only during the two-second window after a dispatch; every dispatch replaces it and
     * cancelTimer nulls it.
     */
    private static Timer timer;

    /**
     * Activity that dispatched actions, the SMS action and the login and recharge screens are
     * bound to; backtoclient finishes it.
     */
    private Activity activity;

    private int pendingCount = 0;

    private NdActionHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the download action's result for the request. Any Throwable, including the exception
     * raised when no action is returned for the name, is logged and gives -1.
     */
    public static int startDownload(Activity context, NdActionLink request)
    {
        try
        {
            return NdAction.setting(context, "download").execute(request);
        }
        catch (Throwable t)
        {
            LogUtils.error(t);
        }

        return -1;
    }

    public static NdActionHelper create(Activity activity)
    {
        return new NdActionHelper(activity);
    }

    /**
     * 从URL中提取参数值。
     */
    public static String extractParam(String url, String param)
    {
        // Empty url or param, or no match, yields an empty string rather than null.
        if (TextUtils.isEmpty(param) || TextUtils.isEmpty(url))
        {
            return "";
        }

        // Matching uses a lowercased copy while the value is cut from the original url, so param
        // must already be lowercase and the value keeps its case.
        String u = url.toLowerCase();
        int start = u.indexOf(param);
        if (start >= 0)
        {
            // The value ends at the next '&' or runs to the end; e.g.
            // "about:blank?do=smssend&spno=123&text=Hi" gives "123" for "&spno=" and "Hi" for
            // "&text=".
            int end = u.indexOf("&", start + param.length());
            if (end < 0 || end <= start)
            {
                return url.substring(start + param.length()).trim();
            }
            else
            {
                return url.substring(start + param.length(), end).trim();
            }
        }

        return "";
    }

    public static void startDownloadAction(Activity context, DownloadData downloadData)
    {
        // A null DownloadData is rejected up front with an explicit NullPointerException.
        if (downloadData == null)
        {
            throw new NullPointerException("DownloadData is null");
        }
        String url = downloadData.getUrl();
        String mimeType = downloadData.getMimeType();
        int read_type = downloadData.getRetryCount();
        String title = downloadData.getCookie();
        int speedLimit = downloadData.getSpeedLimit();

        // The download action is created directly and bound to the activity before the request
        // built from the values read above is executed.
        NdAction action = new DownloadNdAction();
        action.setting(context);
        NdActionLink ndReq = DownloadNdAction.buildRequest(url, mimeType, read_type, title, speedLimit);

        action.execute(ndReq);
    }

    /**
     * 更改好友头像（特例）
     */
    public static boolean updateAvatar(Activity context, String url, String avatarUrl)
    {
        boolean flag = false;

        // Returns true as soon as the link parses and the ReaduserMessageNdAction starts, not
        // whether it succeeds; an unparsable url returns false and runs nothing.
        NdActionLink req = NdActionLink.setting(url);

        if (req != null)
        {
            req.putParam("avatar_url", avatarUrl);

            // 添加头像，执行 readuser_msg （特例）
            NdAction action = new ReaduserMessageNdAction();
            action.setting(context);
            action.execute(req);
            flag = true;
        }

        return flag;
    }

    public static boolean doUserAction(Activity context, String url, String doValue,
            NdActionCallback recallBack)
    {
        boolean flag = false;

        // The result only reports whether url parsed into a link; the action's own outcome reaches
        // recallBack instead.
        NdActionLink req = NdActionLink.setting(url);

        if (req != null)
        {
            // readuserdo_type: 收藏，鲜花，鸡蛋
            String type = req.getParam("readuserdo_type");
            // An absent type skips the extra parameter but the action still runs; a non-numeric
            // type makes Integer.parseInt throw NumberFormatException out of this method.
            if (!TextUtils.isEmpty(type))
            {
                if (NdDataConst.FrameUserDoType.FAVORITE.value == Integer.parseInt(type)
                        || NdDataConst.FrameUserDoType.FLOWER.value == Integer.parseInt(type)
                        || NdDataConst.FrameUserDoType.EGG.value == Integer.parseInt(type))
                {
                    // doValue--state_type 收藏，鲜花，鸡蛋
                    req.putParam("state_type", doValue);
                }
                else if (NdDataConst.FrameUserDoType.REVERT_COMMENT.value == Integer.parseInt(type)
                        || NdDataConst.FrameUserDoType.REVERT_REVERT.value == Integer
                                .parseInt(type))
                {
                    // doValue--nick_name 评论、回复 的昵称
                    req.putParam("nick_name", doValue);
                }
                else if (NdDataConst.FrameUserDoType.TICKET.value == Integer.parseInt(type)
                        || NdDataConst.FrameUserDoType.HASTEN.value == Integer.parseInt(type))
                {
                    // doValue--res_type 推荐票、催更新
                    req.putParam("res_type", doValue);
                }
                else if (NdDataConst.FrameUserDoType.FEEDBACK.value == Integer.parseInt(type))
                {
                    // Feedback text travels under the key "conent", the same key the SMS branch of
                    // handleAboutBlank uses.
                    req.putParam("conent", doValue);
                }
                else if (NdDataConst.FrameUserDoType.AUTO_PAY.value == Integer.parseInt(type))
                {
                    req.putParam("auto_action_url", doValue);
                }
            }

            // Types matching none of the branches get no doValue parameter; the action is bound to
            // the activity and given the callback before it executes.
            NdAction action = new ReaduserdoNdAction();
            action.setting(context);
            ((ReaduserdoNdAction) action).setListener(recallBack);
            action.execute(req);
            flag = true;
        }

        return flag;
    }

    /**
     * 两秒内重复的同一请求不再执行，reload 请求除外
     */
    private boolean dispatchNdAction(WebView webView, NdActionLink ndReq, ActionHandler handler,
            boolean jsActionCallBack)
    {
        boolean flag = true;
        // The request runs when it is a reload, when no window is open, or when it differs from
        // currentAction by equals or type. Because && binds tighter than ||, the null checks guard
        // only the reload test.
        if (ndReq != null && ndReq.getAction() != null && ndReq.getAction().equals("reload")
                || timer == null || currentAction == null || !currentAction.equals(ndReq)
                || currentAction.getType() != ndReq.getType())
        {
            // The new request becomes the one compared against, and the old window is cancelled
            // before a fresh two-second timer starts, so each dispatch restarts the window.
            currentAction = ndReq;

            cancelTimer();
            timer = new Timer();

            ClearTimerTask clearTimerTask = new ClearTimerTask(NdActionHelper.this);
            timer.schedule(clearTimerTask, 2000);

            try
            {
                // Success needs an action for the link's action name whose setting call returns 0;
                // a missing action, a non-zero result or any Throwable yields false.
                NdAction action = NdAction.setting(activity, ndReq.getAction());
                if (action != null && action.setting(webView, ndReq, handler, jsActionCallBack) == 0)
                {
                    return true;
                }
                flag = false;
            }
            catch (Throwable t)
            {
                LogUtils.error(t);
                flag = false;
            }
        }

        // A repeat inside the window skips the block and still returns true, so callers treat it
        // as handled and handleUrl does not fall back.
        return flag;
    }

    private boolean dispatchAction(NdActionLink req)
    {
        // Dispatches with no WebView, handler or JS callback, still subject to the two-second
        // repeat check.
        return dispatchNdAction(null, req, null, false);
    }

    /**
     * 收藏栏目
     */
    public final boolean favoriteTopic(FavoriteItem favorite)
    {
        // A null favorite throws here. Item type 0 marks a topic, against 1 in favoriteBookmark
        // and 2 in favoriteNote.
        String url = favorite.getUrl();
        LogUtils.debug(url);
        boolean flag = false;

        NdActionLink req = NdActionLink.setting(url);
        if (req != null)
        {
            req.setting(favorite);
            req.setItemType(0);
            flag = dispatchAction(req);
        }

        return flag;
    }

    /**
     * 收藏标签
     */
    public final boolean favoriteBookmark(BookMark favorite)
    {
        String url = favorite.getUrl();
        LogUtils.debug(url);
        boolean flag = false;

        NdActionLink req = NdActionLink.setting(url);
        if (req != null)
        {
            req.setting(favorite);
            req.setItemType(1);

            // The result is false when the url does not parse, when the dispatch fails, and true
            // for a suppressed repeat.
            flag = dispatchAction(req);
        }

        return flag;
    }

    /**
     * 分享笔记
     */
    public final boolean favoriteNote(BookNoteItem note)
    {
        String url = note.getUrl();
        LogUtils.debug(url);
        boolean flag = false;

        NdActionLink req = NdActionLink.setting(url);
        if (req != null)
        {
            req.setting(note);
            // Item type 2 tells notes apart from topics and bookmarks on the same dispatch path.
            req.setItemType(2);

            flag = dispatchAction(req);
        }

        return flag;
    }

    private boolean handleAboutBlank(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            String about = "about:blank?do";
            // Only lowercased, trimmed URLs beginning with about:blank?do count. smssend is tested
            // before backtoclient, so a URL with both sends the SMS.
            String target = url.toLowerCase().trim();
            if (target.startsWith(about))
            {
                // 短信发送
                if (target.contains("smssend"))
                {
                    target.substring(target.indexOf("?") + 1);

                    Activity context = activity;
                    // Phone number and text are read from the original url and URL-decoded, then
                    // sent as a paysmssend request bound to the activity.
                    String spno = extractParam(url, "&spno=");
                    String text = extractParam(url, "&text=");

                    spno = UrlUtils.decode(spno);
                    text = UrlUtils.decode(text);

                    NdActionLink req = new NdActionLink(null);
                    req.setAction("paysmssend");
                    req.putParam("phone", spno);
                    req.putParam("conent", text);

                    NdAction action = new PaySmsSendNdAction();
                    action.setting(context);
                    action.execute(req);
                    return true;
                }

                // 在zone中返回到client
                if (target.contains("backtoclient"))
                {
                    // Finishing the activity counts as handled, so no fallback follows.
                    activity.finish();
                    return true;
                }
            }
        }

        // Anything else returns false, letting handleUrl try its fallback.
        return false;
    }

    /**
     * 读取资源
     */
    public static boolean readByte(String url, ActionCallback callback)
    {
        boolean flag = false;

        // The action runs without being bound to an activity. The return value only says whether
        // url parsed, and results go to callback.
        NdActionLink req = NdActionLink.setting(url);

        if (req != null)
        {
            NdAction action = new ReadBtyeNdAction();
            ((ReadBtyeNdAction) action).setListener(callback);
            action.execute(req);
            flag = true;
        }

        return flag;
    }

    public static boolean readAjax(NdActionLink ajaxUrl, ActionFilter filter)
    {
        boolean flag = false;

        // Takes an already built link; only null is rejected, and filter receives the results.
        if (ajaxUrl != null)
        {
            NdAction action = new ReadAjaxNdAction();
            ((ReadAjaxNdAction) action).setListener(filter);
            action.execute(ajaxUrl);
            flag = true;
        }

        return flag;
    }

    public static boolean readComment(String url, ActionChecker checker)
    {
        boolean flag = false;

        // As with readByte, true only means the link parsed and the action started; checker
        // receives the outcome.
        NdActionLink req = NdActionLink.setting(url);

        if (req != null)
        {
            NdAction action = new ReadCommentNdAction();
            ((ReadCommentNdAction) action).setListener(checker);
            action.execute(req);
            flag = true;
        }

        return flag;
    }

    public static boolean searchBook(String url, SearchCallback callback)
    {
        boolean flag = false;

        // True only means the link parsed and the search started; results reach callback.
        NdActionLink req = NdActionLink.setting(url);

        if (req != null)
        {
            NdAction action = new SearchBookNdAction();
            ((SearchBookNdAction) action).setKeywordListener(callback);
            action.execute(req);
            flag = true;
        }

        return flag;
    }

    /**
     * 打开收藏夹
     */
    public static int openFavorite(Activity context)
    {
        try
        {
            // A link with no source URL that carries just the favorite action name; any failure is
            // logged and returns -1.
            NdActionLink action2 = new NdActionLink(null);
            action2.setAction("favorite");

            return NdAction.setting(context, "favorite").execute(action2);
        }
        catch (Throwable t)
        {
            LogUtils.error(t);
        }

        return -1;
    }

    /**
     * 构建支付平台充值URL
     */
    public static String buildRechargeUrl()
    {
        String userName = "";

        // Without a login the user name stays empty. It is lowercased so that the URL parameter
        // and the signed string match.
        if (SessionManager.isLoggedIn())
        {
            userName = SessionManager.getUserInfo().getUserName().toLowerCase();
        }

        // Common parameters are added to the base address first, then the Alipay package version,
        // the identity fields and the signature.
        String targetUrl = UrlUtils.appendUrlParams("http://pay.example/StoreMobile/mpay/pay.html?");
        StringBuffer ndRechargeUrl = new StringBuffer(targetUrl);

        ndRechargeUrl.append("&p9ver=").append(
                ReaderUtils.getPackageVersion(AlipayPayment.alipayPackage));

        // 用户名
        ndRechargeUrl.append("&UserName=").append(userName);

        // 游戏编号
        String gameId = "150";
        ndRechargeUrl.append("&GameClassID=").append(gameId);

        // 服务器编号
        String serverId = "1";
        ndRechargeUrl.append("&ServerId=").append(serverId);

        // 签名:用户名+游戏编号+服务器编号+安全码
        String securityAuth = "PAY_SECURITY_KEY_PLACEHOLDER";
        // The signature is the MD5 of user name, game number, server number and security code
        // concatenated in that order; e.g. an empty name signs "1501" followed by the code.
        String signStr = ReaderUtils.md5(userName + gameId + serverId
                + securityAuth);
        ndRechargeUrl.append("&SignByUserName=").append(signStr);

        // 支付版本
        ndRechargeUrl.append("&payver=1");

        LogUtils.debug("$$  ndRechargeAliPayUrl: " + ndRechargeUrl.toString());

        return ndRechargeUrl.toString();
    }

    /**
     * 充值熊猫币
     */
    public final void goToRecharge()
    {
        // With no session id, the login screen is started with request code 10 and the method
        // returns without recharging.
        String sId = SessionManager.getSessionId();
        boolean hasSId = !TextUtils.isEmpty(sId);
        if (!hasSId)
        {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivityForResult(intent, 10);
            return;
        }

        // User grade is opened before the recharge page is launched with the callback flag and the
        // built URL under request code 6010.
        RechargePandaCoinNdAction.openUserGrade();

        Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
        intent.putExtra("CODE_ON_CALLBACK", true);// 需要支付结果个回调
        intent.putExtra("code_visit_url", buildRechargeUrl());
        activity.startActivityForResult(intent, 6010);
    }

    /**
     * 处理url，未处理且有view时交给urlFallback
     */
    public final boolean handleUrl(WebView view, String url, UrlFallback urlFallback,
            ActionHandler handler, boolean jsActionCallBack)
    {
        LogUtils.debug(url);
        boolean flag = false;
        // 内部url
        NdActionLink req = NdActionLink.setting(url);
        // A parsable link goes through the repeat-suppressing dispatch; other URLs are tried as
        // about:blank commands.
        if (req != null)
        {
            flag = dispatchNdAction(view, req, handler, jsActionCallBack);
        }
        else
        {
            flag = handleAboutBlank(url);
        }

        // Fallback runs only when neither path handled the url and both a WebView and a fallback
        // are given, so handleUrlFlag never falls back.
        if (!flag && view != null && urlFallback != null)
        {
            flag = urlFallback.onFallback(url);
        }

        return flag;
    }

    public final boolean handleUrlFlag(String url, boolean jsActionCallBack)
    {
        // With no view, handler or fallback, only internal links and about:blank commands are
        // handled.
        return handleUrl(null, url, null, null, jsActionCallBack);
    }

    public final boolean handleUrlWithType(String url, int type)
    {
        LogUtils.debug(url);
        boolean flag = false;

        // 内部url
        NdActionLink req = NdActionLink.setting(url);
        if (req != null)
        {
            // The type is set before dispatch and is part of the repeat check, so the same link
            // with another type is not suppressed; there is no fallback here.
            req.setType(type);
            flag = dispatchNdAction(null, req, null, false);
        }
        else
        {
            flag = handleAboutBlank(url);
        }

        return flag;
    }

    public static void cancelTimer()
    {
        // Does nothing when no timer exists. Nulling timer makes the next dispatch run even for a
        // repeated request.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 是否满足登录条件，如果没登录则启动登录。
     */
    public static boolean checkLogin(Activity context)
    {
        String sId = SessionManager.getSessionId();
        boolean hasSId = !TextUtils.isEmpty(sId);
        // With no session id, the login screen is started with request code 59768 and false tells
        // the caller not to proceed.
        if (!hasSId)
        {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivityForResult(intent, 59768);

            return false;
        }

        return true;
    }

    /**
     * 分享页面
     */
    public static int share(Activity context)
    {
        try
        {
            // The share request carries flag "1"; any Throwable is logged and gives -1 instead of
            // the action's result.
            NdActionLink ndAction2 = new NdActionLink(null);
            ndAction2.setAction("share");
            ndAction2.setFlag("1");

            return NdAction.setting(context, "share").execute(ndAction2);
        }
        catch (Throwable t)
        {
            LogUtils.error(t);
        }

        return -1;
    }
}
