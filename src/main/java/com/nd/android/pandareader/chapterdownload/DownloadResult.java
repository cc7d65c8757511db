/*
 * Mutable holder that ChapterDownloader fills in and returns for each download attempt: the
 * chapter and book, where the file landed, payment data or a ready-built dialog, and a numeric
 * status. Nothing is validated; unset fields stay null, 0 or false, so a status of 0 means no
 * branch set one.
 */
package com.nd.android.pandareader.chapterdownload;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.novelzone.CatalogManager;
import com.nd.android.pandareader.zone.novelzone.Chapter;

public final class DownloadResult
{
	private Chapter	chapter;
	private Chapter[] 	chapters;
	private CatalogManager book;
	private String downloadUrl;
	private String localPath;
	private String paymentData;
	private String message;
	private String returnMessage;
	private int mode;
	/**
	 * Codes set by ChapterDownloader: 6 file ready, 1 payment data returned, 4 or 15 dialog
	 * attached, 7 chapter not found, 8 download failed, 10 request failed, 12 zip gave no entry,
	 * 13 not logged in.
	 */
	private int status;
	private boolean autoBuy;
	private DialogBuilder dialog;
	/**
	 * Public, and set to true only together with status 1, when payment data is returned.
	 */
	public boolean paid = false;
	
	public void setStatus(int status) {
		this.status = status;
	}

	public void setDialog(DialogBuilder dialog) {
		this.dialog = dialog;
	}

	public DownloadResult() 
	{
		
	}
	
	public void setBook(CatalogManager book) {
		this.book = book;
	}


	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}
	

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAutoBuy(boolean autoBuy) {
		this.autoBuy = autoBuy;
	}

	public void setChapters(Chapter[] chapters) {
		this.chapters = chapters;
	}
	
	public Chapter getChapter() {
		return chapter;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}
	
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	
	
	
	public Chapter[] getChapters() {
		return chapters;
	}

	public CatalogManager getBook() {
		return book;
	}

	public void setPaymentData(String paymentData)
	{
		this.paymentData = paymentData;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public int getStatus() {
		return status;
	}

	public int getMode() {
		return mode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPaymentData() {
		return paymentData;
	}

	public boolean isAutoBuy() {
		return autoBuy;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
	
	public DialogBuilder getDialog() 
	{
		return dialog;
	}

}
