/*
 * Progress callback that stores each reported value in its CatalogManager's progress field, which
 * getProgress then returns.
 */
package com.nd.android.pandareader.zone.novelzone;

final class CatalogProgressListener
implements com.nd.android.pandareader.download.ProgressListener
{
final CatalogManager catalog;

CatalogProgressListener(CatalogManager paramCatalogManager)
{
catalog = paramCatalogManager;
}

@Override
public final void onProgress(int paramInt)
{
	catalog.progress = paramInt;
}
}
