/*
 * Opens a detail screen when clicked: it looks up the NdPersonalData entry for
 * MetaDetail.Meta.hasten and passes it with a null third argument to
 * MetaDetailHelper.toMetaDeatil.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.netprotocol.NdPersonalData;

final class MetaDetailClickListener implements android.view.View.OnClickListener
{
    final HastenActivity activity;

    MetaDetailClickListener(HastenActivity activity)
    {
        this.activity = activity;
    }

	public final void onClick(View view)
	{
        NdPersonalData.Entry entry = MetaDetail.getNdPersonalDataEntry(MetaDetail.Meta.hasten);
        MetaDetailHelper.toMetaDeatil(activity, entry, null);
	}
}
