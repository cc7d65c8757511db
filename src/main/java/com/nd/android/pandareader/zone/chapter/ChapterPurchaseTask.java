/*
 * An abstract marker subclass that adds no behavior; its constructor passes both keys unchanged to
 * ChapterAdvancer.
 */
package com.nd.android.pandareader.zone.chapter;

/**
 * A chapter task that buys the chapters it fetches; PurchaseUtil tells by its type that a purchase
 * is running.
 */
public abstract class ChapterPurchaseTask extends ChapterAdvancer {

	public ChapterPurchaseTask(String primaryKey, String secondaryKey) {
		super(primaryKey, secondaryKey);
	}
}
