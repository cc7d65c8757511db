/*
 * Plain holder; nothing here keeps start, end and height consistent.
 */
package com.nd.android.pandareaderlib.parser.image;

/**
 * One line of content found in a bitmap: its first row, the row after it and its height in rows.
 */
final class LineInfo
{
  int start;
  int end;
  int height;
}
