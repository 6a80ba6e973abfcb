package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    /**
     * One shared toast. The previous one is cancelled so quick messages replace each other instead
     * of queueing. It is made on the application context, so it keeps no finished activity.
     */
    static Toast toast;

    /*show a Toast*/

    public static void show(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);

        // 控制toast 显示的位置
        toast.setGravity(Gravity.CENTER, 0, -20);

        toast.show();
    }

    public static void show(Context context, int messageId) {
        if (toast != null) {
            toast.cancel();
        }

        String message = context.getResources().getString(messageId);
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);

        // 控制toast 显示的位置
        toast.setGravity(Gravity.CENTER, 0, -20);

        toast.show();
    }
}
