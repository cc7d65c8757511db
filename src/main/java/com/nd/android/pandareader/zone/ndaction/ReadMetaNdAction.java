package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.scan.BookScanner;
import com.nd.android.pandareader.bookread.scan.NdbBookFilter;
import com.nd.android.pandareader.bookread.scan.NdlBookFilter;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 阅读页Action父类
 *
 */
public abstract class ReadMetaNdAction extends NdAction {
    // 对应的本地图书与Guid图书
    protected File bookFile = null;
    protected File guidFile = null;
    // 标记是否由WebView触发
    protected boolean loading = false;
    // 消息处理Handler
    protected Handler handler;

    /** 后台解析开始时发送的消息 */
    protected static final int MSGCODE_BEGIN = 0x00;

    public ReadMetaNdAction() {
        handler = new ReadMetaHandler(this);
    }

    @Override
    protected int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        loading = (webView != null ? true : false);
        return executeAction(action, handler, loading);
    }

    @Override
    protected final int executeAction(NdActionLink action, ActionHandler handler, boolean headlessly) {
        loading = headlessly;
        new ReadMetaTask(this, action, handler, headlessly).execute(new String[0]);
        return 0;
    }

    protected void openBook(NdActionLink action, ActionHandler handler, boolean headlessly) {
    }

    /**
     * 后台解析Action Url
     * 
     * @param action
     *            提交的action
     */
    protected final void loadInBackground(NdActionLink action) {
        try {
            handler.sendEmptyMessage(MSGCODE_BEGIN);
            new ReadMetaThread(this, action).start();
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * 显示waiting
     */
    protected final void showWaitingDialog() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(true, 1);
        }
    }

    /**
     * 隐藏waiting
     */
    protected final void hideWaitingDialog() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    /**
     * 检查当前Action所指向的资源是否已经存在存放在缓存文件夹中
     * 
     * @param action
     *            Action
     * @return Action是否指向已存在资源
     */
    protected final boolean resolveCachedFile(NdActionLink action) {
        boolean isExisted = false;

        String guid = action.getParam("guid_bytes");

        if (!TextUtils.isEmpty(guid) && !guid.equals("0") && loading
                && action.getOpenType() == 0) {
            String actionName = getActionName();

            if (!TextUtils.isEmpty(actionName)) {
                String subDir = null;
                String fileKey = null;

                if (actionName.equals("readmag")) {
                    NdbBookInfo bookInfo = BookLookup.lookupInfo(UrlUtils.normalizeUrl(action
                            .getUrl()));

                    bookInfo.setPageSize(3);

                    subDir = bookInfo.getChapterId();
                    fileKey = bookInfo.getTitle();
                } else if (actionName.equals("readcomic")) {
                    NdbBookInfo bookInfo = BookLookup.lookupComicInfo(UrlUtils
                            .normalizeUrl(action.getUrl()));

                    bookInfo.setPageSize(2);

                    subDir = bookInfo.getCoverUrl();
                    fileKey = bookInfo.getTitle();
                } else if (actionName.equals("readbook")
                        || actionName.equals("readonline")
                        || actionName.equals("listenbook")
                        || actionName.equals("listenonline")) {
                    Book book = BookLookup.lookupBook(action.getUrl());

                    subDir = book.getName();
                    fileKey = book.getBookId();
                }

                if (!TextUtils.isEmpty(subDir) && !TextUtils.isEmpty(fileKey)) {
                    // 遍历缓存文件夹
                    ArrayList<File> list = BookScanner.scanDirectory(subDir);

                    // 检查是否有用户已经拥有且被本地化的书籍
                    ArrayList<File> ownedList = BookScanner.filterFiles(list, new NdlBookFilter(fileKey), false);

                    if (ownedList != null && !ownedList.isEmpty()) {
                        bookFile = ownedList.get(0);
                    } else {
                        // 检查有用户已经缓存了书籍
                        ArrayList<File> cachedList = BookScanner.filterFiles(list, new NdbBookFilter(guid), false);

                        if (cachedList != null && !cachedList.isEmpty()) {
                            guidFile = cachedList.get(0);
                            isExisted = true;
                        }
                    }
                }
            }
        }
        return isExisted;
    }
}
