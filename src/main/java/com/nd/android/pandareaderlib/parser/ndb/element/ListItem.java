/*
 * Plain holder; order and duplicates are not checked here.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

/**
 * One key/value pair of a type 2 list layer.
 */
public final class ListItem
{
    public short key;
    public short value;
}
