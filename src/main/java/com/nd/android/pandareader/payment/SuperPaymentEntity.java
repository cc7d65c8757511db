package com.nd.android.pandareader.payment;

import android.text.TextUtils;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Works out the book id for every entity from getId and getDirectory.
 */
public abstract class SuperPaymentEntity implements PaymentEntity {

    // Falls back to the part after the first "_" of the directory when no id is set.
    @Override
    public final String getBookId() {
        // Example: no id and directory "abc_123_x" gives "123"; no "_" gives null.
        if (TextUtils.isEmpty(getId())) {
            if (!TextUtils.isEmpty(getDirectory())) {
                String[] tmp = getDirectory().split("_");
                if (tmp != null && tmp.length > 1) {
                    return tmp[1];
                }
            }
            return null;
        }
        return getId();
    }

    @Override
    public final long getBookIdAsLong() {
        return ReaderUtils.getConfigLong(getBookId(), -1L);
    }
}
