/*
 * Downloads one chapter to local storage and reports the outcome as a DownloadResult carrying a
 * numeric status. downloadChapterById finds the chapter by position and hands it to
 * downloadChapter. That method returns an already readable file at once, fetches free chapters
 * straight from the book's free URL, and passes chargeable ones to payForChapter, which either
 * returns payment data or asks the server for a download link. Zipped downloads are unpacked by
 * resolveLocalFile. All of downloadChapter runs under a private lock, and the purchased-chapter
 * set is queried once per instance and then cached.
 */
package com.nd.android.pandareader.chapterdownload;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.novelzone.CatalogManager;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ChapterDownloader 
{
	Activity		activity;				//The caller
	private int		sourceType;				//catalog source type, passed to the purchase query
	/**
	 * Zero-length array used only as a monitor, so downloadChapter handles one download at a time
	 * per instance.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Purchased item and chapter ids, loaded by loadPurchased and then reused for every book id;
	 * it stays null until a query succeeds.
	 */
	private Set purchased;
    NdActionHelper actionHandler;
    
	public ChapterDownloader(Activity activity, int sourceType)
	{
		super();
		this.activity = activity;
		this.sourceType = sourceType;
		
        this.actionHandler = NdActionHelper.create(activity);
	}
	
	/**
	 * Handles a chargeable chapter. Without an account it stops at status 13. If payment is
	 * disabled, showPay is false or the chapter is already bought, it asks the chapter URL for a
	 * download link and saves the file to localPath; otherwise it returns formatted payment data
	 * with status 1. Mode is 0 for bought chapters and the chapter's own mode otherwise.
	 */
	private DownloadResult payForChapter(CatalogManager book, Chapter chapter, 
				Chapter[] chapters, String localPath, boolean showPay)
	{
		DownloadResult downloadResult = new DownloadResult();
		downloadResult.setBook(book);
		// Auto-buy follows the book's free flag; with no book it is true.
		downloadResult.setAutoBuy( book != null ? book.isFree() : true  );
		downloadResult.setChapter(chapter);
		downloadResult.setChapters(chapters);
		downloadResult.setLocalPath(localPath);
		
		boolean loggin = SessionManager.getCurrentAccount() != null;
		if (!loggin)
		{
			downloadResult.setStatus(13);//not logged in
			return downloadResult;
		}
		//Check Purchase Mode
		if (isPurchased(chapter.getBookId(), chapter))
		{
			downloadResult.setMode(0);
		}
		else
		{
			downloadResult.setMode( chapter.getMode() );
		}
		if (!ReaderUtils.isPaymentEnabled() || !showPay || isPurchased( chapter.getBookId(), chapter ))
		{
			String url = UrlBuilder.buildChapterUrl(book.getBookKey(), chapter.getChapterId() );
			try
			{
				Document doc = DownloadClient.getInstance(HttpMethod.get).readDocument(url);
				if (doc != null)
				{
					Element documentElement = doc.getDocumentElement();
					if (documentElement != null && documentElement.hasChildNodes())
					{
						// The result code picks the branch below; a document with no root element
						// or no children leaves the status at its default of 0.
						String code = XmlUtils.getString(documentElement ,"resultState/code" );
						if ("0".equals(code))
						{
							// Marks the item id as bought in the cached set, so later isPurchased
							// checks on this instance skip payment without a new query.
							loadPurchased( chapter.getBookId() ).add( chapter.getItemId() );
							String downloadUrl =  XmlUtils.getString(documentElement, "data/item/downloadUrl");
							// With an empty downloadUrl nothing is fetched and the status stays 0.
							if (!TextUtils.isEmpty(downloadUrl))
							{
								// URL-encode the file name part of the download url
								int index = downloadUrl.lastIndexOf("/");
								// Only the name between the last slash and the last dot is
								// encoded, so the path and extension stay intact: .../a b.zip
								// becomes .../a%20b.zip, because URLEncoder turns the space into +
								// and + is then rewritten as %20. With no dot after the last slash
								// the URL is used unchanged.
								int lastIndex =  downloadUrl.lastIndexOf(".");
								if (index > 0 && lastIndex > index)
								{
									String txtSource = downloadUrl.substring(index + 1, lastIndex);
									String encode = URLEncoder.encode(txtSource, "utf-8").replace("+", "%20");				
									StringBuilder sb = new StringBuilder(downloadUrl.substring(0, index + 1));
									sb.append(encode).append(downloadUrl.substring(lastIndex));
									downloadUrl = sb.toString();
								}	
								// Saves the response to localPath; a ResultMessage code of 0
								// counts as success, anything else gives status 8.
								ResultMessage rm = DownloadClient.getInstance(HttpMethod.get).postForm(downloadUrl, localPath);
								if (rm != null && rm.getCode() == 0)
								{
									String file = resolveLocalFile(localPath);
									if (file != null)
									{
										localPath = file;
									}
									else
									{
										// The unusable download is removed from storage before
										// status 12 is reported.
										File delete = new File(StoragePaths.getAbsolutePath(localPath));
										if (delete.exists())
											delete.delete();
										downloadResult.setStatus(12);//local file could not be resolved
										return downloadResult;
									}
									downloadResult.setStatus(6);
									downloadResult.setLocalPath(localPath);
									downloadResult.setDownloadUrl(downloadUrl);
									downloadResult.setReturnMessage( XmlUtils.getString(documentElement, "data/item/returnmsg") );
								}
								else
								{
									downloadResult.setStatus(8);
								}
							}
						}
						else if (Integer.toString(4).equals(code))//4, not logged in
						{		
							downloadResult.setStatus(13);
						}
						else if (Integer.toString(10).equals(code))//10, dialog for user to go to recharge
						{
							// Recharge prompt: the shown text is the description, else the joined
							// error texts, else the recharge_none string; the builder is stored on
							// the result rather than shown here.
							String description = XmlUtils.getString(documentElement, "resultState/description");	
							String desc = null;
							List<Element>  list = XmlUtils.getElements(documentElement, "resultState/errorList/error");
							if (list != null && !list.isEmpty())
							{
								StringBuilder sb = new StringBuilder();
								for (Element item : list)
								{
									sb.append(XmlUtils.getText(item));
								}
								desc = sb.toString().trim();
							}							
							DialogBuilder builder = new DialogBuilder(this.activity);	
							downloadResult.setStatus(15);
							downloadResult.setMessage(description);		
	                      
							builder.setTitle(R.string.hite_humoral);
							
							ScrollView scrollView = new ScrollView(activity);
							TextView tv = new TextView(activity);
							tv.setTextColor(activity.getResources().getColor(R.color.common_black));
							tv.setTextSize(20.0f);
							tv.setPadding(10, 10, 10, 10);
							if (!TextUtils.isEmpty(description))
								tv.setText(description);
							else if(!TextUtils.isEmpty(desc))
								tv.setText(desc);
							else
								tv.setText(activity.getString(R.string.recharge_none));
							tv.setScrollContainer(true);
	                        
							scrollView.addView(tv);
							builder.setView(scrollView );
							builder.setPositiveButton(R.string.recharge_now, new RechargeClickListener(this) );
							builder.setNegativeButton( R.string.common_button_cancel_2, new CancelClickListener(this) );
							downloadResult.setDialog(builder );
						}
						else// other error codes
						{
	                        
							// Any other code: the description becomes the dialog message, and all
							// error texts, joined without separators, become its description.
							String description = XmlUtils.getString(documentElement, "resultState/description");	
							DialogBuilder builder = new DialogBuilder(this.activity).setMessage(description);
								
							downloadResult.setStatus(4);
							builder.setPositiveButton(R.string.common_button_confirm , new ConfirmClickListener(this));
							List<Element>  list = XmlUtils.getElements(documentElement, "resultState/errorList/error");
							if (list != null && !list.isEmpty())
							{
								StringBuilder sb = new StringBuilder();
								for (Element item : list)
								{
									sb.append(XmlUtils.getText(item));
								}
								builder.setDescription(sb );
							}
							downloadResult.setDialog(builder );
						}
					}
				}
				else 
					downloadResult.setStatus(10);
			}
			catch (Exception e) 
			{
				// Any network, parsing or encoding failure ends as status 10.
				LogUtils.error( e );
				downloadResult.setStatus(10);
			}
		}
		else
		{
			//return payment data to upper layer
			downloadResult.setPaymentData( PaymentHandler.formatTemplate(book.getPaidUrl(), chapter.getPaymentParam()).replaceAll("\\s*", "") );
			// Status 1 with paid set tells the caller to use the payment data, from which every
			// whitespace character was stripped, instead of a file.
			downloadResult.setStatus(1);
			downloadResult.paid = true;
		}
		return downloadResult;
	}
	
	/**
	 * Looks up the chapter whose position (as the catalog page set it) equals id; with no match no
	 * download is attempted and status 7 is returned.
	 */
	public DownloadResult downloadChapterById(CatalogManager bookCard, Chapter[] chapters, int id,boolean showPay )
	{
		Chapter target = null;
		for (Chapter c : chapters)
		{						
			if (c.getPosition() == id)
			{
				target = c;
				break;
			}
		}
		// With no match downloadChapter is never called, so no lock is taken and the result
		// carries no chapter.
		DownloadResult downloadResult = target == null ? new DownloadResult() : downloadChapter( bookCard, target , chapters, showPay );
		if( target == null )downloadResult.setStatus( 7 );//chapter could not be found
		return downloadResult;
	}
	
	
	
	/**
	 * Works out two paths: compressName, where the raw download is saved, and localPathDecode, the
	 * readable file. An existing readable file is returned at once with status 6; free chapters
	 * are fetched from the book's free URL plus the encoded resource name; chargeable ones go to
	 * payForChapter with compressName.
	 */
	private DownloadResult downloadChapter(CatalogManager book, Chapter chapter, Chapter[] chapters, boolean showPay )
	{
		// Holding the lock also guards the purchased cache, since payForChapter, the only caller
		// of loadPurchased and isPurchased, is reached only from here.
		synchronized (this.lock) 
		{
			//Download a chapter
			String txtSource;
			DownloadResult downloadResult = new DownloadResult();
			downloadResult.setChapter(chapter);
			String saveDir = "/download/" + chapter.getDirectoryName();
			String contentName = chapter.getFileName();
			String localPathDecode = saveDir + "/"; 
			String compressName = null;
			// For text chapters the saved name gets the chapter file suffix and the readable name
			// swaps .zip for .txt; with a suffix of .zip, /download/d/12.zip becomes
			// /download/d/12.txt. A .gif is saved and read under the same path.
			if (!contentName.endsWith( ".gif" ))
			{
				txtSource = contentName + Chapter.getFileSuffix();
				compressName = localPathDecode + txtSource;
				localPathDecode = compressName.replace(".zip", ".txt");
			}
			else
			{
				localPathDecode += contentName;
				compressName = localPathDecode ;
			}			
			// Spaces encode to + and are rewritten as %20 so the resource name works as a URL path
			// segment.
			String encode = URLEncoder.encode( chapter.getResourceName() ).replace("+", "%20");
			String url = book.getFreeUrl() + encode;
			// A readable file from an earlier call skips the network entirely.
			if (StoragePaths.isFileExists(localPathDecode))
			{
				downloadResult.setStatus(6);
				downloadResult.setLocalPath(StoragePaths.getExistingPath(localPathDecode));
				downloadResult.setDownloadUrl(url);
			}
			else if( !chapter.isChargeable() )
			{
				//Download url.				
				ResultMessage rm = DownloadClient.getInstance(HttpMethod.get).postForm( url, compressName );
				if (rm != null && rm.getCode() == 0)
				{
					// The path after ReaderUtils.decodeString and, for a zip, extraction is the
					// one handed back to the caller.
					String file = resolveLocalFile(compressName);
					if (file != null)
					{
						localPathDecode = file;
					}
					else
					{
						File delete = new File(StoragePaths.getAbsolutePath(compressName));
						if (delete.exists())
							delete.delete();
						downloadResult.setStatus(12);//local file could not be resolved
						return downloadResult;
					}
					
					downloadResult.setStatus(6);
					downloadResult.setLocalPath(localPathDecode);
					downloadResult.setDownloadUrl(url);
				}
				else
				{
					downloadResult.setStatus(8);
				}			
			}
			//Chargeable chapter: go through payment
			else 
			{
				
				downloadResult = payForChapter(book, chapter, 
										chapters, compressName, showPay);
			}
			return downloadResult;
		}
	}

	
	/**
	 * Queries purchased chapters for id only while the cache is empty; a failed query is logged,
	 * null is returned, and the query runs again on the next call.
	 */
	private Set loadPurchased(String id) {
		if (this.purchased == null)
		{
			try{
				
				purchased = PurchasedChapterLoader.queryPurchasedChapters(id, sourceType, false);
			}
			catch (Exception e) 
			{
				LogUtils.error( e );
			}
		}
		return purchased;
	}
	
	private boolean isPurchased(String id,Chapter chapter) 
	{
		Set sets = loadPurchased(id);
		// A chapter counts as bought if either its item id or its chapter id is in the set; a null
		// chapter or set means not bought.
		return chapter != null && sets != null && ( sets.contains(chapter.getItemId()) || sets.contains(chapter.getChapterId()) );
	}
	
	/**
	 * Passes the path through ReaderUtils.decodeString. A .zip is extracted on the chosen storage,
	 * or on its fallback path when that storage is not available, and the first extracted entry is
	 * returned, or null if extraction yields nothing. Other paths come back as decoded.
	 */
	private static String resolveLocalFile(String localFile) { 
		String file= ReaderUtils.decodeString(localFile);
		if (file.endsWith(".zip"))//Extract zipped chapters
		{
			StorageInfo storage = StoragePaths.chooseStorage(file, 0L);
			String[] result = ZipCompressFile.extractEntries(storage.available ? storage.path : storage.fallbackPath);
			if (result != null)
			{
				return result[0];//first extracted entry
			}
			return null;
		}
		return file;
	}
}
