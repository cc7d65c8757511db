/*
 * Each accelerometer reading is compared with the previous one, and the last values are always
 * kept. When the squared length of the change passes THRESHOLD, the registered listener is called
 * with true, which marks a shake-driven change; SkinManager.refresh calls the same method with
 * false.
 */
package com.nd.android.pandareader.skin;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener of ShakeSensorManager: a shake asks the listener for a random skin.
 */
final class ShakeSensorListener implements SensorEventListener
{
    /**
     * This bounds the squared change in m/s², so one reading must differ from the last by more
     * than about 10.95 m/s².
     */
    private static final int THRESHOLD = 120;
    private float lastX;
    private float lastY;
    private float lastZ;
    private SkinChangeListener listener;

    final void setListener(SkinChangeListener listener)
    {
        this.listener = listener;
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public final void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || event.values.length < 3)
            return;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first event is compared with zeros. A device at rest reading (0, 0, 9.8) gives
        // 96.04, below the threshold, so it does not fire.
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Without a listener the readings are still tracked, so one set later starts from current
        // values.
        if (dx * dx + dy * dy + dz * dz > THRESHOLD && listener != null)
            listener.onSkinChanged(true);
    }
}
