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
 * 读杂志Action
 * 
 */
public class ReadMagNdAction extends ReadMetaNdAction {
    @Override
    public final int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        if (webView != null && webView instanceof InnerWebView) {
            ((InnerWebView) webView).stopPulling();
        }

        return super.execute(webView, action, handler);
    }

    @Override
    public final String getActionName() {
        return "readmag";
    }

    @Override
    protected final void openBook(NdActionLink action, ActionHandler handler, boolean headlessly) {
        super.openBook(action, handler, headlessly);
        if (ReaderUtils.checkShelfCapacity()) {
            NdbBookInfo info = BookLookup.lookupInfo(UrlUtils.normalizeUrl(action.getUrl()));
            // 默认为杂志
            info.setPageSize(3);

            if (headlessly) {
                // 未正确获取到作者或书名时，不保存以后的书籍信息，作为离线临时使用。
                if (null != info.getTitle() && !info.getTitle().equals("")) {
                    NdlBookCache.saveBookInfoLater(info.getChapterId(), info.getTitle(), 6,
                            action.toString());
                }
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("magazine", info);

            String idxStr = action.getChapterIndex();
            if (idxStr != null && idxStr.toLowerCase().equals("dir")) {
                bundle.putBoolean("showdir", true);
            } else {
                if (NumberUtils.isDigits(idxStr)) {
                    int chapterNo = Integer.parseInt(idxStr);
                    if (chapterNo <= 0) {
                        chapterNo = 0;
                    }
                    idxStr = String.valueOf(chapterNo);
                }
            }
            bundle.putString("key_primeval_url", action.toString());

            bundle.putString("ndaction_chapter_index", idxStr);

            if (action.getOpenType() == 1) {
                bundle.putString("ndaction_chapter_index", Integer.toString(action.getNdChapter()
                        .getChapterIndex()));
                bundle.putInt("opentype", 1);
            }

            if (handler != null) {
                handler.sendEmptyMessage(3102);
            }

            new BookOpener(getActivity(), bundle).open();
        }
    }
}
