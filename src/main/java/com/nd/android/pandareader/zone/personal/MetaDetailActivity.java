/*
 * Hosts a MetaDetail page built from the NdPersonalData.Entry in the launching Intent and hands it
 * the activity's callbacks. The page must produce a view in onCreate, or the activity closes at
 * once. Every later callback checks metaDetail for null, because it stays null when building
 * failed.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdPersonalData;

/**
 * Shows one personal page (a MetaDetail of the entry handed over as MetaDetail.CODE_META) and
 * passes it the activity's events.
 */
public class MetaDetailActivity extends BaseActivity {

	private MetaDetail metaDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NdPersonalData.Entry entry = (NdPersonalData.Entry) getIntent().getSerializableExtra(MetaDetail.CODE_META);
		// An exception from createMetaDetail is only logged; metaDetail stays null and the view
		// check below closes the activity.
		try {
			metaDetail = MetaDetail.createMetaDetail(this, entry, savedInstanceState);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		View view = metaDetail == null ? null : metaDetail.getView();
		if (view == null) {
			finish();
			return;
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (metaDetail != null) {
			metaDetail.remuse();
		}
	}

	@Override
	protected void onPause() {
		// The page pauses before the activity does, the reverse of onResume, where it resumes
		// after.
		if (metaDetail != null) {
			metaDetail.pause();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (metaDetail != null) {
			metaDetail.saveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (metaDetail != null) {
			metaDetail.activityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page sees the key first, and the default handling, such as back, runs only when the
		// page returns false.
		if (metaDetail != null && metaDetail.keyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
		if (metaDetail != null) {
			metaDetail.skinChanged();
		}
	}

	@Override
	public void finish() {
		// The page's finish runs before the activity's own, and this includes the case where
		// onCreate got a page without a view.
		if (metaDetail != null) {
			metaDetail.finish();
		}
		super.finish();
	}
}
