/*
 * Subclass of PageController that adds nothing and inherits all of its behaviour.
 */
package com.nd.android.pandareader.favorite;

import com.nd.android.pandareader.page.PageController;

public class FavoriteBase extends PageController {
}
