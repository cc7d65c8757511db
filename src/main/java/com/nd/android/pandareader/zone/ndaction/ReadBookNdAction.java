package com.nd.android.pandareader.zone.ndaction;

import android.os.Bundle;

import com.nd.android.pandareader.bookread.ndb.BookOpener;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 * 
 * 读书Action
 * 
 */
public class ReadBookNdAction extends ReadMetaNdAction {
    @Override
    public final String getActionName() {
        return "readbook";
    }

    @Override
    protected final void openBook(NdActionLink action, ActionHandler handler, boolean headlessly) {
        super.openBook(action, handler, headlessly);
        if (ReaderUtils.checkShelfCapacity()) {
            NdbBookInfo info = BookLookup.lookupInfo(UrlUtils.normalizeUrl(action.getUrl()));
            info.setFileName(UrlUtils.normalizeUrl(action.getUrl()));

            // 默认文本类别
            info.setPageSize(1);

            if (headlessly) {
                if (null == bookFile) {
                    // 未正确获取到作者或书名时，不保存以后的书籍信息，作为离线临时使用。
                    if (null != info.getTitle() && !info.getTitle().equals("")) {
                        NdlBookCache.saveBookInfoLater(info.getChapterId(), info.getTitle(),
                                info.getLineSpacing(), action.toString());
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("magazine", info);

            String idxStr = action.getChapterIndex();
            if (NumberUtils.isDigits(idxStr) && !idxStr.toLowerCase().equals("dir")) {
                bundle.putString("ndaction_chapter_index",
                        Integer.toString(Integer.parseInt(idxStr)));
            }

            bundle.putString("key_primeval_url", action.toString());

            // 根据章节信息，进行阅读
            if (action.getOpenType() == 0) {
                if (action.getNdbChapter() != null) {
                    bundle.putInt("actualOffset", action.getNdbChapter().getActualOffset());
                    bundle.putString("ndaction_chapter_index", Integer.toString(action.getNdbChapter().getChapterIndex()));
                    bundle.putInt("opentype", 0);
                }
            }

            if (action.getOpenType() == 2) {
                bundle.putInt("actualOffset", (int) action.getNdlChapter()
                        .getActualOffset());
                bundle.putString("ndaction_chapter_index", Integer.toString(action
                        .getNdlChapter().getChapterIndex()));
                bundle.putInt("opentype", 2);
            }

            if (action.getOpenType() == 1) {
                bundle.putInt("actualOffset", action.getNdChapter().getActualOffset());
                bundle.putString("ndaction_chapter_index", Integer.toString(action
                        .getNdChapter().getChapterIndex()));
                bundle.putInt("opentype", 1);
            }

            bundle.putInt("executeType", action.getExecuteType());

            if (handler != null) {
                handler.sendEmptyMessage(3102);
            }
            new BookOpener(getActivity(), bundle).open();
        }
    }
}
