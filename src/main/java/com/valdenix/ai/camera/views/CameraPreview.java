/*
 * A SurfaceView that holds one Camera for the lifetime of its surface. surfaceCreated opens the
 * camera, binds the preview display, picks preview and picture sizes from the screen size and
 * sensor rotation, and reports the result through InitCompleteListener; surfaceDestroyed stops and
 * releases it. Callers then drive it through startPreview or firstStart, focus, flash, autofocus
 * and takePhoto, and each of these does nothing while no camera is held. onStart restores the
 * holder callback and starts the shared SensorController, whose motion-based focus requests reach
 * the supplied listener. An optional preview-frame callback averages frame brightness to report
 * light changes.
 */
package com.valdenix.ai.camera.views;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valdenix.ai.camera.manager.AutoFocusManager;
import com.valdenix.ai.camera.manager.SensorController;
import com.valdenix.ai.camera.util.CameraUtils;
import com.valdenix.ai.camera.util.ScreenUtil;
import com.valdenix.ai.library.utils.Blog;
import com.google.gson.Gson;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static String TAG = "com.valdenix.ai.camera.views.CameraPreview";

    private SurfaceHolder mSurfaceHolder;
    private SensorController mSensorController;
    private AutoFocusManager mAutoFocusManager;
    private LightChangeListener mLightChangeListener;
    private InitCompleteListener mInitCompleteListener;

    private Camera camera;
    private Context mContext;

    /**
     * Ring buffer of the last four average brightness samples, with darkIndex as the next slot;
     * starting every slot at 255 keeps isLight false until four samples at or below DARK_VALUE
     * have arrived.
     */
    private int darkIndex = 0;
    /**
     * Frames that arrive less than SCAN_DELAY_TIME ms after the last sampled one are skipped.
     */
    private long lastRecordTime = System.currentTimeMillis();
    private static final int DARK_VALUE = 80;
    private static final int SCAN_DELAY_TIME = 300;
    private long[] darkList = {255, 255, 255, 255};

    public CameraPreview(Context context) {
        super(context);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all constructors; registering the holder callback here lets surfaceCreated and
     * surfaceDestroyed drive the camera lifecycle.
     */
    private void init(Context context) {
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSensorController = SensorController.getInstance();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where to draw.
        camera = CameraUtils.openCamera();
        // Without a camera every later call on this view is a no-op, and the light detector is not
        // installed.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                Camera.Parameters parameters = camera.getParameters();
                //调整显示方向
                camera.setDisplayOrientation(getCameraDisplayOrientation());
                List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
                List<Camera.Size> rawSupportedPictureSize = parameters.getSupportedPictureSizes();

                Camera.Size bestPreSize;
                // With a sensor rotated by 90 or 270 degrees, screen width and height are swapped
                // before matching. Example: a screen size of 1080x1920 with a 90-degree sensor is
                // matched as w=1920, h=1080.
                if (getCameraDisplayOrientation() % 180 == 0) {
                    bestPreSize = getOptimalPreviewSize(rawSupportedSizes, ScreenUtil.getScreenSize(mContext).width, ScreenUtil.getScreenSize(mContext).height);
                } else {
                    bestPreSize = getOptimalPreviewSize(rawSupportedSizes, ScreenUtil.getScreenSize(mContext).height, ScreenUtil.getScreenSize(mContext).width);
                }

                // If no picture size is close enough in ratio this is null, the next line throws,
                // and the catch below takes the fallback path.
                Camera.Size bestPictureSize = getOptimalPictureSize(rawSupportedPictureSize, bestPreSize);
                parameters.setPreviewSize(bestPreSize.width, bestPreSize.height);
                parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                Blog.i(TAG, "degree: " + getCameraDisplayOrientation() +
                        ", bestPreSize: " + new Gson().toJson(parameters) +
                        ", bestPicSize: " + new Gson().toJson(bestPictureSize) +
                        ", previewSize: " + getWidth() + ", " + getHeight());

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                if (mInitCompleteListener != null) {
                    mInitCompleteListener.onInitComplete(bestPreSize, getCameraDisplayOrientation());
                }
            } catch (Exception e) {
                Blog.d(TAG, "Error setting camera preview: " + e.getMessage());
                // The fallback keeps the camera's current parameters, applies only the rotation,
                // and reports a null size so the listener knows no size was chosen.
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    camera.setDisplayOrientation(getCameraDisplayOrientation());
                    camera.setParameters(parameters);
                    if (mInitCompleteListener != null) {
                        mInitCompleteListener.onInitComplete(null, getCameraDisplayOrientation());
                    }
                } catch (Exception e2) {
                    e.printStackTrace();
                    // The camera is released here; dropping the reference turns later calls into
                    // no-ops, and surfaceDestroyed then skips release.
                    camera.release();
                    camera = null;
                }
            }
        }
        // Runs whether setup succeeded or not; it does nothing without both a listener and a
        // camera.
        addLightChangeDetect();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 获取摄像头旋转角度
     */
    public int getCameraDisplayOrientation() {
        // If getCameraInfo throws, the default orientation 0 is returned.
        Camera.CameraInfo info = new Camera.CameraInfo();

        try {
            Camera.getCameraInfo(CameraUtils.getCameraId(), info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.orientation % 360;
    }

    /**
     * Focus is requested after the preview starts, because Camera.autoFocus is only valid while a
     * preview is running.
     */
    public void firstStart() {
        startPreview();
        focus();
    }

    /**
     * 获取最适合的预览尺寸
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Three passes run in turn: an exact match on one side with the smallest excess on the
        // other, then the closest height among sizes within 0.1 of the target ratio, then the
        // closest height overall. A null or empty list yields null.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // At 0 or 180 degrees the width must equal w and the height must reach h; otherwise the
        // height must equal h and the width must reach w. Example: w=1920, h=1080 with sizes
        // 2160x1080 and 1920x1080 picks 1920x1080, whose excess is 0.
        switch (getCameraDisplayOrientation() % 180) {
            case 0:
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (size.width == w) {
                        if (size.height < h) continue;
                        if (size.height - h < minDiff) {
                            optimalSize = size;
                            minDiff = size.height - h;
                        }
                    }
                }
                break;
            default:
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (size.height == h) {
                        if (size.width < w) continue;
                        if (size.width - w < minDiff) {
                            optimalSize = size;
                            minDiff = size.width - w;
                        }
                    }
                }
                break;
        }
        if (optimalSize != null) {
            return optimalSize;
        } else {
            // No exact match, take the closest height within the aspect ratio tolerance
            for (Camera.Size size : sizes) {
                // minDiff is still Double.MAX_VALUE because the exact pass found nothing. Example:
                // target 1920x1080 (ratio 1.778), sizes 1280x720 and 1440x1080; 1440x1080 is off
                // by 0.44 in ratio and skipped, and 1280x720 is kept.
                if (Math.abs((double) size.width / size.height - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }

        if (optimalSize == null) {
            // The last pass ignores the ratio, so a non-empty list always yields a size.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 最接近预览尺寸的照片尺寸
     */
    public Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, Camera.Size bestPreSize) {
        // Returns the first size whose ratio equals the preview ratio exactly, else the closest
        // ratio within 0.12, else null. Example: for a 1920x1080 preview (1.778), 4032x3024
        // (1.333) is skipped and 4032x2268 (1.778) is returned at once.
        final double ASPECT_TOLERANCE = 0.12;
        double targetRatio = (double) bestPreSize.width / bestPreSize.height;
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double ratio;
        for (Camera.Size size : sizes) {
            ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) == 0) {
                return size;
            }
            Blog.d(TAG, "ratio = " + ratio + " targetRatio = " + targetRatio);
            if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE) {
                if (Math.abs(ratio - targetRatio) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Both setLightChangeListener and surfaceCreated call this, so whichever runs second, once a
     * listener and a camera both exist, installs the callback.
     */
    private void addLightChangeDetect() {
        if (mLightChangeListener != null && camera != null) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    try {
                        long current = System.currentTimeMillis();
                        if (current - lastRecordTime < SCAN_DELAY_TIME) return;
                        lastRecordTime = current;
                        // The preview size is read again on each sampled frame, so it matches
                        // whatever is configured at that moment.
                        int width = camera.getParameters().getPreviewSize().width;
                        int height = camera.getParameters().getPreviewSize().height;
                        long sum = 0, len = width * height;
                        // Only frames of width*height*1.5 bytes are processed, the YUV 4:2:0
                        // layout whose first width*height bytes are the luminance plane. Example:
                        // 640x480 gives len 307200 and expects 460800 bytes.
                        if (Math.abs(data.length - len * 1.5F) < 1e-5F) {  //只适用于YUV420。 其他格式不适用。
                            for (int i = 0; i < len; i += 10) { //每10个数取一个样
                                sum += data[i] & 0xff;
                            }

                            // Turns the sum into an average luminance from 0 to 255 by dividing by
                            // len/10. Example: 640x480 gives a divisor of 30720.
                            sum = sum / (len / 10);
                            //判断是否变暗时，应该使用一个值列表来记录。   比如之前有2个帧是暗的，但最近的2个帧被认为是亮的，那么就认为是亮的状态（或忽略更新）。  这样能去除闪烁
                            darkIndex = darkIndex % darkList.length;
                            darkList[darkIndex] = sum;

                            darkIndex++;
                            // isLight ends true only when all four recent averages are at most
                            // DARK_VALUE (80); a single brighter sample keeps it false.
                            boolean isLight = true;
                            for (int i = 0; i < darkList.length; i++) {
                                if (darkList[i] > DARK_VALUE) {
                                    isLight = false;
                                    break;
                                }
                            }

                            // Reported on every sampled frame, not only when the value changes.
                            if (mLightChangeListener != null)
                                mLightChangeListener.onLightChange(isLight);
                        }
                    } catch (Exception e) {
                        // Any exception drops just that frame.
                        return;
                    }
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the callback stops further surface events reaching this view; onStart adds it
        // back through addCallback.
        holder.removeCallback(this);
        release();
    }

    /**
     * The autofocus manager is stopped and dropped first, and the preview callback is cleared
     * before stopPreview and release; the field is then nulled so the other methods become no-ops.
     */
    private void release() {
        if (mAutoFocusManager != null) {
            mAutoFocusManager.stop();
            mAutoFocusManager = null;
        }

        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void focus() {
        focus(null);
    }

    /**
     * A null callback still starts a focus scan; exceptions, such as calling before the preview
     * starts, are logged and not rethrown.
     */
    public void focus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            try {
                camera.autoFocus(callback);
            } catch (Exception e) {
                Blog.e(TAG, "autoFocus: " + e);
            }
        }
    }

    public void startAutoFocus() {
        // The manager is bound to the camera it was created with; release clears it, so a newly
        // opened camera gets a new manager.
        if (mAutoFocusManager == null && camera != null) {
            mAutoFocusManager = new AutoFocusManager(camera);
        }
        if (mAutoFocusManager != null) {
            mAutoFocusManager.start();
        }
    }

    public void stopAutoFocus() {
        if (mAutoFocusManager != null) {
            mAutoFocusManager.stop();
        }
    }


    /**
     * 切换闪光灯模式
     *
     * @return 切换后true：开启 false：关闭
     */
    public boolean switchFlashLight() {
        // Off becomes torch and returns true; any other mode, including on or auto, becomes off
        // and returns false.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = parameters.getFlashMode();
            // A camera without flash reports no mode, and the light stays off.
            if (flashMode == null) {
                return false;
            }
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                return true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                return false;
            }
        }
        return false;
    }

    public boolean isFlashLightOn() {
        if (camera != null) {
            try {
                String flashMode = camera.getParameters().getFlashMode();
                // Any mode other than off counts as on, and a RuntimeException from getParameters
                // reads as off.
                return !TextUtils.equals(flashMode, Camera.Parameters.FLASH_MODE_OFF);
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    public void takePhoto(Camera.PictureCallback pictureCallback) {
        if (camera != null) {
            try {
                // Only the JPEG callback is supplied; no shutter or raw callback is registered.
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                Blog.e(TAG, "takePhoto: " + e);
            }
        }
    }

    public void startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception e) {
                Blog.e(TAG, "startPreview: Failed" + e);
            }
        }
    }


    /**
     * The holder callback is restored first, then the sensor is reset and registered, then the
     * focus listener is set; SensorController.onStop drops this listener again.
     */
    public void onStart(SensorController.CameraFocusListener cameraFocusListener) {
        addCallback();
        if (mSensorController != null) {
            mSensorController.onStart();
            mSensorController.setCameraFocusListener(cameraFocusListener);
        }
    }

    public void onStop() {
        if (mSensorController != null) {
            mSensorController.onStop();
        }
    }

    public void addCallback() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
        }
    }

    //增加检查i亮度改变监听器，暗黑模式
    public void setLightChangeListener(LightChangeListener lightChangeListener) {
        mLightChangeListener = lightChangeListener;
        addLightChangeDetect();
    }

    /**
     * Null while no surface exists or after setup failed and the camera was released.
     */
    public Camera getCamera() {
        return camera;
    }

    public void setInitCompleteListener(InitCompleteListener initCompleteListener) {
        mInitCompleteListener = initCompleteListener;
    }


    public interface LightChangeListener {
        void onLightChange(boolean isLight);
    }

    public interface InitCompleteListener {
        /**
         * size is null when the camera opened but sizing failed and only the rotation was applied.
         */
        void onInitComplete(Camera.Size size, int previewRotation);
    }
}
