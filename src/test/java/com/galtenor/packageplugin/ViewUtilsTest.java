package com.galtenor.packageplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.packageplugin.util.ViewUtils;
import com.google.android.gms.auth.uiflows.addaccount.ErrorActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import master.OuterDateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    private static final String MASTER = FlowViewTest.MASTER;

    private Activity activity;

    @Before
    public void setUp() {
        PackagePluginCallbackImpl.masterPackage = MASTER;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void write(String path, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "." + MASTER + "/extra/" + path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
    }

    static OuterDateProvider master() {
        return Robolectric.setupContentProvider(OuterDateProvider.class, MASTER + ":OuterDateProvider");
    }

    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private Intent nextService() {
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void clickTagsAndLookupByResourceName() {
        LinearLayout root = new LinearLayout(activity);
        TextView child = new TextView(activity);
        child.setId(activity.getResources().getIdentifier("data", "id", activity.getPackageName()));
        root.addView(child);
        assertSame(child, ViewUtils.findViewById("data", root));
        assertNull(ViewUtils.findViewById("data", null));

        boolean[] clicked = {false};
        ViewUtils.setOnclick(root, v -> { }, "root");
        ViewUtils.setOnclick(child, v -> clicked[0] = true, "send", 7);
        assertEquals("root", root.getTag(ViewUtils.getKeyOnClick()));
        assertEquals("send", child.getTag(ViewUtils.getKeyOnClick()));
        assertEquals(7, child.getTag(ViewUtils.getDataOnClick()));
        child.performClick();
        assertTrue(clicked[0]);

        ViewUtils.enableDisableView(root, false);
        assertFalse(root.isEnabled() || child.isEnabled());
        ViewUtils.enableDisableView(root, true);
        assertTrue(root.isEnabled() && child.isEnabled());

        ViewUtils.enableDisableViewGroup(root, false);
        assertFalse(child.isEnabled());
        ViewUtils.enableDisableViewGroup(root, true);
        FlowViewTest.touch(child, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(child.isEnabled() && child.isPressed());
    }

    @Test
    public void positionAndProgressState() {
        assertArrayEquals(new int[] {0, 296}, ViewUtils.getPosition(activity));
        ViewUtils.savePosition(activity, "48&1920");
        assertArrayEquals(new int[] {48, 1920}, ViewUtils.getPosition(activity));
        ViewUtils.savePosition(activity, "48");
        assertArrayEquals(new int[] {0, 296}, ViewUtils.getPosition(activity));

        assertFalse(ViewUtils.getProgressState(activity));
        ViewUtils.setProgressState(activity, true);
        assertTrue(ViewUtils.getProgressState(activity));
        assertFalse(ViewUtils.getProgressState(null));
    }

    @Test
    public void freeInstallImageAndFlowState() throws IOException {
        assertNull(ViewUtils.getFreeInstallImg("guest"));
        write("guest/info.json", "{\n\"image\": \"http://host/icon.png\"\n}");
        assertEquals("http://host/icon.png", ViewUtils.getFreeInstallImg("guest"));
        write("other/info.json", "{}");
        assertEquals("", ViewUtils.getFreeInstallImg("other"));

        assertFalse(ViewUtils.getFlowViewState("flow", Boolean.class));
        write("state.data", "record:false\n\nflow:true\n");
        assertTrue(ViewUtils.getFlowViewState("flow", Boolean.class));
        assertFalse(ViewUtils.getFlowViewState("record", Boolean.class));
        assertFalse(ViewUtils.getFlowViewState("missing", Boolean.class));
        assertFalse(ViewUtils.getFlowViewState("flow", String.class));
    }

    @Test
    public void signInPagesAndAccounts() {
        assertEquals("ann@gmail.com", ViewUtils.getLoginAccount("登录 ann@gmail.com"));
        assertEquals("bob@gmail.com", ViewUtils.getLoginAccount("Sign in ann@gmail.com Sign in  bob @gmail.com"));
        assertEquals(" ", ViewUtils.getLoginAccount("Sign in  @gmail.com"));
        assertNull(ViewUtils.getLoginAccount("Welcome ann@gmail.com"));
        assertEquals("cat@gmail.com", ViewUtils.getDisableAccount("帐号已停用 cat@gmail.com"));
        assertEquals("cat@gmail.com", ViewUtils.getDisableAccount("Account disabled cat@gmail.com"));

        assertTrue(ViewUtils.isAppealUi(null, "https://x/disabled/appeal/1", null));
        assertTrue(ViewUtils.isAppealUi(null, null, "Account disabled"));
        assertFalse(ViewUtils.isAppealUi("https://x/", "", "Sign in"));
        String pwd = "https://accounts.google.com/signin/v2/challenge/pwd?source=com.android.vending";
        assertTrue(ViewUtils.isPwdUi(null, pwd, "Password"));
        assertFalse(ViewUtils.isPwdUi(pwd, null, ""));
        assertTrue(ViewUtils.isLogin(null, null, "登录"));
        assertFalse(ViewUtils.isLogin("https://x/signin", null, "Welcome"));
        assertTrue(ViewUtils.isCreateUi(null, null, "创建 Google 帐号"));
        assertTrue(ViewUtils.isCreateUi(null, "https://x/createaccount", "Welcome"));
        assertFalse(ViewUtils.isCreateUi("https://x/", null, null));
    }

    @Test
    public void registerUiAndPageReports() throws InterruptedException {
        assertTrue(ViewUtils.jumpToRegisterUi(activity));
        Intent intent = nextService();
        assertEquals(MASTER + ".start.register.proxy", intent.getAction());
        assertEquals("com.galtenor.kxqp.gs.service.CustomIntentService", intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("connect", 0));
        assertTrue(ViewUtils.jumpToRegisterUi(activity));
        assertNull(nextService());
        Thread.sleep(5001);
        assertTrue(ViewUtils.jumpToRegisterUi(activity));
        assertEquals(MASTER + ".start.register.proxy", nextService().getAction());

        ViewUtils.reportEnterPwdUi(activity);
        ViewUtils.reportDisableAccountUi(activity);
        ViewUtils.reportDisconnectErrorUi(activity);
        ViewUtils.reportCommunicationErrorUi(activity);
        assertNull(nextService());
        ViewUtils.reportLoginUi(activity);
        intent = nextService();
        assertEquals("com.galtenor.kxqp.action.gp.login.ui", intent.getAction());
        assertEquals(MASTER + "/com.galtenor.kxqp.SmtServService", intent.getComponent().flattenToString());
        ViewUtils.reportSuccessEnterUi(activity);
        assertEquals("com.galtenor.kxqp.action.gp", nextService().getAction());
        intent = nextService();
        assertEquals(MASTER + ".google.account.add.success", intent.getAction());
        assertEquals("com.galtenor.kxqp.gs.service.CustomIntentService", intent.getComponent().getClassName());
    }

    @Test
    public void communicationErrorClearsWebviewCache() throws IOException {
        File webview = new File(activity.getFilesDir().getParentFile(), "app_webview");
        new File(webview, "Default").mkdirs();
        assertTrue(new File(webview, "Default/Cookies").createNewFile());
        ViewUtils.listenCommunactionError(activity);
        assertTrue(webview.exists());
        ViewUtils.listenCommunactionError(Robolectric.buildActivity(ErrorActivity.class).setup().get());
        assertFalse(webview.exists());
    }

    @Test
    public void sizesAndLibraryNames() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(activity.getResources().getDimensionPixelSize(id), ViewUtils.getStatusBarHeight(activity));

        LinearLayout container = new LinearLayout(activity);
        ViewGroup.LayoutParams params = ViewUtils.getParams(activity, container);
        assertEquals(180, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        container.addView(new View(activity), new LinearLayout.LayoutParams(10, 90));
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(90, ViewUtils.getParams(activity, container).height);

        assertEquals("com.studiowildcard.wardrumstudios.ark", ViewUtils.getCooperationLibName("方舟：生存进化"));
        assertEquals("com.studiowildcard.wardrumstudios.ark", ViewUtils.getCooperationLibName("ARK: Survival Evolved"));
        assertNull(ViewUtils.getCooperationLibName("Other"));
        assertNull(ViewUtils.getCooperationLibName(null));
    }

    @Test
    public void sloganTextViewFromMaster() {
        OuterDateProvider master = master();
        assertNull(ViewUtils.getTextView(activity, "com.lib"));
        master.answer("queryCooperation", bundle("slogan", "Play now"));
        TextView view = ViewUtils.getTextView(activity, "com.lib");
        assertEquals("Play now", view.getText().toString());
        assertEquals(ViewUtils.ZHIBO_TAG, view.getTag());
        int adBg = activity.getResources().getIdentifier("ad_bg", "drawable", activity.getPackageName());
        assertEquals(adBg, shadowOf(view.getBackground()).getCreatedFromResId());
        assertEquals("com.lib", master.calls.get(1).extras.getString("pkgName"));
    }

    @Test
    public void answersFromMaster() {
        OuterDateProvider master = master();
        assertFalse(ViewUtils.hideFunction(activity));
        assertEquals(-1, ViewUtils.getABTestDisplayStyle(activity));
        assertTrue(ViewUtils.queryGoogleAccount(activity).isEmpty());

        Bundle hide = new Bundle();
        hide.putBoolean("hideFunction", true);
        master.answer("queryStatisticsVersion", hide);
        assertTrue(ViewUtils.hideFunction(activity));
        master.answer("unlogingoogleaccount", bundle("account", "ann", "pwd", "secret", "email", "ann@gmail.com"));
        Map<String, String> account = ViewUtils.queryGoogleAccount(activity);
        assertEquals("ann", account.get(ViewUtils.NAME));
        assertEquals("secret", account.get(ViewUtils.PWD));
        assertEquals("ann@gmail.com", account.get(ViewUtils.EMAIL));
        master.answer("unlogingoogleaccount", bundle("account", "ann", "email", "ann@gmail.com"));
        assertTrue(ViewUtils.queryGoogleAccount(activity).isEmpty());
        master.answer("fetchPluginPageFeatures", bundle("features", "share,record"));
        assertEquals("share,record", ViewUtils.fetchPluginPageFeatures(activity));
        Bundle style = new Bundle();
        style.putInt("displayStyle", 2);
        master.answer("method_get_abtest_display_style", style);
        assertEquals(2, ViewUtils.getABTestDisplayStyle(activity));

        Bundle path = bundle("path", "/sdcard/cap.png");
        master.answer("method_value_from_master", path);
        assertSame(path, ViewUtils.getValueFromMaster(activity, ViewUtils.CMD_GET_CAP_IMAGE_PATH));
        OuterDateProvider.Call call = master.calls.get(master.calls.size() - 1);
        assertEquals("method_value_from_master", call.method);
        assertEquals(ViewUtils.CMD_GET_CAP_IMAGE_PATH, call.extras.getInt("cmd"));
    }
}
