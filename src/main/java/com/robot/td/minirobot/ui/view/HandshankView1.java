/*
 * Adds a tilt mode to the joystick view. For type 4, a press starts listening to the gravity
 * sensor, and while the press is held each reading's difference from a neutral reading moves the
 * knob. That position is reported through the same listener and scale as drags. Release or cancel
 * stops the sensor, recenters the knob and reports zero, while other types keep the parent's drag
 * behaviour. The overridden resetX and resetY also clear the neutral reading, so after both axes
 * are recentered the next used reading becomes the new neutral.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HandshankView1 extends HandshankView {
    public SensorManager sensorManager;
    public Sensor sensor;
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings marked unreliable are dropped and do not count toward the skipped readings.
            if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
                if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                    ++HandshankView1.this.shakeCount;

                    // The first readings are skipped; the first used reading becomes the neutral position
                    if (HandshankView1.this.shakeCount >= 10) {
                        // A neutral reading is taken only when both axes have been cleared by
                        // resetX and resetY.
                        if (HandshankView1.this.accelX == Float.MAX_VALUE && HandshankView1.this.accelY == Float.MAX_VALUE) {
                            // The sensor's y component drives horizontal movement and its x
                            // component drives vertical movement.
                            HandshankView1.this.accelX = event.values[1];
                            HandshankView1.this.accelY = event.values[0];
                        }

                        HandshankView1.this.moveByTilt(event.values[1] - HandshankView1.this.accelX, event.values[0] - HandshankView1.this.accelY);
                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    /**
     * Gravity readings counted since the last unregister; the count is cleared there, so each new
     * press skips its first readings again.
     */
    public int shakeCount = 0;
    /**
     * Float.MAX_VALUE marks that no neutral reading has been taken yet for this axis.
     */
    public float accelX = Float.MAX_VALUE;
    public float accelY = Float.MAX_VALUE;
    /**
     * Tilt multiplier: a deviation of 10 / 4 = 2.5 already gives full deflection.
     */
    public float sensitivity = 4.0F;

    public HandshankView1(@NonNull Context context) {
        super(context);
    }

    public HandshankView1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HandshankView1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void unregisterSensor() {
        if (this.sensorManager != null && this.sensorListener != null) {
            this.sensorManager.unregisterListener(this.sensorListener);
            this.shakeCount = 0;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A press still held when the view goes away stops listening, as a release would.
        this.unregisterSensor();
    }

    @Override
    public void resetY() {
        super.resetY();
        this.accelY = Float.MAX_VALUE;
    }

    public final void registerSensor() {
        if (this.sensorManager == null) {
            // The manager and sensor are fetched once and then reused.
            this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
            this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }

        this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void resetX() {
        super.resetX();
        this.accelX = Float.MAX_VALUE;
    }

    public final void moveByTilt(float tiltX, float tiltY) {
        // A reading that differs from neutral by more than 10 on either axis is dropped whole,
        // leaving the knob where it was.
        if (!(tiltX > 10.0F) && !(tiltX < -10.0F) && !(tiltY > 10.0F) && !(tiltY < -10.0F)) {
            // Deviation maps linearly to offset, e.g. 1.0 gives 1.0 / 10 * 4 = 0.4 of rangeX,
            // reported as (int) (0.4 * 12.9) = 5; beyond 2.5 the offset clamps to the range.
            this.offsetX = tiltX / 10.0F * this.sensitivity * this.rangeX;
            if (this.offsetX < -this.rangeX) {
                this.offsetX = -this.rangeX;
            } else if (this.offsetX > this.rangeX) {
                this.offsetX = this.rangeX;
            }

            this.posX = this.centerX + this.offsetX;
            this.offsetY = tiltY / 10.0F * this.sensitivity * this.rangeY;
            if (this.offsetY < -this.rangeY) {
                this.offsetY = -this.rangeY;
            } else if (this.offsetY > this.rangeY) {
                this.offsetY = this.rangeY;
            }

            this.posY = this.centerY + this.offsetY;
            this.invalidate();
            if (this.dataChangedListener != null) {
                int dataX = (int) (this.offsetX / this.rangeX * valueScale);
                int dataY = (int) (-this.offsetY / this.rangeY * valueScale);
                this.dataChangedListener.onDataChanged(dataX, dataY);
            }
        }

    }

    @Override
    public void handleTouch(int action, float x, float y) {
        // In tilt mode the touch coordinates are ignored; only press, release and cancel matter.
        if (this.iconType == 4) {
            this.onSensorAction(action);
        } else {
            super.handleTouch(action, x, y);
        }

    }

    /**
     * A press starts listening. A release or a cancel stops it, recenters the knob and reports
     * (0, 0). Moves are ignored because the sensor drives the knob.
     */
    public void onSensorAction(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.registerSensor();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.unregisterSensor();
                this.resetX();
                this.resetY();
                if (this.dataChangedListener != null) {
                    this.dataChangedListener.onDataChanged(0, 0);
                }
        }

    }
}
