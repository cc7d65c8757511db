/*
 * Plain holder with public fields, set by whatever reads the layer.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

/**
 * The three header shorts of a type 1 list layer.
 */
public final class ListInfo
{
    public short assetDir;
    public short schemeCount;
    public short itemCount;
}
