/*
 * Reports a shake when the accelerometer reading jumps sharply between two consecutive events.
 */
package com.nd.android.pandareader.shakeshare;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ShakeDetector implements SensorEventListener {
	private final int axisX = 0;
	private final int axisY = 1;
	private final int axisZ = 2;
	private float lastX;
	private float lastY;
	private float lastZ;
	private float x;
	private float y;
	private float z;
	private int threshold = 120;
	private ShakeListener listener;
	
	public ShakeDetector(ShakeListener listener) {
		this.listener = listener;
	}
	
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public final void onSensorChanged(SensorEvent event)
	{
		// Events from other sensors, or with fewer than three values, are ignored and leave the
		// previous reading unchanged.
		if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) && (event.values.length >= 3))
		{
			this.x = event.values[0];
			this.y = event.values[1];
			this.z = event.values[2];
			
			// The squared distance between successive readings must exceed 120, a change of about
			// 11 m/s². For example, a jump of 12 on one axis gives 144 and fires. Every event
			// above the threshold fires again.
			if ((double)
					((this.x - this.lastX) 
							* (this.x - this.lastX) 
							+ (this.y - this.lastY) 
							* (this.y - this.lastY)
							+ (this.z - this.lastZ)
							* (this.z - this.lastZ)
						) 
				> this.threshold) 
			{
				this.listener.onShake();
			}
			
			// The previous reading starts at zero, so the first event compares against (0,0,0).
			// With gravity alone, about 9.8, that gives about 96, which is below the threshold.
			this.lastX = this.x;
			this.lastY = this.y;
			this.lastZ = this.z;
		}
	}
}
