/*
 * Turns accelerometer-style readings into a device rotation in degrees and posts it to a Handler
 * as message 888, with the angle in arg1. ChangeOrientationHandler checks for that same code and
 * maps the angle to an activity orientation.
 */
package com.zentaria.common.interfaces;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * 方向传感器
 */
public class OrientationSensorListenerImpl implements SensorEventListener {

    /**
     * May be null; readings are then computed but not sent anywhere.
     */
    public Handler handler = null;

    public OrientationSensorListenerImpl(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = -event.values[SensorManager.DATA_X];
        float y = -event.values[SensorManager.DATA_Y];
        float z = -event.values[SensorManager.DATA_Z];
        // Stays -1 when the device lies too flat to judge, and -1 is posted as it is.
        int newOrientation = -1;
        // Don't trust the angle if the magnitude is small compared to the z
        // value
        if (4 * (x * x + y * y) >= z * z) {
            // radians to degrees
            float angle = (float) Math.atan2(-y, x) * 57.29578F;
            // Example: held upright in portrait, x is 0 and y is -9.8, so the angle is 90 and the
            // result is 0. In landscape, x is -9.8 and y is 0, so the angle is 180, giving -90,
            // which normalizes to 270.
            newOrientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (newOrientation >= 360) {
                newOrientation -= 360;
            }
            while (newOrientation < 0) {
                newOrientation += 360;
            }
        }

        if (handler != null) {
            handler.obtainMessage(888, newOrientation, 0).sendToTarget();
        }
    }
}
