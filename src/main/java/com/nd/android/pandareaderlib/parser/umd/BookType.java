/*
 * Names the two kinds of UMD book: text and comic.
 */
package com.nd.android.pandareaderlib.parser.umd;

/**
 * Kind of UMD book, from the book type record: 1 text, 2 comic (pages are images).
 */
public enum BookType {
	BookType_Text, BookType_Comic
}
