/*
 * Posts the current book with the user's share text to the bookshop. The book's id and resource
 * type come from the first source that yields them: the original URL, stored appraisal info for
 * the file, or a fresh appraisal request. Each result is reported through a toast. Status 10000
 * means success, any other status means failure, and a null result means a network error. Runs as
 * a thread started by the share handler.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdBookInfoData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdRequiredData;

final class ShareToBookshopThread extends Thread {
	final ShareMessageHandler handler;
	
	ShareToBookshopThread( ShareMessageHandler handler ) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		String primaryUrl = handler.activity.getIntent().getStringExtra( "key_primeval_url" );
		
		// An id in the original URL wins; the resource type then comes from its restype=
		// parameter.
		if ( !TextUtils.isEmpty( TextViewerActivity.extractBookId( primaryUrl ) ) )
		{
			NdRequiredData nrd = NdDataHelper.shareToBookShop( TextViewerActivity.extractBookId( primaryUrl ), NdActionHelper.extractParam( primaryUrl, "restype=" ), handler.activity.shareBookshopText );
			
			if ( nrd != null )
			{
				if ( nrd.getStatusCode() == 10000 )
				{
					ToastUtil.show( R.string.note_share_to_bookshop_success );
				}
				else
				{
					ToastUtil.show( R.string.note_share_to_bookshop_fail );
				}
			}
			else
			{
				ToastUtil.show( R.string.network_error );
			}
		}
		else
		{
			// Without a URL id, appraisal data stored for this file path supplies the id and type.
			AppraisalInfo appraisedBook = NdDataHelper.getAppraisedInfo( handler.activity.filePath );
			
			if ( appraisedBook != null )
			{
				NdRequiredData nrd = NdDataHelper.shareToBookShop( appraisedBook.bookId, String.valueOf( appraisedBook.resType ), handler.activity.shareBookshopText );
				
				if ( nrd != null )
				{
					if ( nrd.getStatusCode() == 10000 )
					{
						ToastUtil.show( R.string.note_share_to_bookshop_success );
					}
					else
					{
						ToastUtil.show( R.string.note_share_to_bookshop_fail );
					}
				}
				else
				{
					ToastUtil.show( R.string.network_error );
				}
			}
			else
			{
				/* 建意直接appraise一下，如果成功了就直接share上去，不成功就弹出一个Toast不存在此书*/
				NdBookInfoData bifd = NdDataHelper.appraiseBookInfo( handler.activity.filePath, handler.activity.getBookTitle(), handler.activity.textDraw.findTitleText() );;
				
				// Appraisal state 10000 leads to a share. Any other state shows the book-not-found
				// toast, and a null result shows the network-error toast.
				if ( bifd != null )
				{
					if ( bifd.resultState == 10000 )
					{
						NdRequiredData nrd = NdDataHelper.shareToBookShop( bifd.bookId, String.valueOf( bifd.resType ), handler.activity.shareBookshopText );
					
						if ( nrd != null )
						{
							if ( nrd.getStatusCode() == 10000 )
							{
								ToastUtil.show( R.string.note_share_to_bookshop_success );
							}
							else
							{
								ToastUtil.show( R.string.note_share_to_bookshop_fail );
							}
						}
						else
						{
							ToastUtil.show( R.string.network_error );
						}
					}
					else
					{
						ToastUtil.show( R.string.note_book_not_exist );
					}
				}
				else
				{
					ToastUtil.show( R.string.network_error );
				}
			}
			
		}
	}
}
