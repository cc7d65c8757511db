/*
 * Handles the "listenbook" action. After the base openBook step and a shelf-capacity check, it
 * looks up the book info for the link's file name and packs it, with chapter and position data,
 * into a Bundle that starts a BookPlayer. The link's open type picks the position source: 0 uses
 * its chapter, 1 its file info and 2 its session info.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Bundle;

import com.nd.android.pandareader.bookread.ndb.BookPlayer;
import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;

public class ListenBookNdAction extends ReadMetaNdAction {

	@Override
	public final String getActionName() {
		return "listenbook";
	}

	@Override
	protected final void openBook(NdActionLink ndAction, ActionHandler handler, boolean newThread) {
        super.openBook(ndAction, handler, newThread);
        // When ReaderUtils.checkShelfCapacity fails, the method returns with no player started and
        // no handler message sent.
        if(!ReaderUtils.checkShelfCapacity())
            return;
        
        NdbBookInfo bi= BookLookup.lookupBookInfo(UrlUtils.toFileName(ndAction.getUrl()));
		bi.setFileName(UrlUtils.toFileName(ndAction.getUrl()));
        bi.setPageSize(1);
        // Book info is saved for later only on new-thread calls, and only when the inherited
        // bookFile is null and the looked-up title is non-empty.
        if(newThread&&bookFile==null&&bi.getTitle()!=null&&!bi.getTitle().equals("")){
            NdlBookCache.saveBookInfoLater(bi.getChapterId(), bi.getTitle(), bi.getLineSpacing(), ndAction.toString());
        }
        Bundle data = new Bundle();
		data.putSerializable("magazine", bi);

		String chapterIndexStr = ndAction.getChapterIndexText();
		// A numeric chapter index from the link is stored as text first. An open-type branch below
		// may overwrite "ndaction_chapter_index".
		if (NumberUtils.isDigits(chapterIndexStr)&&!chapterIndexStr.toLowerCase().equals("dir")) {
			int chapterIndex = Integer.parseInt(chapterIndexStr);
			data.putString("ndaction_chapter_index", Integer.toString(chapterIndex));
		}
        data.putString("key_primeval_url", ndAction.toString());
        if( ndAction.getOpenType()==0 && ndAction.getChapter() != null)
        {
            data.putInt("actualOffset",ndAction.getChapter().getActualOffset());
            data.putString("ndaction_chapter_index", Integer.toString(ndAction.getChapter().getChapterIndex()));
            data.putInt("opentype",0);
        }
        if( ndAction.getOpenType()==2 )
        {
            data.putInt("actualOffset",(int)ndAction.getSessionInfo().getActualOffset());
            data.putString("ndaction_chapter_index", Integer.toString(ndAction.getSessionInfo().getChapterIndex()));
            data.putInt("opentype",2);
        }
        if(ndAction.getOpenType()==1)
        {
            data.putInt("actualOffset",ndAction.getFileInfo().getActualOffset());
            data.putString("ndaction_chapter_index", Integer.toString(ndAction.getFileInfo().getChapterIndex()));
            data.putInt("opentype",1);
        }
        // Only new-thread calls add the auto-scroll and bookshop playback keys; other calls leave
        // them out of the Bundle.
        if(newThread){
            data.putBoolean("key_auto_scroll", false);
            data.putInt("key_auto_playbook_from_bookshop", 1);
        }
        // Message 3102 goes out before the player starts, and is skipped when the handler is null.
        if (handler != null)
        	handler.sendEmptyMessage(3102);

        new BookPlayer(getActivity(), data).start();
	}

}
