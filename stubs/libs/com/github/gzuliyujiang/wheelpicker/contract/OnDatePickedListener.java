// Stand-in for AndroidPicker WheelPicker (not served here): told the date confirmed in a DatePicker; month and day count from 1.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
