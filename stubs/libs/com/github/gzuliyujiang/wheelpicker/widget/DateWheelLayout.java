// Stand-in for AndroidPicker WheelPicker (not served here): year, month and day wheels linked so that only dates
// within the range can be chosen and each month has its real number of days.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateWheelLayout extends LinearLayout implements OnWheelChangedListener {
    public static final int MODE_YEAR_MONTH_DAY = 0;
    public static final int MODE_YEAR_MONTH = 1;
    public static final int MODE_MONTH_DAY = 2;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();
    private DateFormatter formatter;
    private DateEntity start;
    private DateEntity end;
    private int year;
    private int month;
    private int day;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        yearWheel = addWheel(context);
        monthWheel = addWheel(context);
        dayWheel = addWheel(context);
        DateEntity today = DateEntity.today();
        setRange(DateEntity.target(today.getYear() - 10, 1, 1), DateEntity.target(today.getYear() + 10, 12, 31), today);
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setOnWheelChangedListener(this);
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** MODE_YEAR_MONTH hides the day wheel, MODE_MONTH_DAY the year wheel. */
    public void setDateMode(int mode) {
        yearWheel.setVisibility(mode == MODE_MONTH_DAY ? View.GONE : View.VISIBLE);
        dayWheel.setVisibility(mode == MODE_YEAR_MONTH ? View.GONE : View.VISIBLE);
    }

    public void setDateFormatter(DateFormatter formatter) {
        this.formatter = formatter;
        refreshYears();
        refreshMonths();
        refreshDays();
    }

    /** A selected date outside the range is moved to the nearest date inside it. */
    public void setRange(DateEntity start, DateEntity end, DateEntity selected) {
        this.start = start;
        this.end = end;
        year = Math.max(start.getYear(), Math.min(end.getYear(), selected.getYear()));
        month = selected.getMonth();
        day = selected.getDay();
        refreshYears();
        refreshMonths();
        refreshDays();
    }

    public void setCurtainEnabled(boolean enabled) {
        yearWheel.setCurtainEnabled(enabled);
        monthWheel.setCurtainEnabled(enabled);
        dayWheel.setCurtainEnabled(enabled);
    }

    public void setTextColor(int color) {
        yearWheel.setTextColor(color);
        monthWheel.setTextColor(color);
        dayWheel.setTextColor(color);
    }

    /** When true, changing the year or month moves the wheels after it back to their first item; otherwise they keep their value where it still exists. */
    public void setResetWhenLinkage(boolean reset) {
        resetWhenLinkage = reset;
    }

    public int getSelectedYear() {
        return year;
    }

    public int getSelectedMonth() {
        return month;
    }

    public int getSelectedDay() {
        return day;
    }

    private void refreshYears() {
        years.clear();
        for (int y = start.getYear(); y <= end.getYear(); y++) {
            years.add(y);
        }
        yearWheel.setData(format(years, 0), years.indexOf(year));
    }

    private void refreshMonths() {
        int min = year == start.getYear() ? start.getMonth() : 1;
        int max = year == end.getYear() ? end.getMonth() : 12;
        month = Math.max(min, Math.min(max, month));
        months.clear();
        for (int m = min; m <= max; m++) {
            months.add(m);
        }
        monthWheel.setData(format(months, 1), month - min);
    }

    private void refreshDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int min = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == end.getYear() && month == end.getMonth()) {
            max = Math.min(max, end.getDay());
        }
        day = Math.max(min, Math.min(max, day));
        days.clear();
        for (int d = min; d <= max; d++) {
            days.add(d);
        }
        dayWheel.setData(format(days, 2), day - min);
    }

    /** field: 0 year, 1 month, 2 day. */
    private List<String> format(List<Integer> values, int field) {
        List<String> texts = new ArrayList<>();
        for (int value : values) {
            if (formatter == null) {
                texts.add(String.valueOf(value));
            } else if (field == 0) {
                texts.add(formatter.formatYear(value));
            } else if (field == 1) {
                texts.add(formatter.formatMonth(value));
            } else {
                texts.add(formatter.formatDay(value));
            }
        }
        return texts;
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        if (view == yearWheel) {
            year = years.get(position);
            if (resetWhenLinkage) {
                month = 1;
                day = 1;
            }
            refreshMonths();
            refreshDays();
        } else if (view == monthWheel) {
            month = months.get(position);
            if (resetWhenLinkage) {
                day = 1;
            }
            refreshDays();
        } else if (view == dayWheel) {
            day = days.get(position);
        }
    }

    @Override
    public void onWheelScrolled(WheelView view, int offset) {
    }

    @Override
    public void onWheelScrollStateChanged(WheelView view, int state) {
    }

    @Override
    public void onWheelLoopFinished(WheelView view) {
    }
}
