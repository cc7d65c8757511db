/*
 * Lazily created singleton that attaches a ShakeSensorListener to the device's first accelerometer
 * so a SkinChangeListener can be told of shakes. register wires it only when shaking is enabled in
 * AppSettings and more than one skin exists; unregister clears the forwarded listener and detaches
 * from the SensorManager. Calls should pair register with unregister, since each register call
 * hands the same shake listener to the sensor service again.
 */
package com.nd.android.pandareader.skin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.List;

public class ShakeSensorManager
{
    private static ShakeSensorManager instance = null;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ShakeSensorListener shakeListener;
    /**
     * Read once when the singleton is built, so a later settings change is not seen by this
     * instance.
     */
    private boolean enabled = AppSettings.getInstance().isShakeEnabled();

    private ShakeSensorManager()
    {
    }

    public static ShakeSensorManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ShakeSensorManager.class)
            {
                if (instance == null)
                    instance = new ShakeSensorManager();
            }
        }
        return instance;
    }

    public final void register(SkinChangeListener listener)
    {
        if ((this.enabled) && (SkinDrawableManager.getSkinCount() > 1))
        {
            LogUtils.debug();
            if (this.sensorManager == null)
            {
                this.sensorManager = ((SensorManager) ApplicationInit.appContext.getSystemService(Context.SENSOR_SERVICE));
                List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                // With no accelerometer, sensorManager is reset to null so the next register call
                // probes again instead of leaving a half-built state.
                if (sensors.size() <= 0)
                {
                    this.sensorManager = null;
                    return;
                }
                this.sensor = sensors.get(0);
                this.shakeListener = new ShakeSensorListener();
            }
            this.shakeListener.setListener(listener);
            // Rate 2 is SENSOR_DELAY_UI. Only the listener changes on each call; sensor and shake listener
            // are created once.
            this.sensorManager.registerListener(this.shakeListener, this.sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public final void unregister()
    {
        // Does nothing when register never found a sensor, since both fields are then still null.
        if ((this.sensorManager != null) && (this.shakeListener != null))
        {
            LogUtils.debug();
            this.shakeListener.setListener(null);
            this.sensorManager.unregisterListener(this.shakeListener);
        }
    }
}
