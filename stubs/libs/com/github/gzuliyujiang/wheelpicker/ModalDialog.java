// Stand-in for AndroidPicker WheelPicker (not served here): a dialog at the bottom of the screen with a cancel and a
// confirm button above the picker's wheels; confirm reports the choice and closes it.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ModalDialog {
    private final Dialog dialog;
    private final LinearLayout content;

    protected ModalDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout header = new LinearLayout(activity);
        header.setPadding(padding, padding, padding, padding);
        TextView cancel = headerButton(activity, "取消", Color.GRAY);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView confirm = headerButton(activity, "确定", 0xFF1AAD19);
        confirm.setOnClickListener(v -> {
            onConfirm();
            dialog.dismiss();
        });
        header.addView(cancel);
        header.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1));
        header.addView(confirm);

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView headerButton(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(color);
        return view;
    }

    protected void setBody(View body) {
        content.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    protected abstract void onConfirm();
}
