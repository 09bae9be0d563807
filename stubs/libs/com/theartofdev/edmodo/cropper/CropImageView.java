// Stand-in for Android-Image-Cropper (not served here): shows an image fitted to the view with a crop
// window over it. Dragging a corner or an edge resizes the window, dragging inside moves it, and
// getCroppedImage() returns the part of the image under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    private static final String TAG = "CropImageView";
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;
    private static final int MAX_SIZE = 2048;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minCropSize;
    private final float handleLength;

    private final Matrix imageMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final RectF viewCrop = new RectF();
    private Bitmap bitmap;
    private float scale = 1f;
    private int dragEdges;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minCropSize = 42 * density;
        handleLength = 16 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(density);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(3 * density);
    }

    /** Decodes the image off the main thread (sampled down to at most 2048 px, turned upright) and then shows it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap loaded = null;
            try {
                loaded = decode(context, uri);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Failed to load image " + uri, e);
            }
            final Bitmap result = loaded;
            post(() -> showBitmap(result));
        }).start();
    }

    /** The part of the image under the crop window, or null while no image is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right),
                Math.round(cropRect.bottom));
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source;
        try (InputStream in = open(context, uri)) {
            source = BitmapFactory.decodeStream(in, null, options);
        }
        if (source == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        int rotation;
        try (InputStream in = open(context, uri)) {
            rotation = new ExifInterface(in).getRotationDegrees();
        }
        if (rotation == 0) {
            return source;
        }
        Matrix rotate = new Matrix();
        rotate.setRotate(rotation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true);
    }

    private static InputStream open(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }

    private void showBitmap(Bitmap loaded) {
        bitmap = loaded;
        if (bitmap != null) {
            // The window starts over the image with a tenth of it left free on each side.
            float insetX = bitmap.getWidth() * 0.1f;
            float insetY = bitmap.getHeight() * 0.1f;
            cropRect.set(insetX, insetY, bitmap.getWidth() - insetX, bitmap.getHeight() - insetY);
        }
        updateMatrix();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
        imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        imageMatrix.mapRect(viewCrop, cropRect);
        RectF b = imageBounds;
        RectF c = viewCrop;
        canvas.drawRect(b.left, b.top, b.right, c.top, dimPaint);
        canvas.drawRect(b.left, c.bottom, b.right, b.bottom, dimPaint);
        canvas.drawRect(b.left, c.top, c.left, c.bottom, dimPaint);
        canvas.drawRect(c.right, c.top, b.right, c.bottom, dimPaint);
        canvas.drawRect(c, borderPaint);
        float[] xs = {c.left, c.right};
        float[] ys = {c.top, c.bottom};
        for (float x : xs) {
            for (float y : ys) {
                float dx = x == c.left ? handleLength : -handleLength;
                float dy = y == c.top ? handleLength : -handleLength;
                canvas.drawLine(x, y, x + dx, y, handlePaint);
                canvas.drawLine(x, y, x, y + dy, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                imageMatrix.mapRect(viewCrop, cropRect);
                dragEdges = hitTest(x, y, viewCrop);
                if (dragEdges == 0) {
                    return false;
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = 0;
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y, RectF c) {
        int edges = 0;
        boolean alongY = y >= c.top - touchRadius && y <= c.bottom + touchRadius;
        boolean alongX = x >= c.left - touchRadius && x <= c.right + touchRadius;
        if (alongY && Math.abs(x - c.left) <= touchRadius) {
            edges |= LEFT;
        } else if (alongY && Math.abs(x - c.right) <= touchRadius) {
            edges |= RIGHT;
        }
        if (alongX && Math.abs(y - c.top) <= touchRadius) {
            edges |= TOP;
        } else if (alongX && Math.abs(y - c.bottom) <= touchRadius) {
            edges |= BOTTOM;
        }
        if (edges == 0 && c.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Moves the dragged edges by (dx, dy) bitmap pixels, keeping the window inside the image and not smaller than minCropSize. */
    private void drag(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragEdges == MOVE) {
            cropRect.offset(clamp(dx, -cropRect.left, width - cropRect.right), clamp(dy, -cropRect.top, height - cropRect.bottom));
            return;
        }
        float minWidth = Math.min(minCropSize / scale, cropRect.width());
        float minHeight = Math.min(minCropSize / scale, cropRect.height());
        if ((dragEdges & LEFT) != 0) {
            cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - minWidth);
        }
        if ((dragEdges & RIGHT) != 0) {
            cropRect.right = clamp(cropRect.right + dx, cropRect.left + minWidth, width);
        }
        if ((dragEdges & TOP) != 0) {
            cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - minHeight);
        }
        if ((dragEdges & BOTTOM) != 0) {
            cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minHeight, height);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
