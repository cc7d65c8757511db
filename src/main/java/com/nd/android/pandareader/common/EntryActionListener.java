package com.nd.android.pandareader.common;

final class EntryActionListener extends android.os.Handler {
}
