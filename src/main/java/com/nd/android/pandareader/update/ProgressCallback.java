/*
 * Update callback whose only non-empty method turns a completed/total pair into a whole percentage
 * and logs it; the other five methods are empty.
 */
package com.nd.android.pandareader.update;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.smartupdate.IUpdateCallback;

final class ProgressCallback implements IUpdateCallback {
	ProgressCallback(UpdateChecker parent) {
		this.owner = parent;
	}

	final UpdateChecker owner;

	@Override
	public final void d() {
	}

	@Override
	public final void a() {
	}

	@Override
	public final void c() {
	}

	@Override
	public final void b() {
	}

	@Override
	public final void e() {
	}

	@Override
	public final void a(long completed, long total) {
		// A zero total leaves the result at 0 instead of dividing; for example, 512 of 2048 gives
		// 51200 / 2048 = 25, computed in long before the int cast.
		int percent = 0;
		if (0 != total) {
			percent = (int) ((100 * completed) / total);
		}
		LogUtils.debug(new StringBuilder().append("progress: ").append(percent)
				.toString());
	}
}
