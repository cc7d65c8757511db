package com.nd.android.pandareader.util.skin;

/**
 * Names the skin of the reader's menu panel for SkinManager. It lists no view ids, so SkinManager skins every view
 * under the root it is given.
 */
public final class MenuPanelSkin {
}
