/*
 * Sensor listener that keeps the last whole-number orientation reading on the BusinessEntity and
 * tells its orientation observer whenever the reading changes.
 */
package com.hpplay.sdk.sink.business;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class OrientationListener implements SensorEventListener {
    final BusinessEntity businessEntity;

    OrientationListener(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first sensor value is truncated to int, so 90.7 followed by 90.2 gives 90 both times
        // and raises no change.
        int Orientation = (int) event.values[0];
        if (businessEntity.orientationObserver != null && Orientation != businessEntity.mOrientation) {
            SinkLog.i("BusinessEntity", "onSensorChanged mOrientation:" + businessEntity.mOrientation + " Orientation:" + Orientation);
            businessEntity.orientationObserver.onOrientationChanged();
        }
        // Stored even when no observer is set, so a later observer only sees changes from the
        // current reading on.
        businessEntity.mOrientation = Orientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        SinkLog.i("BusinessEntity", "onAccuracyChanged accuracy:" + accuracy);
    }
}
