/*
 * Handles readuserdo links, whose numeric readuserdo_type picks a user action on a book.
 * handleAction validates that type and asks for login for every type except CHAPTER. It then maps
 * the enum through the cached table from buildFrameTypeOrdinals to a fixed code and switches on
 * it. Some codes post a request through sendRequest or a multipart feedback post; some start a
 * screen for a result and register a callback in ResultCallbackManager; CHAPTER and BATCH open the
 * chapter list through openChapter. updateBookState is a static helper that turns a request's
 * result and query into a BookStateManager update.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.CommentActivity;
import com.nd.android.pandareader.bookread.text.HastenActivity;
import com.nd.android.pandareader.bookread.text.ReWardActivity;
import com.nd.android.pandareader.bookread.text.ReplyCommentActivity;
import com.nd.android.pandareader.bookread.text.TicketActivity;
import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.favorite.FavoriteDbAdapter;
import com.nd.android.pandareader.backup.FormPart;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareader.zone.state.BookStateManager;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdActionData;
import com.nd.netprotocol.NdDataConst;

import java.net.URLDecoder;

public class ReaduserdoNdAction extends NdAction {
    /**
     * Assigned only through setListener; it is package-visible, so code in this package that holds
     * the action, such as the callbacks built with this, can reach it.
     */
    NdActionCallback       listener;
    /**
     * Lazily filled table mapping each FrameUserDoType ordinal to the fixed case code used by the
     * switch in handleAction; it stays null until buildFrameTypeOrdinals first runs.
     */
    private static int[]   frameTypeOrdinals;

    /**
     * Opens the chapter list for the book named by the link's bookid, siteid, name and
     * readuserdo_url, starting at the chapter index saved in favorites, or 0 if there is none.
     * flag picks the activity and is also passed as show_Content_Menu: BATCH calls with true,
     * CHAPTER with false.
     */
    private void openChapter(final NdActionLink action, final boolean flag) {
        try {
            String readuser_url = action.getParam("readuserdo_url");
            Class clazz = flag ? TROChapterActivity.class : ROChapterActivity.class;
            Intent intent = new Intent(getActivity(), clazz);
            int chapterlocal = getFavoriteChapterIndex(action.getParam("bookid"));
            getActivity();
            // NovelZone supplies the catalog URL and book name put in the bundle below, so it must
            // be created before them; its position is set to the saved chapter.
            NovelZone novelZone =
                NovelZone.create(action.getParam("bookid"),
                    readuser_url, action.getParam("siteid"), action.getParam("name"));
            novelZone.setPosition(chapterlocal);
            Bundle bundle = new Bundle();
            bundle.putInt("chapterIndex", chapterlocal);
            bundle.putString("siteid", action.getParam("siteid"));
            bundle.putString("bookid", action.getParam("bookid"));
            bundle.putString("chaptersurl", novelZone.getCatalogUrl());
            bundle.putString("bookname", novelZone.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "readuserdo");
            // the action's link: the readuserdo action turned into a readonline one, its last argument dropped
            String url = action.toString();
            if (url.indexOf("readuserdo") != -1) {
                url = url.replaceFirst("readuserdo", "readonline");
                // Example: a link string such as x:readuserdo(a,b,c) becomes x:readonline(a,b,c).
                // Everything from the last comma is then cut and a closing parenthesis added,
                // giving x:readonline(a,b). Without a comma, only the name is replaced.
                int point = url.lastIndexOf(',');
                if (point != -1) {
                    url = url.substring(0, point) + ")";
                }
            }
            bundle.putString("key_primeval_url", url);

            intent.putExtras(bundle);
            // The book id is passed again as markBookId, and chapterIndex is put a second time
            // under the same key with the same value; is_read_online is always true here.
            intent.putExtra("markBookId", action.getParam("bookid"));
            intent.putExtra("chapterIndex", chapterlocal);
            intent.putExtra("is_read_online", true);
            intent.putExtra("show_Content_Menu", flag);
            getActivity().startActivity(intent);
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Applies a request's result to BookStateManager only when data is non-null and its
     * resultState is 10000; otherwise it does nothing. The book id and resource type come from the
     * query, and state 1 is stored when isActionNewStatus is set, 0 otherwise. With an empty query
     * a fresh Book is used, so its default id and type are passed.
     */
    static void updateBookState(NdActionData data, String query) {
        if (data != null && data.resultState == 10000) {
            Book book = new Book();
            if (!TextUtils.isEmpty(query)) {
                LogUtils.info("split" + query);
                // Keys are matched case-insensitively, and the offsets 3 and 8 are the lengths of
                // id= and restype=. Example: id=ab%20c&ResType=5 gives book id "ab c" and resType
                // 5. A repeated key keeps its last value, and a non-numeric restype throws
                // NumberFormatException out of this method.
                String[] parts = query.split("&");
                int length = parts.length;
                for (int i = 0; i < length; i++) {
                    if (parts[i].toLowerCase().startsWith("id=")) {
                        book.setBookId(URLDecoder.decode(parts[i].substring(3)));
                    } else if (parts[i].toLowerCase().startsWith("restype=")) {
                        book.setResType(Integer.valueOf(parts[i].substring(8)).intValue());
                    }
                }
                book.setParams(query);
            }
            if (data.isActionNewStatus) {
                BookStateManager.getInstance().updateState(book.getBookId(), book.getResType(), 1);
            } else {
                BookStateManager.getInstance().updateState(book.getBookId(), book.getResType(), 0);
            }
        }
    }

    /**
     * Submits url, after UrlUtils.buildUrl, to an NdDataLoader as an ACT request expecting
     * NdActionData. The result goes to a UserDoRequestCallback holding this action, the type and
     * the url as passed in, not the built one.
     */
    private void sendRequest(final NdDataConst.FrameUserDoType frameUserDoType, String url) {
        NdDataLoader dataLoader = new NdDataLoader();
        dataLoader.submitTask(RequestType.ACT,
            7001, UrlUtils.buildUrl(url), NdActionData.class, null, null,
            new UserDoRequestCallback(this, frameUserDoType, url), true);
    }

    @Override
    public final String getActionName() {
        return "readuserdo";
    }

    /**
     * Returns the int in column 9 of the first favorites row for bookID. It returns 0 when there
     * is no row, the cursor is null or anything throws, and it closes the cursor and adapter in
     * every case.
     */
    private static int getFavoriteChapterIndex(String bookID) {
        Cursor cursor = null;
        FavoriteDbAdapter favoriteDbAdapter = null;
        int result = 0;
        try {
            favoriteDbAdapter = new FavoriteDbAdapter();
            favoriteDbAdapter.open();
            cursor = favoriteDbAdapter.queryByBookId(bookID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(9);
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
        }
        finally {
            if (cursor != null) cursor.close();
            if (favoriteDbAdapter != null) favoriteDbAdapter.close();
        }
        return result;
    }

    /**
     * Returns -1 when readuserdo_type is missing, empty or not an integer, and 0 in every other
     * case, including when login is refused or the type has no case. readuserdo_url serves as the
     * request or screen URL for most types.
     */
    @Override
    public final int handleAction(WebView webView, NdActionLink action, ActionHandler actionHandler) {
        super.handleAction(webView, action, actionHandler);
        Activity activity = getActivity();
        String paramStr = action.getParam("readuserdo_type");
        NdDataConst.FrameUserDoType type = NdDataConst.FrameUserDoType.toFrameUserDoType(paramStr);
        if (TextUtils.isEmpty(paramStr)) return -1;
        // Integer.valueOf only checks that the type is numeric; the parsed value is discarded, and
        // a failure is logged at debug level and returns -1. Example: "5" passes, while "abc"
        // returns -1.
        try {
            Integer.valueOf(paramStr);
        }
        catch (Exception e) {
            LogUtils.debug(e);
            return -1;
        }
        // Only CHAPTER skips the login check; BATCH and every other type return 0 without acting
        // when NdActionHelper.checkLogin reports false.
        boolean isCHAPTER = type == NdDataConst.FrameUserDoType.CHAPTER ? true : false;
        if (!isCHAPTER && !NdActionHelper.checkLogin(activity)) return 0;
        String url = action.getParam("readuserdo_url");
        String stateStr = action.getParam("state_type");
        // The switch uses the code from buildFrameTypeOrdinals, not the ordinal itself, so each
        // case number must match the value set for that constant there. NONE, NOTE, SNOOTY and
        // HERO have no case, and any slot left at 0 falls to default, so those types do nothing.
        switch (buildFrameTypeOrdinals()[type.ordinal()]) {
            // Screen-launching cases start the activity for a result, with request code 666 here
            // and 555 for the others, and then register a callback object under a fixed key in
            // ResultCallbackManager.
            case 5: { // COMMENT = 0x5
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                activity.startActivityForResult(intent, 666);
                ResultCallbackManager.getInstance().register("comment_callback",
                    new CommentResultCallback(this));
                break;
            }
            // FAVORITE adds only stateType. Example: url ...?a=1 with state_type 2 becomes
            // ...?a=1&stateType=2.
            case 2: // FAVORITE = 0x2
                url += "&stateType=" + stateStr;
                sendRequest(type, url);
                break;
            // FLOWER, EGG and COMMEND add stateType and also imei, which is the device id from
            // NdbBookReader.
            case 3: // FLOWER = 0x3
            case 4: // EGG = 0x4
            case 14: // COMMEND = 0xe
                url += "&stateType=" + stateStr + "&imei="
                    + NdbBookReader.getDeviceId(ApplicationInit.appContext);
                sendRequest(type, url);
                break;
            case 19: // SGIN_IN = 0x13
                sendRequest(type, url);
                break;
            // AUTO_PAY appends the auto_action_url parameter to readuserdo_url as it stands, with
            // no separator added.
            case 20: // AUTO_PAY = 0x14
                String localUrl = action.getParam("auto_action_url");
                url += localUrl;
                sendRequest(type, url);
                break;
            // TICKET and HASTEN pass the link's id and res_type as bookId and resType along with
            // the URL, and each registers under its own key.
            case 7: { // TICKET = 0x7
                Intent ticketMonthlyIntent = new Intent(activity, TicketActivity.class);
                ticketMonthlyIntent.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                ticketMonthlyIntent.putExtra("bookId",
                    action.getParam("id"));
                ticketMonthlyIntent.putExtra("resType",
                    action.getParam("res_type"));
                activity.startActivityForResult(ticketMonthlyIntent,
                    555);
                ResultCallbackManager.getInstance().register("ticket_callback",
                    new TicketResultCallback(this));
                break;
            }
            case 9: {// HASTEN = 0x9
                Intent intentHasten = new Intent(activity, HastenActivity.class);
                intentHasten.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                intentHasten.putExtra("bookId",
                    action.getParam("id"));
                intentHasten.putExtra("resType",
                    action.getParam("res_type"));
                activity.startActivityForResult(intentHasten, 555);
                ResultCallbackManager.getInstance().register("hasten_callback",
                    new HastenResultCallback(this));
                break;
            }
            case 6: {// REWARD = 0x6
                Intent intent = new Intent(activity, ReWardActivity.class);
                intent.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                activity.startActivityForResult(intent, 555);
                ResultCallbackManager.getInstance().register("reward_callback",
                    new RewardResultCallback(this));
                break;
            }
            // Opens the same screen as REWARD, but with the reward extra set to false and a
            // RewardCommentResultCallback; both cases register under the key reward_callback.
            case 16: {// REWARD_COMMENT = 0x10
                Intent intent = new Intent(activity, ReWardActivity.class);
                intent.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                intent.putExtra("reward", false);
                activity.startActivityForResult(intent, 555);
                ResultCallbackManager.getInstance().register("reward_callback",
                    new RewardCommentResultCallback(this));
                break;
            }
            // Both reply types open the same reply screen with nick_name as the user name, and
            // both register under one callback key.
            case 13: // REVERT_REVERT = 0xd
            case 12: // REVERT_COMMENT = 0xc
                Intent replyIntent = new Intent(activity, ReplyCommentActivity.class);
                replyIntent.putExtra("ndAction_url",
                    action.getParam("readuserdo_url"));
                replyIntent.putExtra("ndAction_username",
                    action.getParam("nick_name"));
                activity.startActivityForResult(replyIntent, 555);
                ResultCallbackManager.getInstance().register("replay_comment_callback",
                    new ReplyCommentResultCallback(this));
                break;
            case 10: // CHAPTER = 0xa
                openChapter(action, false);
                break;
            case 11: // BATCH = 0xb
                openChapter(action, true);
                break;

            // FEEDBACK encodes the link's conent parameter as one multipart form field named
            // content and posts it to readuserdo_url through submitPost, with the answer going to
            // a FeedbackCallback.
            case 18: // FEEDBACK = 0x12
                String content = action.getParam("conent");
                byte[] postBody = null;
                try {
                    FormPart contentPart = new FormPart("content", content);
                    postBody = MultipartEncoder.encodeMultipart(new FormPart[]{contentPart});
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                new NdDataLoader().submitPost(RequestType.ACT, UrlUtils.buildUrl(url),
                    NdActionData.class, new FeedbackCallback(this), postBody);
                break;
            default:
                break;

        }
        return 0;
    }

    /**
     * Builds once and caches a table from each FrameUserDoType ordinal to a fixed code, so the
     * switch in handleAction keeps working whatever the enum's constant order is. Each entry sits
     * in its own try, so a constant missing at run time (NoSuchFieldError) only leaves its slot at
     * 0. Example: if COMMENT is the enum's third constant, slot 2 holds 5 and selects the COMMENT
     * case.
     */
    private static int[] buildFrameTypeOrdinals() {
        int[] tmp = frameTypeOrdinals;
        if (tmp == null) {
            // Sized to the enum, so every ordinal has a slot; slots that are never set stay 0.
            tmp = new int[NdDataConst.FrameUserDoType.values().length];
            try {
                tmp[NdDataConst.FrameUserDoType.AUTO_PAY.ordinal()] = 20;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.BATCH.ordinal()] = 11;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.CHAPTER.ordinal()] = 10;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.COMMEND.ordinal()] = 14;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.COMMENT.ordinal()] = 5;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.EGG.ordinal()] = 4;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.FAVORITE.ordinal()] = 2;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.FEEDBACK.ordinal()] = 18;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.FLOWER.ordinal()] = 3;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.HASTEN.ordinal()] = 9;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.HERO.ordinal()] = 17;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.NONE.ordinal()] = 1;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.NOTE.ordinal()] = 8;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.REVERT_COMMENT.ordinal()] = 12;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.REVERT_REVERT.ordinal()] = 13;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.REWARD.ordinal()] = 6;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.REWARD_COMMENT.ordinal()] = 16;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.SGIN_IN.ordinal()] = 19;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.SNOOTY.ordinal()] = 15;
            }
            catch (NoSuchFieldError err) {}
            try {
                tmp[NdDataConst.FrameUserDoType.TICKET.ordinal()] = 7;
            }
            catch (NoSuchFieldError err) {}
            // Stored after all entries are set; later calls return this array without rebuilding
            // it.
            frameTypeOrdinals = tmp;
        }
        return tmp;
    }

    /**
     * Entry without a WebView: it runs the full handler with a null WebView and always returns 0,
     * even when that handler returns -1.
     */
    @Override
    protected final int handleAction(NdActionLink action, ActionHandler actionHandler, boolean isContumeAction) {
        super.handleAction(action, actionHandler, isContumeAction);
        handleAction(null, action, actionHandler);
        return 0;
    }

    /**
     * Replaces any earlier listener; null is stored as given.
     */
    public final void setListener(NdActionCallback listener) {
        this.listener = listener;
    }

}
