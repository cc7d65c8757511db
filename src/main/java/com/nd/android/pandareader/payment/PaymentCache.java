/*
 * Process-wide map from book id to NdPurchaseData, guarded by the class lock; find reads it and
 * load fills it.
 */
package com.nd.android.pandareader.payment;

import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPurchaseData;

import java.util.HashMap;

/**
 * The purchase data (prices, pay link) of the books the reader showed the pay panel for, fetched
 * once a book.
 */
public final class PaymentCache {

    private static final HashMap<String, NdPurchaseData> cache = new HashMap<String, NdPurchaseData>();

    /**
     * The cached purchase data of the book; null when it was not fetched yet or not given.
     */
    public static synchronized Object find(String bookId) {
        return cache.get(bookId);
    }

    /**
     * Fetches the purchase data of the book and keeps it; blocks while it is fetched.
     */
    public static void load(String bookId) {
        // The fetch runs outside the lock so lookups are not held up. Two loads of one book may
        // both fetch, and the later put wins. A null result leaves any cached entry in place.
        NdPurchaseData data = NdDataHelper.getPurchaseData(bookId);
        if (data != null) {
            synchronized (PaymentCache.class) {
                cache.put(bookId, data);
            }
        }
    }
}
