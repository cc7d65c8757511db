/*
 * Shared base for page-turn effects. It keeps the callback, speed and stop flag that the Effect
 * interface methods set, and turns a subclass's getDistance into a per-frame step through
 * computeStep.
 */
package com.nd.android.pandareader.bookread.ndb.effect;

public abstract class BaseEffect implements Effect {

	protected int width;

	protected boolean reverse;

	protected int duration;
	
	protected abstract float getDistance();
	
	private boolean finished;
	
	private EffectSpeed speed = EffectSpeed.medium;
	
	protected EffectCallback callback;
	
	/**
	 * Scales the subclass distance by the current speed factor. Once requestStop has set finished,
	 * the step is doubled, so the remaining movement is covered in bigger steps.
	 */
	protected final float computeStep() {
		float temp = getDistance();
		final float step = temp * speed.factor;
		if(finished) {
			return step*2;
		}
		return step;
	}
	
	@Override
	public final void requestStop() {
		finished = true;
	}
	@Override
	public final void setSpeed(EffectSpeed speed) {
		this.speed = speed;
	}
	@Override
	public final void finish() {
		EffectCallback callback = this.callback;
		if(reverse) {
			int duration = this.duration;
		}
		// Requires setCallback to have been called first, because the callback is used without a
		// null check.
		callback.onEffectFinished();
	}
	@Override
	public final void setCallback(EffectCallback callback) {
		this.callback = callback;
	}
	
}
