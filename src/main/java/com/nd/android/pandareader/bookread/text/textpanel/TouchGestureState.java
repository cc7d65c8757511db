/*
 * Holds the mutable flags of an ongoing touch gesture: status, pointer count, press and sticky
 * state, repeat count and a Message. The getters and setters are plain, with no logic linking the
 * flags. The only derived value is the movement threshold, fixed at construction.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.os.Message;

/**
 * 此类用于记录一些与手势交互相关的标志位
 * 
 * 
 */
public final class TouchGestureState {

	// 状态值
	private int status = -1001;

	// 当前点击的点的数量
	private int pointerCount = 0;

	// 是否处于按住不放的状态
	private boolean pressed;

	// 粘附状态
	private boolean sticky;

	// 重复次数
	private int repeatCount;

	// 传递的消息
	private Message message;

	private static int touchSlopDp = 40;
	private int thresholdPx = 0;

	public TouchGestureState(Context context) {

		float density = (context != null) ? context.getResources().getDisplayMetrics().density
				: 1f;
		// 40dp converted to px with rounding, so density 2.0 gives 80, and a null context uses
		// density 1 and gives 40.
		thresholdPx = (int) (touchSlopDp * density + 0.5f);
	}

	public final int getThresholdPx() {

		return thresholdPx;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setMessage(Message message) {
		this.message = message;
	}

	public final void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public final int getStatus() {
		return status;
	}

	public final void setPointerCount(int pointerCount) {
		this.pointerCount = pointerCount;
	}

	public final void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public final int getPointerCount() {
		return pointerCount;
	}

	public final void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public final boolean isPressed() {
		return pressed;
	}

	public final boolean isSticky() {
		return sticky;
	}

	public final int getRepeatCount() {
		return repeatCount;
	}

	public final Message getMessage() {
		return message;
	}
}
