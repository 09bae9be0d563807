// Stand-in for AndroidPicker WheelView (not served here): callbacks of a WheelView.
package com.github.gzuliyujiang.wheelview.contract;

import com.github.gzuliyujiang.wheelview.widget.WheelView;

public interface OnWheelChangedListener {
    /** offset is the scroll distance in pixels from the first item. */
    void onWheelScrolled(WheelView view, int offset);

    /** The wheel came to rest on position after the user moved it. */
    void onWheelSelected(WheelView view, int position);

    void onWheelScrollStateChanged(WheelView view, int state);

    void onWheelLoopFinished(WheelView view);
}
