package com.nd.android.pandareader.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.bookread.ndb.BookOpener;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.view.WebGroup.InnerWebView;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 * 
 * 读漫画Action
 * 
 */
public class ReadComicNdAction extends ReadMetaNdAction {
    @Override
    public final int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        if (webView != null && webView instanceof InnerWebView) {
            ((InnerWebView) webView).stopPulling();
        }
        return super.execute(webView, action, handler);
    }

    @Override
    public final String getActionName() {
        return "readcomic";
    }

    @Override
    protected final void openBook(NdActionLink action, ActionHandler handler, boolean headlessly) {
        super.openBook(action, handler, headlessly);
        if (ReaderUtils.checkShelfCapacity()) {
            NdbBookInfo info = BookLookup.lookupComicInfo(UrlUtils
                    .normalizeUrl(action.getUrl()));

            // 默认漫画
            info.setPageSize(2);

            if (headlessly) {
                // 未正确获取到作者或书名时，不保存以后的书籍信息，作为离线临时使用。
                if (null != info.getTitle() && !info.getTitle().equals("")) {
                    NdlBookCache.saveBookInfoLater(info.getCoverUrl(), info.getTitle(), 11,
                            action.toString());
                }
            }
            Bundle bundle = new Bundle();

            // 如果不是数字则认为是目录

            String idxStr = action.getChapterIndex();
            if (!NumberUtils.isDigits(idxStr) || idxStr.toLowerCase().equals("dir")) {
                if (idxStr != null && idxStr.toLowerCase().equals("dir")) {
                    bundle.putBoolean("ndaction_showdir", true);
                }
            } else {
                idxStr = Integer.toString(Integer.parseInt(idxStr));
            }
            bundle.putString("ndaction_chapter_index", idxStr);

            bundle.putSerializable("magazine", info);
            bundle.putString("key_primeval_url", action.toString());

            if (handler != null) {
                handler.sendEmptyMessage(3102);
            }

            new BookOpener(getActivity(), bundle).open();
        }
    }

}
