/*
 * Receives the fetched font list; fetchTypefaces calls it from its background thread.
 */
package com.nd.android.pandareader.setting.color;

import java.util.ArrayList;

/**
 * 字体列表从网络取得后的回调
 */
interface TypefaceListCallback {

	void onLoaded(ArrayList list);
}
