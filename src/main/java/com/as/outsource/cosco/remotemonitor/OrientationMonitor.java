/*
 * Wraps Android's OrientationEventListener. Raw angles go to onDegrees, which folds them into
 * portrait or landscape and calls the listener only when that state changes. start and stop switch
 * the sensor callbacks on and off.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device's orientation from its sensor and reports each change between portrait and
 * landscape to the listener.
 */
public class OrientationMonitor {

    public interface OrientationListener {
        void onPortrait();

        void onLandscape();
    }

    private final OrientationEventListener sensorListener;
    private OrientationListener listener;
    /**
     * Null until the first reading that falls clearly into one state.
     */
    private Boolean landscape;

    public OrientationMonitor(Context context) {
        sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Readings the sensor cannot place are dropped before the arithmetic.
                if (degrees != ORIENTATION_UNKNOWN) {
                    onDegrees(degrees);
                }
            }
        };
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without an orientation sensor, start does nothing and the listener is never called.
        if (sensorListener.canDetectOrientation()) {
            sensorListener.enable();
        }
    }

    public void stop() {
        sensorListener.disable();
    }

    /**
     * Within 30 degrees of upright or upside down is portrait, within 30 of either side is
     * landscape; angles in between keep the last state.
     */
    void onDegrees(int degrees) {
        // Example: 100 degrees gives min(100, 80) = 80, which is landscape; 170 gives 10,
        // portrait; 45 gives 45, which keeps the last state.
        int fromUpright = Math.min(degrees % 180, 180 - degrees % 180);
        Boolean now = fromUpright <= 30 ? Boolean.FALSE : (fromUpright >= 60 ? Boolean.TRUE : landscape);
        if (now == null || now.equals(landscape)) {
            return;
        }
        landscape = now;
        if (listener != null) {
            if (now) {
                listener.onLandscape();
            } else {
                listener.onPortrait();
            }
        }
    }
}
