package com.galtenor.packageplugin;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galtenor.packageplugin.util.ViewUtils;
import com.galtenor.packageplugin.view.v2.FlowView;

/**
 * The plug-in's start: the master app constructs it with its own package and calls
 * onActivityCreated for each activity of the guest app it runs.
 */
public class PackagePluginCallbackImpl {

    public static String masterPackage;

    public PackagePluginCallbackImpl(String masterPackage) {
        PackagePluginCallbackImpl.masterPackage = masterPackage;
    }

    /**
     * Shows the floating ball over the activity at its saved position, unless it was hidden.
     */
    public void onActivityCreated(Activity activity) {
        if (!ViewUtils.showFlow) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        FlowView flowView = new FlowView(activity, windowManager,
                ViewUtils.getFreeInstallImg(activity.getPackageName()));
        int[] position = ViewUtils.getPosition(activity);
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wl.gravity = Gravity.LEFT | Gravity.TOP;
        wl.format = PixelFormat.RGBA_8888;
        wl.x = position[0];
        wl.y = position[1];
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.addView(flowView, wl);
    }
}
