// Stand-in for AndroidPicker WheelView (not served here): a vertical wheel that shows five items around
// the selected one. It scrolls by dragging and flinging, a tap brings the tapped item to the centre,
// and it always comes to rest on an item, which then becomes the current item.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int itemHeight;
    private final List<Object> data = new ArrayList<>();
    private VelocityTracker velocityTracker;
    private OnWheelChangedListener listener;
    private boolean curtainEnabled;
    /** Scroll distance in pixels; item i is centred when it equals i * itemHeight. */
    private int scrollOffset;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = Math.round(textSize * 2.5f);
        setTextColor(Color.BLACK);
        curtainPaint.setColor(0x14000000);
    }

    /** Replaces the items and shows defaultPosition at once, without calling the listener. */
    public void setData(List<?> data, int defaultPosition) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        scroller.forceFinished(true);
        scrollState = SCROLL_STATE_IDLE;
        scrollOffset = clampPosition(defaultPosition) * itemHeight;
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition() {
        return clampPosition(Math.round((float) scrollOffset / itemHeight));
    }

    public Object getCurrentItem() {
        return data.isEmpty() ? null : data.get(getCurrentPosition());
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Shades the band of the selected item. */
    public void setCurtainEnabled(boolean enabled) {
        curtainEnabled = enabled;
        invalidate();
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(textWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = centerY();
        if (curtainEnabled) {
            canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                    centerY + itemHeight / 2f, curtainPaint);
        }
        if (data.isEmpty()) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int color = textPaint.getColor();
        int current = getCurrentPosition();
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, current - range); i <= Math.min(data.size() - 1, current + range); i++) {
            float itemCenter = centerY + i * itemHeight - scrollOffset;
            float distance = Math.abs(itemCenter - centerY) / itemHeight;
            // Items fade and thin out with their distance from the centre.
            textPaint.setAlpha((int) (Color.alpha(color) * Math.max(0.15f, 1f - distance * 0.35f)));
            textPaint.setFakeBoldText(i == current);
            float baseline = itemCenter - (textPaint.descent() + textPaint.ascent()) / 2;
            // Items are shown by String.valueOf only; the library's WheelView first uses an item's
            // TextProvider text or a set formatter.
            canvas.drawText(String.valueOf(data.get(i)), centerX, baseline, textPaint);
        }
        textPaint.setColor(color);
        textPaint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = y;
                lastY = y;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(y - downY) < touchSlop) {
                    break;
                }
                if (!dragged) {
                    dragged = true;
                    lastY = y;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                moveTo(scrollOffset + Math.round(lastY - y));
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int target = getCurrentPosition() + Math.round((y - centerY()) / itemHeight);
                    smoothScrollTo(clampPosition(target) * itemHeight);
                } else {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        setScrollState(SCROLL_STATE_SCROLLING);
                        postOnAnimation(animator);
                    } else {
                        settle();
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void moveTo(int offset) {
        offset = Math.max(0, Math.min(maxOffset(), offset));
        if (offset != scrollOffset) {
            scrollOffset = offset;
            if (listener != null) {
                listener.onWheelScrolled(this, offset);
            }
            invalidate();
        }
    }

    private void smoothScrollTo(int offset) {
        if (offset == scrollOffset) {
            return;
        }
        scroller.startScroll(0, scrollOffset, 0, offset - scrollOffset, 250);
        setScrollState(SCROLL_STATE_SCROLLING);
        postOnAnimation(animator);
    }

    /** Ends a movement on the nearest item, then reports it as selected. */
    private void settle() {
        int target = getCurrentPosition() * itemHeight;
        if (target != scrollOffset) {
            smoothScrollTo(target);
            return;
        }
        boolean moved = scrollState != SCROLL_STATE_IDLE;
        setScrollState(SCROLL_STATE_IDLE);
        if (moved && listener != null) {
            listener.onWheelSelected(this, getCurrentPosition());
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (listener != null) {
                listener.onWheelScrollStateChanged(this, state);
            }
        }
    }

    /** Moves the scroll on by one animation frame (on the animation clock, whether or not the wheel is drawn). */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrY());
                postOnAnimation(this);
            } else if (scrollState == SCROLL_STATE_SCROLLING) {
                settle();
            }
        }
    };
}
