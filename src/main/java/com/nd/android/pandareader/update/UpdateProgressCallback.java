/*
 * Update callback whose only non-empty method logs download progress as a percentage.
 */
package com.nd.android.pandareader.update;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.smartupdate.IUpdateCallback;

final class UpdateProgressCallback implements IUpdateCallback {

	final UpdateChecker owner;
	
	UpdateProgressCallback(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void a() {
	}

	public final void a(long current, long total) {
		// current*100 is computed as a long, so large byte counts do not overflow. For example,
		// 512 of 2048 gives 25, and a total of 0 gives 0.
		int progress = (int)(total != 0 ? (current * 100 / total) : 0);
		LogUtils.debug("progress: " + progress);
	}

	public final void b() {
	}

	public final void c() {
	}

	public final void d() {
	}

	public final void e() {
	}
}
