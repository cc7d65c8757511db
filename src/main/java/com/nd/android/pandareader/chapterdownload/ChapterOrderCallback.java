/*
 * Declares no members, so it serves only as a type marker.
 */
package com.nd.android.pandareader.chapterdownload;

public abstract interface ChapterOrderCallback 
{
}
