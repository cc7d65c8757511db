/*
 * One value per entry. Only NoDisplayButInclude looks inside the folder it marks.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * How the shelf treats a file or folder: shown, left out, or left out while its contents are
 * shown in its place.
 */
public enum DisplayResult {
	NeedDisplay, NoNeed, NoDisplayButInclude;
}
