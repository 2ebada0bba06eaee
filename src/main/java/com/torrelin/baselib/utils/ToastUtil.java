/*
 * Shows short toasts: either plain text, or a custom view with an icon and text laid out by
 * orientation. Both custom variants build the same view in show(). The icon is added first, so it
 * sits on the left in a horizontal row and on top in a vertical one.
 */
package com.torrelin.baselib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 图标在左边，右边是标题和内容
     */
    public static void showImageLeft(Context context, String title, String message, int iconRes) {
        // Title and message share one TextView, split by a newline.
        show(context, LinearLayout.HORIZONTAL, iconRes, title + "\n" + message);
    }

    /**
     * 图标在上面，下面是内容
     */
    public static void showImageTop(Context context, String message, int iconRes) {
        show(context, LinearLayout.VERTICAL, iconRes, message);
    }

    private static void show(Context context, int orientation, int iconRes, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        textView.setPadding(16, 8, 16, 8);
        layout.addView(icon);
        layout.addView(textView);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
