package com.galtenor.packageplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtenor.packageplugin.hooks.delegate.ScreenDelegate;
import com.galtenor.packageplugin.util.ViewUtils;
import com.galtenor.packageplugin.view.v2.FlowView;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.OuterDateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating ball as the master starts it over a guest activity, driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class FlowViewTest {

    static final String MASTER = "com.master.app";

    private Activity activity;

    @Before
    public void setUp() {
        ViewUtils.showFlow = true;
        ScreenDelegate.getInstance().setRecording(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private FlowView start() {
        new PackagePluginCallbackImpl(MASTER).onActivityCreated(activity);
        idle(Duration.ZERO);
        return (FlowView) windows().get(windows().size() - 1);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void touch(View flow, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        flow.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(FlowView flow, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        touch(flow, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(flow, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        idle(Duration.ZERO);
    }

    /** The visible images of the ball's window, by the name of the drawable they show. */
    private Map<String, ImageView> shown(View view, Map<String, ImageView> shown) {
        if (view.getVisibility() == View.VISIBLE && view instanceof ImageView) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shown.put(activity.getResources().getResourceEntryName(id), (ImageView) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), shown);
            }
        }
        return shown;
    }

    private Map<String, ImageView> shown(FlowView flow) {
        return shown(flow, new HashMap<>());
    }

    private Intent tapInMenu(String button) {
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        tap(flow, shown(flow).get(button));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsBallAtSavedPosition() {
        ViewUtils.savePosition(activity, "12&200");
        FlowView flow = start();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) flow.getLayoutParams();
        assertEquals(12, params.x);
        assertEquals(200, params.y);
        assertTrue(flow.isAttachedToWindow());
        assertEquals(shown(flow).keySet().toString(), "[ic_ball_closed]");

        ViewUtils.showFlow = false;
        int count = windows().size();
        new PackagePluginCallbackImpl(MASTER).onActivityCreated(activity);
        assertEquals(count, windows().size());
    }

    @Test
    public void tapOnBallOpensAndClosesMenu() {
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        assertEquals(6, shown(flow).size());
        assertTrue(shown(flow).containsKey("ic_close_ball"));

        tap(flow, shown(flow).get("ic_close_ball"));
        assertEquals(shown(flow).keySet().toString(), "[ic_ball_closed]");
    }

    @Test
    public void tapOnBallReportsToMaster() {
        OuterDateProvider master = ViewUtilsTest.master();
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        OuterDateProvider.Call call = master.calls.get(master.calls.size() - 1);
        assertEquals("method_report_user_action", call.method);
        assertEquals(72000, call.extras.getInt("index"));
        assertEquals(2, call.extras.getInt("priKey2"));
    }

    @Test
    public void dragMovesWindowAndSnapsToNearerSide() {
        FlowView flow = start();
        touch(flow, MotionEvent.ACTION_DOWN, 10, 306);
        touch(flow, MotionEvent.ACTION_MOVE, 150, 330);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) flow.getLayoutParams();
        assertEquals(140, params.x);
        assertEquals(320, params.y);

        touch(flow, MotionEvent.ACTION_MOVE, 250, 350);
        touch(flow, MotionEvent.ACTION_UP, 250, 350);
        idle(Duration.ofSeconds(1));
        params = (WindowManager.LayoutParams) flow.getLayoutParams();
        assertEquals(320 - 40, params.x);
        assertEquals(340, params.y);
        int[] saved = ViewUtils.getPosition(activity);
        assertEquals(280, saved[0]);
        assertEquals(340, saved[1]);
        assertTrue(shown(flow).containsKey("ic_ball_closed"));

        // Released near the top but nearer the left edge: it snaps to the left, not the top.
        touch(flow, MotionEvent.ACTION_DOWN, 290, 350);
        touch(flow, MotionEvent.ACTION_MOVE, 30, 110);
        touch(flow, MotionEvent.ACTION_UP, 30, 110);
        idle(Duration.ofSeconds(1));
        params = (WindowManager.LayoutParams) flow.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(100, params.y);
    }

    @Test
    public void idleMenuClosesAndBallDims() {
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        idle(Duration.ofMillis(4900));
        assertEquals(6, shown(flow).size());

        idle(Duration.ofSeconds(1));
        ImageView ball = shown(flow).get("ic_ball_closed");
        assertEquals(1, shown(flow).size());
        assertEquals(0.2f, ball.getAlpha(), 0.001f);
    }

    @Test
    public void homeOpensMaster() {
        Intent intent = tapInMenu("ic_back_home");
        assertEquals(MASTER, intent.getComponent().getPackageName());
        assertEquals("com.galtenor.kxqp.gs.main.MainActivity", intent.getComponent().getClassName());
        assertEquals("back", intent.getStringExtra("back"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void hideHidesBallForLaterActivities() {
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        tap(flow, shown(flow).get("ic_hide_ball"));
        assertEquals(View.GONE, flow.getVisibility());
        assertFalse(ViewUtils.showFlow);
    }

    @Test
    public void recordStartsAndBallStopsIt() {
        FlowView flow = start();
        tap(flow, shown(flow).get("ic_ball_closed"));
        tap(flow, shown(flow).get("ic_video_record"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.gs.screen.ScreenActivity", intent.getComponent().getClassName());
        assertEquals("record", intent.getStringExtra("operation"));
        assertTrue(ScreenDelegate.getInstance().isRecording());
        assertEquals(shown(flow).keySet().toString(), "[ic_stop_record]");

        tap(flow, shown(flow).get("ic_stop_record"));
        assertEquals("停止录屏", ShadowToast.getTextOfLatestToast());
        assertFalse(ScreenDelegate.getInstance().isRecording());
        assertEquals(shown(flow).keySet().toString(), "[ic_ball_closed]");
    }

    @Test
    public void captureOpensScreenActivity() {
        Intent intent = tapInMenu("ic_crop_screen");
        assertEquals("com.galtenor.kxqp.gs.screen.ScreenActivity", intent.getComponent().getClassName());
        assertEquals("capture", intent.getStringExtra("operation"));
    }

    @Test
    public void proxyOpensSwitchProxy() {
        Intent intent = tapInMenu("ic_switch_proxy");
        assertEquals(MASTER, intent.getComponent().getPackageName());
        assertEquals("com.galtenor.kxqp.gs.out.SwitchProxyActivity", intent.getComponent().getClassName());
    }

    @Test
    public void freeInstallDownloadTellsMaster() throws IOException {
        ViewUtilsTest.write(activity.getPackageName() + "/info.json", "{\"image\": \"http://host/icon.png\"}");
        FlowView flow = start();
        tap(flow, shown(flow).get("menu_before_click"));
        int[] home = new int[2];
        int[] download = new int[2];
        shown(flow).get("home").getLocationOnScreen(home);
        shown(flow).get("download").getLocationOnScreen(download);
        assertTrue(download[1] >= home[1] + 40);

        tap(flow, shown(flow).get("download"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MASTER + "/com.galtenor.kxqp.gs.main.MainActivity", intent.getComponent().flattenToString());
        assertEquals(activity.getPackageName(), intent.getStringExtra("packageName"));
        assertTrue(intent.hasExtra("appName"));
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(MASTER + ".download.app.change", broadcast.getAction());
        assertEquals(activity.getPackageName(), broadcast.getStringExtra("pkg"));
        assertEquals("http://host/icon.png", broadcast.getStringExtra("image"));
        assertTrue(broadcast.hasExtra("name"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
