/*
 * Opens the synopsis page for a tapped recommended book. The click is dropped when
 * ReaderUtils.checkPair(10086, 2000) returns false or the panel is waiting.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Click handler for a recommended book: builds an ndlcache BookInfo from the BookInfo stored in the view
 * tag and opens its synopsis page.
 */
final class SynopsisClickListener implements View.OnClickListener {

    SynopsisClickListener(RecommendSignPanel owerHolder) {
        this.owerHolder = owerHolder;
    }

    final RecommendSignPanel owerHolder;

    @Override
    public final void onClick(View v) {
        if (!ReaderUtils.checkPair(10086, 2000)) {
            return;
        }
        if (owerHolder.isWaiting()) {
            return;
        }
        Object bookInfo = v.getTag();
        // Views whose tag is not a BookInfo are ignored.
        if (bookInfo != null && bookInfo instanceof BookInfo) {
            BookInfo b = (BookInfo) bookInfo;
            // The full name is needed because this package has its own BookInfo, the type stored
            // in the tag.
            com.nd.android.pandareader.bookread.ndlcache.BookInfo info = new com.nd.android.pandareader.bookread.ndlcache.BookInfo();
            // 未给出类型时默认为 5
            String resType = String.valueOf(!TextUtils.isEmpty(b.resTypeCaption)
                    ? (TextUtils.isDigitsOnly(b.resTypeCaption) ? Integer.parseInt(b.resTypeCaption)
                            : DownloadData.getTypeFromLabel(b.resTypeCaption))
                    : 5);
            // An all-digit caption is used as a number, so "3" gives "3"; any other caption goes
            // through DownloadData.getTypeFromLabel; a null or empty caption gives "5".
            info.setResType(resType);
            info.setBookId(b.bookId);
            info.setBookName(b.bookName);
            info.setImgUrl(b.imgUrl);
            info.setReadUrl(b.readUrl);
            info.setAuthor(b.author);
            info.setIntroduction(b.introduction);
            // With no activity the info is built but nothing is opened.
            if (owerHolder.activity != null) {
                Intent intent = new Intent(owerHolder.activity, SynopsisActivity.class);
                // The book path is sent empty, and the book itself travels as the ndlfile extra.
                intent.putExtra("internal_bookpath", "");
                intent.putExtra("ndlfile", info);
                owerHolder.activity.startActivityForResult(intent, 100858687);
            }
        }
    }

}
