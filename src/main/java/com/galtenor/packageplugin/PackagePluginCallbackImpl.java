package com.galtenor.packageplugin;

import android.app.Activity;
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
        windowManager.addView(flowView, FlowView.windowParams(position[0], position[1]));
    }
}
