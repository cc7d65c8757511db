package com.nd.android.pandareader.zone.personal;

/**
 * A row of the favorite page's lists, as the item click reads it.
 */
public class UserGradeEntryItem
{
}
