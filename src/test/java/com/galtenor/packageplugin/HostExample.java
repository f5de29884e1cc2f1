package com.galtenor.packageplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import master.OuterDateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The plug-in's start as the master runs it: run with mvn -B test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        String masterPackage = "com.master.app";
        OuterDateProvider provider = Robolectric.setupContentProvider(OuterDateProvider.class,
                masterPackage + ":OuterDateProvider");
        Activity guest = Robolectric.buildActivity(Activity.class).setup().get();

        new PackagePluginCallbackImpl(masterPackage).onActivityCreated(guest);
        shadowOf(Looper.getMainLooper()).idle();

        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(guest.getWindowManager())).getViews();
        View flow = windows.get(windows.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) flow.getLayoutParams();
        System.out.println(flow.getClass().getSimpleName() + " window at x=" + params.x + " y=" + params.y);
        print(flow, "  ");
        System.out.println("Calls that reached the master's provider:");
        for (OuterDateProvider.Call call : provider.calls) {
            System.out.println("  " + call);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String shows = "";
        if (view instanceof ImageView) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shows = " showing " + view.getResources().getResourceEntryName(id);
        }
        System.out.println(indent + view.getClass().getSimpleName() + " at " + at[0] + "," + at[1]
                + " size " + view.getWidth() + "x" + view.getHeight() + shows);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
