/*
 * Runs a full-screen camera screen that captures a document photo for text recognition and passes
 * it to OcrCropActivity, or passes a single photo picked from the album instead. When the camera
 * is ready, onInitComplete sizes the preview and records cameraPreviewTopOffset, the number of
 * preview pixels pushed above the screen. Both the capture cropping and the focus-marker placement
 * use that offset. A capture decodes the JPEG bytes, cuts off the hidden strip, rotates by
 * picRotationDegree and shrinks toward a 1920 px long edge, then saves the file and starts the
 * crop screen. The orientation callbacks keep the icon rotation and picRotationDegree current, and
 * a successful crop result closes this screen.
 */
package com.valdenix.ai.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ImageUtils;
import com.valdenix.ai.R;
import com.valdenix.ai.camera.manager.SensorController;
import com.valdenix.ai.camera.model.CameraSize;
import com.valdenix.ai.camera.util.CameraUtils;
import com.valdenix.ai.camera.views.CameraPreview;
import com.valdenix.ai.common.Constant;
import com.valdenix.ai.library.mvvm.BaseMvvmActivity;
import com.valdenix.ai.library.utils.Blog;
import com.valdenix.ai.library.utils.GlideEngine;
import com.valdenix.ai.library.utils.ToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * operation: ocr拍照页
 */
public class OcrCameraActivity extends BaseMvvmActivity<CommonViewModel>
        implements View.OnClickListener,
        View.OnTouchListener,
        SensorController.OrientationChangeListener,
        CameraPreview.InitCompleteListener,
        SensorController.CameraFocusListener {
    private static final String TAG = OcrCameraActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell an album pick from a returning crop screen.
     */
    private static final int SELECT_PHOTO_REQUEST_CODE = 1;

    private static final int PHOTO_THUMB_SIZE = 100;
    /**
     * Minimum milliseconds between two orientation changes that onOrientationChange acts on;
     * changes arriving sooner are dropped.
     */
    private static final int ORIENTATION_TIME_INTERVAL = 1000;
    /**
     * A sensor-triggered auto focus is skipped while the last manual tap-to-focus is younger than
     * this many milliseconds.
     */
    private static final int FOCUS_EVERY_INTERVAL = 1500;
    private static final int CROP_REQUEST_CODE = 2;
    /**
     * Long-edge target in pixels, shared by getSampleSize and calculateScale.
     */
    private static final int MAX_LENGTH_IN_PIXELS = 1920;
    private static final int ZOOM_UNIT = 3;
    /**
     * Number of preview pixels hidden above the visible area; it stays zero when the preview fits
     * and is set only in onInitComplete.
     */
    private int cameraPreviewTopOffset;
    /**
     * Runs the delayed hiding of the focus marker; its queue is cleared on every new focus so each
     * marker gets its own full delay.
     */
    private Handler mHandler = new Handler();
    private ImageView flashLightIv, closeIv,
            photoAlbumIv, takePicturesIv, focusIv;
    private boolean isFlashOn = false;
    private CameraPreview cameraPreview;
    private TextView takePictureTipTv;
    private FrameLayout cpContainerRl;
    /**
     * Rotation currently applied to the control icons, normally 0, 90, 180 or 270; takePhoto reads
     * it at shutter time as the device orientation.
     */
    private int currIconDegree = 0;
    private long lastRotationTime;
    /**
     * Starts at -1 so the first orientation callback always passes the same-degree check.
     */
    private int lastRotationDegree = -1;
    private CameraSize photoSize = new CameraSize();
    /**
     * Camera display orientation, used as the rotation applied to the decoded picture.
     */
    private int picRotationDegree;
    /**
     * Time of the last tap-to-focus, compared against FOCUS_EVERY_INTERVAL in onFocus.
     */
    private long lastManualFocusTime;

    @Override
    protected int getLayout() {
        return R.layout.activity_ocr_camera;
    }

    @Override
    public void setStateBarView(View mStateView) {
        mStateView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        // Hides the status bar and paints its placeholder view black so the camera screen is
        // full-screen.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .statusBarView(mStateView)
                .init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void initView() {
        cameraPreview = findViewById(R.id.activity_camera_cp);
        closeIv = findViewById(R.id.activity_camera_close_iv);
        photoAlbumIv = findViewById(R.id.activity_camera_photo_album_iv);
        takePicturesIv = findViewById(R.id.activity_camera_take_pictures_iv);
        flashLightIv = findViewById(R.id.activity_camera_flash_light_iv);
        focusIv = findViewById(R.id.activity_camera_focus_iv);
        cpContainerRl = findViewById(R.id.activity_camera_cp_container_rl);
        takePictureTipTv = findViewById(R.id.activity_camera_take_picture_tip_tv);
        // Touches on the preview drive tap-to-focus, and camera readiness arrives in
        // onInitComplete.
        cameraPreview.setOnTouchListener(this);
        cameraPreview.setInitCompleteListener(this);

        closeIv.setOnClickListener(this);
        photoAlbumIv.setOnClickListener(this);
        takePicturesIv.setOnClickListener(this);
        flashLightIv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview on every resume and re-enables it, because takePhoto disables it;
        // the flash icon is re-read from the real flash state.
        if (cameraPreview != null) {
            cameraPreview.onStart(this);
            cameraPreview.setEnabled(true);
            isFlashOn = cameraPreview.isFlashLightOn();
            flashLightIv.setImageResource(isFlashOn ? R.mipmap.icon_flash_light : R.mipmap.icon_flash_dark);
        }
        // Orientation updates only flow while the sensor controller is started here and stopped in
        // onPause.
        SensorController.getInstance().onStart();
        SensorController.getInstance().addOrientationChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }
        SensorController.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.activity_camera_close_iv: {
                onBackPressed();
                break;
            }
            case R.id.activity_camera_photo_album_iv: {
                openPhotoAlbum();
                break;
            }
            case R.id.activity_camera_take_pictures_iv: {
                takePhoto();
                break;
            }
            case R.id.activity_camera_flash_light_iv: {
                // Flash toggles only when the device reports one; switchFlashLight returns the new
                // state, and that state picks the icon.
                if (CameraUtils.hasFlash(this)) {
                    isFlashOn = cameraPreview.switchFlashLight();
                    flashLightIv.setImageResource(isFlashOn ? R.mipmap.icon_flash_light : R.mipmap.icon_flash_dark);
                } else {
                    ToastUtil.show(getString(R.string.the_device_does_not_support_flash), Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    }

    private void takePhoto() {
        // Disabling the preview blocks further taps while a shot is in progress; only onResume
        // enables it again.
        cameraPreview.setEnabled(false);
        cameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // The orientation is captured before any other work so the crop uses the device
                // angle at the moment of the shot.
                final int degreeNow = currIconDegree;
                try {
                    Camera.Parameters params = camera.getParameters();
                    Camera.Size size = params.getPictureSize();
                    photoSize.setSize(size.width, size.height);
                    //停止预览,拍照之后无法接收touch事件了,
                    camera.stopPreview();
                } catch (RuntimeException e) {
                    // If reading parameters or stopping the preview throws, the error is reported
                    // and nothing is saved.
                    CrashReport.postCatchedException(e);
                    return;
                }
                savePhotoAndStartCrop(data, degreeNow);
            }
        });
    }

    private void savePhotoAndStartCrop(byte[] data, int currRotationDegree) {
        if (data == null) {
            return;
        }
        //将数据转换成Bitmap保存
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        // The first decode reads only the picture's width and height without allocating pixels, so
        // the sample size can be chosen first.
        tempOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, tempOptions);
        Matrix matrix = new Matrix();
        matrix.postRotate(picRotationDegree);
        //计算缩放比例
        int sampleSize = getSampleSize(tempOptions);
        //计算起始位置
        int lastX = 0;
        int lastY = 0;
        // The preview was shifted up by a negative top margin, so its top fraction
        // offset/previewHeight is off screen. The same fraction is cut from the picture: with
        // offset 200, preview height 2000, picture height 3000 and sampleSize 2, lastY =
        // (int)(3000 * 0.1) / 2 = 150 decoded rows. When the summed angle is 90 or 270, the sensor
        // image lies sideways and columns are cut from the left instead.
        if (cameraPreviewTopOffset > 0) {
            //原图和预览画面的比，换算出跳过原图应当跳过的距离
            //图片的长宽与预览图的长宽将会是相反的
            float out = (float) (cameraPreviewTopOffset) / cameraPreview.getHeight();
                    /**
                     * 当预览图翻转了90°或者270°。则宽对应宽，高对应高
                     * 没有翻转，则宽对应高，高对应宽
                     */
            if ((currRotationDegree + picRotationDegree) % 180 == 0) {
                lastY = (int) (tempOptions.outHeight * out) / sampleSize;
            } else {
                lastX = (int) (tempOptions.outWidth * out) / sampleSize;
            }
        }
        //计算缩放比例
        float scaleValue = sampleSize * calculateScale(tempOptions.outHeight - lastY * sampleSize, tempOptions.outWidth - lastX * sampleSize);

        Blog.d(TAG, "sampleSize--->" + sampleSize + "scaleValue--->" + scaleValue + "options.outHeight---->" + tempOptions.outHeight + "options.outWidth---->" + tempOptions.outWidth);
        //使用计算出的inSampleSize加载到内存
        tempOptions.inJustDecodeBounds = false;//位图不为空
        // RGB_565 stores two bytes per pixel with no alpha channel, which halves memory compared
        // to ARGB_8888 for a large photo.
        tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        tempOptions.inSampleSize = sampleSize;
        Bitmap decodeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, tempOptions);
        // Only shrinking is applied; a value of 1 or more means the decoded bitmap is already
        // within the limit.
        if (scaleValue < 1) {
            matrix.postScale(scaleValue, scaleValue);
        }
        // The crop, rotation and scaling happen in one pass, starting at (lastX, lastY) and
        // running to the far edges, with filtering for smoother resampling.
        Bitmap rotateBitmap = Bitmap.createBitmap(decodeBitmap, lastX, lastY,
                decodeBitmap.getWidth() - lastX,
                decodeBitmap.getHeight() - lastY,
                matrix, true);
        //更新照片大小，照片位置
        photoSize.setSize(rotateBitmap.getWidth(), rotateBitmap.getHeight());
        String path = getSavePath();
        // Saved as JPEG at quality 90 before the crop screen is opened with that path.
        ImageUtils.save(rotateBitmap, path, Bitmap.CompressFormat.JPEG, 90);
        startOcrCropActivity(path);
    }

    private void startOcrCropActivity(String path) {
        OcrCropActivity.startActivityForResult(this, path, CROP_REQUEST_CODE);
        overridePendingTransition(R.anim.library_in_alpha, R.anim.library_out_alpa);
    }


    private String getSavePath() {
        // The millisecond timestamp keeps successive captures from overwriting each other in the
        // OCR picture directory.
        String picName = "pic" + System.currentTimeMillis() + ".jpg";
        return Constant.Companion.getOcrPicDir() + picName;
    }

    private void openPhotoAlbum() {
        // Storage read and write permissions are requested first; on denial or error nothing
        // happens. The subscription is kept in mDisposable.
        Disposable disposable = new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(hasPermission -> {
                    if (hasPermission) {
                        // Opens the album for exactly one photo, with the puzzle and clean menus
                        // off; the result comes back to onActivityResult.
                        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                                .setPuzzleMenu(false)
                                .setCleanMenu(false)
                                .setCount(1)
                                .start(SELECT_PHOTO_REQUEST_CODE);
                    }
                }, throwable -> {

                });
        mDisposable.add(disposable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled album or crop leaves this screen open.
        if (RESULT_OK == resultCode) {
            if (SELECT_PHOTO_REQUEST_CODE == requestCode) {
                if (data != null) {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
                    if (photos.size() > 0) {
                        startOcrCropActivity(photos.get(0).path);
                    }
                }
            } else if (CROP_REQUEST_CODE == requestCode) {
                // A successful crop ends the capture flow, so this screen closes.
                finish();
            }
        }
    }

    /**
     * Scale factor that keeps both dimensions within {@link OcrCameraActivity#MAX_LENGTH_IN_PIXELS};
     * never larger than 1.
     */
    private float calculateScale(int height, int width) {
        float scaleValue = 1;
        if (null != photoSize) {
            // Each ratio can only lower the value from 1, so the result is min(1, 1920/height,
            // 1920/width); for height 3000 and width 4000 that is min(0.64, 0.48) = 0.48.
            float heightRatio = MAX_LENGTH_IN_PIXELS / (float) height;
            if (heightRatio < scaleValue) {
                scaleValue = heightRatio;
            }
            float widthRatio = MAX_LENGTH_IN_PIXELS / (float) width;
            if (widthRatio < scaleValue) {
                scaleValue = widthRatio;
            }
        }
        return scaleValue;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a single-finger lift starts a manual focus; all events are consumed by returning
        // true.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    // Recording the tap time keeps sensor-driven auto focus from overriding this
                    // manual focus for FOCUS_EVERY_INTERVAL.
                    lastManualFocusTime = System.currentTimeMillis();
                    startFocus(event);
                }
                break;
            }
        }
        return true;
    }

    /**
     * A null event focuses on the centre of the container. Any focus in progress is cancelled
     * first, and a camera error there is only logged.
     */
    private void startFocus(MotionEvent event) {
        showFocusView(event);
        if (cameraPreview.getCamera() != null) {
            try {
                cameraPreview.getCamera().cancelAutoFocus();
            } catch (RuntimeException e) {
                Blog.w(TAG, "Unexpected exception while cancelling focusing" + e);
            }
        }
        cameraPreview.focus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The marker hides as soon as focusing finishes, whether or not it succeeded.
                focusIv.setVisibility(View.GONE);
                focusIv.clearAnimation();
            }
        });
    }

    private void showFocusView(MotionEvent event) {
        float centerX, centerY;
        if (event == null) {
            centerX = cpContainerRl.getLeft() + cpContainerRl.getWidth() / 2;
            centerY = cpContainerRl.getTop() + cpContainerRl.getHeight() / 2;
        } else {
            centerX = event.getX();
            centerY = event.getY();
            // Touch coordinates come from the shifted preview, so the hidden top offset is
            // subtracted to get container coordinates.
            if (cameraPreviewTopOffset > 0) {
                centerY -= cameraPreviewTopOffset;
            }
        }

        ViewGroup.LayoutParams layoutParams = focusIv.getLayoutParams();
        int left, top, right, bottom;
        // The marker is clamped to stay inside the container. With marker width 120 and centerX
        // 40, half the width (60) is at least 40, so left is 0 and right is 120; near the right
        // edge the marker is pinned to the container's right.
        if (layoutParams.width / 2f >= centerX) {
            left = 0;
            right = layoutParams.width;
        } else if (layoutParams.width / 2f + centerX > cpContainerRl.getRight()) {
            left = cpContainerRl.getRight() - layoutParams.width;
            right = cpContainerRl.getRight();
        } else {
            left = (int) (centerX - layoutParams.width / 2f);
            right = (int) (centerX + layoutParams.width / 2f);
        }
        if (layoutParams.height / 2f >= centerY) {
            top = 0;
            bottom = layoutParams.height;
        } else if (layoutParams.height / 2f + centerY > cpContainerRl.getBottom()) {
            top = cpContainerRl.getBottom() - layoutParams.height;
            bottom = cpContainerRl.getBottom();
        } else {
            top = (int) (centerY - layoutParams.height / 2f);
            bottom = (int) (centerY + layoutParams.height / 2f);
        }
        ViewGroup.LayoutParams newParams = new ViewGroup.MarginLayoutParams(focusIv.getLayoutParams());
        ((ViewGroup.MarginLayoutParams) newParams).setMargins(left, top, right, bottom);
        newParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) newParams);
        newParams.width = layoutParams.width;
        newParams.height = layoutParams.height;
        focusIv.setLayoutParams(newParams);
        focusIv.setVisibility(View.VISIBLE);
        /**
         * 自动聚焦图片的缩放动画
         */
        ScaleAnimation autoFocus = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, focusIv.getWidth() / 2, focusIv.getHeight() / 2);
        autoFocus.setDuration(500);
        autoFocus.setFillAfter(true);
        focusIv.startAnimation(autoFocus);
        // Pending hides from an earlier focus are dropped so the new marker stays for the full 3
        // seconds.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusIv.setVisibility(View.GONE);
                focusIv.clearAnimation();
            }
        }, 3000);
    }

    @Override
    public void onOrientationChange(int degree) {
        if (lastRotationDegree == degree) {
            //角度没有变化
            return;
        }
        // Changes closer than ORIENTATION_TIME_INTERVAL to the last accepted one are ignored,
        // which damps sensor jitter.
        if (System.currentTimeMillis() - lastRotationTime < ORIENTATION_TIME_INTERVAL) {
            return;
        }
        lastRotationTime = System.currentTimeMillis();
        lastRotationDegree = degree;
        picRotationDegree = cameraPreview.getCameraDisplayOrientation() % 360;
        // Icons turn opposite to the device so they stay upright: a device degree of 90 gives an
        // icon angle of 270.
        int newDegree = degree == 0 ? 0 : 360 - degree;
        if (currIconDegree != newDegree) {
            // These rewrites keep each turn at 90 degrees. Going from 0 to 270 animates 360 to
            // 270, and going from 270 to 0 animates -90 to 0, instead of a 270-degree swing.
            if (currIconDegree == 0 && newDegree == 270) {
                currIconDegree = 360;
            }
            if (currIconDegree == 270 && newDegree == 0) {
                currIconDegree = -90;
            }
            ObjectAnimator closeAnim = ObjectAnimator.ofFloat(closeIv, "rotation", currIconDegree, newDegree);
            ObjectAnimator takePictureTipAnim = ObjectAnimator.ofFloat(takePictureTipTv, "rotation", currIconDegree, newDegree);
            ObjectAnimator photoAlbumAnim = ObjectAnimator.ofFloat(photoAlbumIv, "rotation", currIconDegree, newDegree);
            ObjectAnimator lightAnim = ObjectAnimator.ofFloat(flashLightIv, "rotation", currIconDegree, newDegree);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(300);
            // All four controls rotate together over 300 ms.
            animatorSet.play(closeAnim).with(takePictureTipAnim).with(photoAlbumAnim).with(lightAnim);
            animatorSet.start();
            currIconDegree = newDegree;
        }
    }

    @Override
    public void onInitComplete(Camera.Size size, int rotation) {
        if (size != null) {
            picRotationDegree = rotation;
            int needHeight;
            // The height the preview needs to show the camera size at the view's width without
            // distortion. At 90 or 270 degrees the size's width and height swap: for view width
            // 1080, size 1920x1080 and rotation 90, needHeight = 1080 / 1080 * 1920 = 1920.
            if (rotation % 180 == 0) {
                needHeight = (int) (cameraPreview.getWidth() * 1.0f / size.width * size.height);
            } else {
                needHeight = (int) (cameraPreview.getWidth() * 1.0 / size.height * size.width);
            }
            Blog.i(TAG, "needHeight:" + needHeight + ", currHeight: " + cameraPreview.getHeight() + ", bestPreSize:" + size.width + "," + size.height);
            // If the view is shorter, for example 1700 against 1920, the offset becomes 220. A top
            // margin of -220 lines up the bottoms and pushes the top 220 px off screen.
            if (needHeight > cameraPreview.getHeight()) {
                cameraPreviewTopOffset = needHeight - cameraPreview.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraPreview.getLayoutParams();
                //底部对齐！！！！
                params.setMargins(0, cameraPreview.getHeight() - needHeight, 0, 0);
                cameraPreview.setLayoutParams(params);
            }
        }
        // The preview starts only after its size is settled, then focuses once on the centre.
        cameraPreview.firstStart();
        startFocus(null);
    }


    @Override
    public void onFocus() {
        // Sensor-triggered focus is skipped while a marker animation is attached or a manual focus
        // happened within FOCUS_EVERY_INTERVAL.
        if (focusIv.getAnimation() == null) {
            if (System.currentTimeMillis() - lastManualFocusTime > FOCUS_EVERY_INTERVAL) {
                startFocus(null);
            }
        }
    }

    /**
     * Returns the power-of-two inSampleSize that brings the larger dimension below
     * {@link OcrCameraActivity#MAX_LENGTH_IN_PIXELS}.
     */
    public static int getSampleSize(final BitmapFactory.Options options) {
        int requiredSize;
        //初始化缩放比例
        int sampleSize = 1;
        // The sample size doubles while half the current sampled length is still at least 1920. A
        // 3840 px edge gives 2, which decodes to 1920. A 4000 px edge also gives 2 and decodes to
        // 2000, leaving calculateScale to reduce the rest. A 1920 px edge stays at 1.
        requiredSize = Math.max(options.outWidth, options.outHeight);
        //每次翻倍，直到较长边缩小到限制以内
        while (requiredSize / (sampleSize * 2) >= MAX_LENGTH_IN_PIXELS) {
            sampleSize *= 2;
        }
        return sampleSize;
    }


}
