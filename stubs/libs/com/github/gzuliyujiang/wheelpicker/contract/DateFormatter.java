// Stand-in for AndroidPicker WheelPicker (not served here): the text the date wheels show for each value.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface DateFormatter {
    String formatYear(int year);

    String formatMonth(int month);

    String formatDay(int day);
}
