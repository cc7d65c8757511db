/*
 * Background thread that prefetches the chapter after NovelZone's current position. It reads
 * NovelZone's package-private position, chapters, loadedPage, catalogUrl, bookId, siteId and
 * pageLoader. If the next position lies on the loaded page, it downloads from that page; otherwise
 * it loads the following catalog page itself and downloads from that. A charged chapter that
 * isPaid rejects is not downloaded.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.chapterdownload.ChapterDownloader;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

final class NextChapterLoader extends Thread
{
    private final ChapterDownloader chapterloader;
    private final boolean isAutoDownload;
    final NovelZone novelZone;

    NextChapterLoader(NovelZone novelZone, ChapterDownloader chapterloader, boolean isAutoDownload)
    {
        this.novelZone = novelZone;
        this.chapterloader = chapterloader;
        this.isAutoDownload = isAutoDownload;
    }

    @Override
    public final void run()
    {
        Chapter nextChapter = null;
        Chapter chapter = null;
        Chapter[] chapters = null;
        
        try
        {
            // The pause runs before any NovelZone state is read; an interrupt only ends the wait
            // early.
            Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
            LogUtils.debug(e);
        }

        // Example: current position 45 on a page whose last chapter is 59 gives 46, found on this
        // page; a current position of 59 gives 60, which needs the next page.
        int position = 1 + novelZone.position;

        // Loading chapters in the same page
        if (position <= novelZone.chapters[(-1 + novelZone.chapters.length)].getPosition())
        {
            for (Chapter candidate : novelZone.chapters)
            {
                if (candidate.getPosition() == 1 + novelZone.position)
                {
                	nextChapter = candidate;
                    break;
                }
            }

            if ((nextChapter == null) || ((nextChapter.isCharged()) && (!novelZone.isPaid(nextChapter))))
            {
                return;
            }

            chapterloader.downloadChapterById(novelZone.pageLoader, novelZone.chapters, 1 + novelZone.position, isAutoDownload);
            
            return;
        }

        String url = UrlUtils.toRealUrl(novelZone.catalogUrl);

        StringBuffer urlBuffer = new StringBuffer(url);
        // pi becomes loadedPage + 1 and ps becomes 20, each only when that substring is absent
        // from the URL.
        if (-1 == urlBuffer.indexOf("pi")) { UrlUtils.appendParam(urlBuffer, "pi", new String[] { "" + (1 + novelZone.loadedPage) }); }
        if (-1 == urlBuffer.indexOf("ps")) UrlUtils.appendParam(urlBuffer, "ps", new String[] { "" + 20 });

        String newUrl = urlBuffer.toString();
        try
        {
            // The page fetched here stays local: novelZone.chapters and loadedPage are not
            // replaced.
            chapters = novelZone.pageLoader.loadCatalog(newUrl, novelZone.bookId, novelZone.siteId);
        }
        catch (Exception e)
        {
            LogUtils.error(e);
        }

        if (chapters != null) {
            for (int i = 0; i <= chapters.length - 1; i++)
            {
                chapters[i].setBookId(novelZone.bookId);
                chapters[i].setSiteId(novelZone.siteId);
                // Renumbered so the new page's first chapter takes the target position, for
                // example 60, 61, 62 after a last position of 59.
                chapters[i].setPageIndex(1 + novelZone.loadedPage);
                chapters[i].setPosition(position + i);
            }

            for (Chapter candidate : chapters)
            {
                if (candidate.getPosition() == position)
                {
                    chapter = candidate;
                    break;
                }
            }
        }

        if ((chapter == null) || ((chapter.isCharged()) && (!novelZone.isPaid(chapter))))
        {
            return;
        }

        chapterloader.downloadChapterById(novelZone.pageLoader, chapters, position, isAutoDownload);
    }
}
