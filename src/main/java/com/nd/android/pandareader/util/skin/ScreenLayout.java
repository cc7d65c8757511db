package com.nd.android.pandareader.util.skin;

/**
 * Names the skin of the store's search screen for SkinManager. It lists no view ids, so SkinManager skins every view
 * under the root it is given.
 */
public final class ScreenLayout {
}
