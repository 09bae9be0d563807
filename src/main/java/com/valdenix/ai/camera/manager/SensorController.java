/*
 * Turns accelerometer readings into two signals for the camera screen: a one-shot focus request
 * when the device comes to rest after moving, and a rotation snapped to a right angle. One shared
 * instance registers itself with the SensorManager in onStart. Each event is posted to a private
 * HandlerThread, where calculateStatusAndFocus and then calculateOrientation run, and listener
 * callbacks are posted back to the main looper. onStop unregisters, drops the focus listener and
 * the orientation listener list, and clears pending work on both handlers, so listeners have to be
 * supplied again after every stop.
 */
package com.valdenix.ai.camera.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valdenix.ai.library.config.AppConfig;
import com.valdenix.ai.library.utils.Blog;

import java.util.ArrayList;
import java.util.List;

/**
 * 传感器控制器
 */
public class SensorController implements SensorEventListener {
    public static final String TAG = "SensorController";

    /**
     * The state runs NONE to STATIC on the first reading after a reset, then switches between
     * STATIC and MOVE on each later reading.
     */
    public static final int STATUS_STATIC = 1;//静态模式
    public static final int STATUS_MOVE = 2;//移动模式
    public static final int STATUS_NONE = 0;//初始模式

    /**
     * Indexes into SensorEvent.values for the three accelerometer axes.
     */
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;

    /**
     * 再次延时时间 100ms
     */
    public static final int FOCUS_DELAY_DURATION = 100;
    /**
     * Created lazily by getInstance; nothing shown resets it, so the one instance and its worker
     * thread stay for the process lifetime.
     */
    private static SensorController mInstance;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    /**
     * The work handler runs all sensor math off the main thread, and mainHandler delivers every
     * listener callback on the UI thread.
     */
    private Handler workHandler;
    private Handler mainHandler;
    private CameraFocusListener mCameraFocusListener;
    /**
     * Previous reading truncated to whole units, used to measure movement between consecutive
     * events.
     */
    private int mX;
    private int mY;
    private int mZ;
    /**
     * Time the device last came to rest; canFocusIn arms a single focus request that fires once
     * more than FOCUS_DELAY_DURATION ms have passed since this time.
     */
    private long lastStaticStamp = 0L;
    private boolean canFocusIn = false;//延迟对焦flag
    /**
     * Stays false when no accelerometer is listed, in which case onStart registers nothing and no
     * events arrive.
     */
    private boolean hasAccelerometerSensor = false;//是否有加速传感器

    private int mStatus = STATUS_NONE;//初始状态none

    private SensorController() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread workAdapterThread = new HandlerThread(TAG);
        workAdapterThread.start();
        workHandler = new Handler(workAdapterThread.getLooper());
        mSensorManager = (SensorManager) AppConfig.INSTANCE.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            Blog.w(TAG, "SensorManager is null");
            return;
        }
        // 判断有没有加速传感器
        List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Any accelerometer in the full list enables registration; the default accelerometer is
        // the one actually used.
        if (deviceSensors != null && deviceSensors.size() > 0) {
            for (Sensor s : deviceSensors) {
                if (Sensor.TYPE_ACCELEROMETER == s.getType()) {
                    hasAccelerometerSensor = true;
                }
            }
        }
        if (hasAccelerometerSensor) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Double-checked lazy creation; the first call needs AppConfig to hold the Application
     * already, because the constructor fetches the sensor service from it.
     */
    public static SensorController getInstance() {
        if (mInstance == null) {
            synchronized (SensorController.class) {
                if (mInstance == null) {
                    mInstance = new SensorController();
                }
            }
        }
        return mInstance;
    }

    public void onStart() {
        if (mSensorManager == null) {
            return;
        }
        // Resetting to STATUS_NONE makes the first event after start a baseline, so the reading
        // left from the last session cannot count as movement.
        restParams();
        if (hasAccelerometerSensor) {
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onStop() {
        if (mSensorManager == null) {
            return;
        }
        // Orientation listeners are discarded together with the list, so callers must add them
        // again after restarting.
        mCameraFocusListener = null;
        if (mOrientationChangeListeners != null) {
            mOrientationChangeListeners.clear();
            mOrientationChangeListeners = null;
        }
        mSensorManager.unregisterListener(this);
        if (mainHandler != null) {
            // Drops focus and orientation callbacks queued but not yet run, and events not yet
            // processed on the sensor thread.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        // Only the event reference crosses threads; both calculations then run in order on the
        // work thread for the same event.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    calculateStatusAndFocus(event);
                    calculateOrientation(event);
                }
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 处理变化的数据
     *
     * @param event 加速传感器事件
     */
    private void calculateStatusAndFocus(SensorEvent event) {
        // Values are truncated toward zero, so each axis moves in whole steps; 9.7 and 9.1 both
        // become 9.
        int x = (int) event.values[_DATA_X];
        int y = (int) event.values[_DATA_Y];
        int z = (int) event.values[_DATA_Z];
        long currenTimeMillis = System.currentTimeMillis();
        if (mStatus != STATUS_NONE) {
            //上次状态不是初始化状态
            int px = Math.abs(mX - x);
            int py = Math.abs(mY - y);
            int pz = Math.abs(mZ - z);
            // Euclidean distance between this and the previous truncated reading. Example:
            // previous (0, 9, 0) and now (1, 10, 0) give sqrt(2) ≈ 1.414 > 1.4, so the state
            // becomes MOVE; a change of 1 on a single axis gives 1.0 and counts as still.
            double value = Math.sqrt(px * px + py * py + pz * pz);
            if (value > 1.4) {
                mStatus = STATUS_MOVE;
            } else {
                // Only the first still reading after movement stamps the time and arms focus;
                // later still readings check the delay. Example: still at t=1000 arms, t=1050
                // waits, t=1150 (150 > 100) posts onFocus and disarms. If no listener is set at
                // that moment, the request is consumed without a callback.
                if (mStatus == STATUS_MOVE) {
                    lastStaticStamp = currenTimeMillis;
                    canFocusIn = true;
                }
                if (canFocusIn) {
                    if (currenTimeMillis - lastStaticStamp > FOCUS_DELAY_DURATION) {
                        canFocusIn = false;
                        if (mCameraFocusListener != null && mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener may have been cleared before this runnable runs.
                                    if (mCameraFocusListener != null) {
                                        mCameraFocusListener.onFocus();
                                    }
                                }
                            });
                        }
                    }
                }
                mStatus = STATUS_STATIC;
            }
        } else {
            // The first reading after a reset only records a baseline and never triggers focus.
            lastStaticStamp = currenTimeMillis;
            mStatus = STATUS_STATIC;
        }
        // Stored last so the next event compares against this reading.
        this.mX = x;
        this.mY = y;
        this.mZ = z;
    }

    /**
     * Derives a 0-359 degree rotation from gravity, or -1 when the device lies too flat, and posts
     * it, snapped to 0, 90, 180 or 270, to every orientation listener.
     */
    private void calculateOrientation(SensorEvent event) {
        float X = -event.values[_DATA_X];
        float Y = -event.values[_DATA_Y];
        float Z = -event.values[_DATA_Z];
        float magnitude = X * X + Y * Y;
        // Don't trust the angle if the magnitude is small compared to the z value
        int orientation = 0;
        // Requires the in-plane component to be at least half of |Z|, since 4(X²+Y²) >= Z²;
        // otherwise -1 is reported.
        if (magnitude * 4 >= Z * Z) {
            float oneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
            // Example: raw (1, 9.8, 0) gives X=-1, Y=-9.8, atan2(9.8, -1) ≈ 95.8°, so 90-96 = -6,
            // normalized to 354; raw (9.8, 0, 0) gives 180°, so -90, normalized to 270.
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        } else {
            orientation = -1;
        }

        // Read once, as onStop on the main thread may null the field meanwhile.
        List<OrientationChangeListener> listeners = mOrientationChangeListeners;
        if (listeners != null && listeners.size() > 0) {
            if (mainHandler != null) {
                final int finalOrientation = orientation;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOrientationChangeListeners == null) {
                            return;
                        }
                        for(OrientationChangeListener orientationChangeListener: mOrientationChangeListeners){
                            // All bounds are exclusive, so an orientation of exactly 0, 45, 135,
                            // 225 or 315, and the flat value -1, produce no callback.
                            if (finalOrientation > 45 && finalOrientation < 135) {
                                orientationChangeListener.onOrientationChange(90);
                            } else if (finalOrientation > 135 && finalOrientation < 225) {
                                orientationChangeListener.onOrientationChange(180);
                            } else if (finalOrientation > 225 && finalOrientation < 315) {
                                orientationChangeListener.onOrientationChange(270);
                            } else if ((finalOrientation > 315 && finalOrientation < 360) || (finalOrientation > 0 && finalOrientation < 45)) {
                                orientationChangeListener.onOrientationChange(0);
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 重置变量
     */
    private void restParams() {
        // lastStaticStamp is left as is; the baseline reading that follows overwrites it.
        mStatus = STATUS_NONE;
        canFocusIn = false;
        mX = 0;
        mY = 0;
        mZ = 0;
    }


    public void setCameraFocusListener(CameraFocusListener cameraFocusListener) {
        mCameraFocusListener = cameraFocusListener;
    }

    private List<OrientationChangeListener> mOrientationChangeListeners;

    /**
     * Creates the list on first use; the same listener added twice is called twice per update.
     */
    public void addOrientationChangeListener(OrientationChangeListener listener) {
        if (mOrientationChangeListeners == null) {
            mOrientationChangeListeners = new ArrayList<OrientationChangeListener>();
        }
        mOrientationChangeListeners.add(listener);
    }

    public interface CameraFocusListener {
        void onFocus();
    }

    public interface OrientationChangeListener {
        void onOrientationChange(int oriention);
    }
}
