package com.galtenor.packageplugin.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.packageplugin.PackagePluginCallbackImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ViewUtils {

    private static int KEY_ON_CLICK;
    //控件数据
    private static int KEY_ON_DATA;
    static String ACCOUNTAFFIX = "@gmail.com";
    /**
     * Milliseconds of the last successful register-service start. It is volatile so that a start
     * made on one thread is seen by the 5-second check on another.
     */
    private static volatile long lastRegisterTime;
    public static boolean showFlow = true;
    private static final String VIEW_DATA = "view_data";
    private static final String SP_POSITION = "position";
    public static int getKeyOnClick() {
        return KEY_ON_CLICK;
    }

    private static final String TAG = "ViewUtils";
    public static final String EMAIL = "email";
    public static final String PWD = "pwd";
    public static final String NAME = "account";
    public static final String FLOW_VIEW = "flowView";
    public static final String BUTTON_CONTAINER = "button_container";
    public static final String REQUEST_LAYOUT = "COM_EXCEAN_GSPACE_REQUEST_LAYOUT";
    public static final String FREEINSTALL = "freeInstallImg";
    public static final String TITLE_TITLE = "title_title";

    public static <T extends View> T findViewById(String id, View rootView) {
        // A null root gives null. The string id is resolved to an int through ConvertSource before
        // the lookup.
        if (rootView != null) {
            return rootView.findViewById(ConvertSource.getId(new ResContext(rootView.getContext()), id));
        }
        return null;
    }

    public static <T extends View> T findViewById(int id, View rootView) {
        // Unlike the String overload, a null rootView throws NullPointerException here.
        return rootView.findViewById(id);
    }

    public static void setImageSrc(ImageView imageView, Drawable drawable, String msg) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        } else {
            Log.e(TAG, "setImageSrc: imageView==null:" + msg);
        }
    }

    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            // As in enableDisableView, the listener consumes touches only while disabled.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enabled;
                }
            });
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    public static void enableDisableView(View view, boolean enabled) {
        try {
            view.setEnabled(enabled);
            // The listener consumes touches only while disabled, because it returns !enabled.
            // Calling this again with true swaps in a listener that lets touches through.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enabled;
                }
            });
            // Recurses into every descendant, so the whole subtree ends up with the same enabled
            // state and touch listener. Any exception from a child stops the walk at that point
            // and is only logged.
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childView = ((ViewGroup) view).getChildAt(i);
                        enableDisableView(childView,enabled);
                        }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "ex:" + e.getMessage());
        }
    }

    public static void setBgColor(View view, int color, String msg) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            Log.e(TAG, "setBgColor: view==null:" + msg);
        }
    }

    public static void setBgDrawable(View view, Drawable drawable, String msg) {
        if (view != null) {
            // setBackground exists only from API 16. Older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            Log.e(TAG, "setBgDrawable: view==null:" + msg);
        }
    }

    public static void setTextColor(TextView view, int color, String msg) {
        if (view != null) {
            view.setTextColor(color);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + msg);
        }
    }

    public static void setTextColor(TextView view, ColorStateList color, String msg) {
        if (view != null) {
            view.setTextColor(color);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + msg);
        }
    }

    public static void setTextColor(TextView view, int textColor, int hintColor, String msg) {
        if (view != null) {
            view.setTextColor(textColor);
            view.setHintTextColor(hintColor);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + msg);
        }
    }

    public static void setText(TextView view, String text, String msg) {
        if (view != null) {
            view.setText(text);
        } else {
            Log.e(TAG, "setText: view==null:" + msg);
        }
    }

    public static void setOnclick(View view, View.OnClickListener listener, String msg) {
        if (view != null) {
            // The tag key is resolved once from the "onClick" id resource and then cached in a
            // static field. A value of 0 means it has not been resolved yet. The cached id is
            // reused for every later view, whatever its context.
            if (KEY_ON_CLICK == 0) {
                KEY_ON_CLICK = ConvertSource.getId(new ResContext(view.getContext()), "onClick");
            }
            view.setTag(KEY_ON_CLICK, msg);
            view.setOnClickListener(listener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + msg);
        }
    }
    public static void setOnclick(View view, View.OnClickListener listener, String msg,Object data) {
        if (view != null) {
            if (KEY_ON_CLICK == 0) {
                KEY_ON_CLICK = ConvertSource.getId(new ResContext(view.getContext()), "onClick");
            }
            // The data key is cached the same way from the "data" id. getDataOnClick returns 0
            // until this overload has run at least once.
            if (KEY_ON_DATA == 0) {
                KEY_ON_DATA = ConvertSource.getId(new ResContext(view.getContext()), "data");
            }
            view.setTag(KEY_ON_CLICK, msg);
            view.setTag(KEY_ON_DATA, data);
            view.setOnClickListener(listener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + msg);
        }
    } //控件数据点击
    public static int getDataOnClick() {
        return KEY_ON_DATA;
    }

    /**
     * Returns {x, y} parsed from a stored "x&y" string, or {0, 296} when nothing usable is
     * stored. For example, "48&1920" gives {48, 1920}. A value with no "&" keeps the
     * defaults.
     */
    public static int[] getPosition(Context context){
        int[] position = {0, 296};
        // MODE_MULTI_PROCESS is only used from API 11, so other processes that write these
        // preferences are seen on reload. Below API 11 the file is opened private.
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences(VIEW_DATA, mode);
        String viewParams = sp.getString(SP_POSITION, "");
        // stored as "x&y"
        if (!TextUtils.isEmpty(viewParams) && viewParams.contains("&")) {
            String savedX = viewParams.split("&")[0];
            String savedY = viewParams.split("&")[1];
            // Both halves must be decimal integers. Anything else throws NumberFormatException out
            // of this method.
            position[0] = Integer.valueOf(savedX);
            position[1] = Integer.valueOf(savedY);
        }
        return position;
    }

    /**
     * The param is stored as is. It must use the "x&y" form, or getPosition falls back to
     * its defaults.
     */
    public static void savePosition(Context context, String param) {
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sp = context.getSharedPreferences(VIEW_DATA, mode);
        sp.edit().putString(SP_POSITION, param).apply();
    }
    /**
     * Reads <external storage>/.<master package>/extra/<name>/info.json and returns its "image"
     * string. It returns null when the file is absent or cannot be read or parsed. optString gives
     * "" when the key is missing.
     */
    public static String getFreeInstallImg(String name){
        String extInternalDir = "com.excean.gspace";
        if(PackagePluginCallbackImpl.masterPackage != null){
            extInternalDir = PackagePluginCallbackImpl.masterPackage;
        }
        Log.d("Flow", "getFreeInstallImg " + extInternalDir);
        String file = Environment.getExternalStorageDirectory()
                .getPath() + "/." + extInternalDir + "/extra/" + name + "/info.json";
        File fileInstance = new File(file);
        // Creates the parent folder even on a pure read, so the directory exists afterwards even
        // if info.json does not.
        if(!fileInstance.getParentFile().exists()){
            fileInstance.getParentFile().mkdirs();
        }
        if(!fileInstance.exists()){
            Log.d("Flow", "getFreeInstallImg do not exist" + file);
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileInstance)))) {
            // Lines are joined without their line breaks before JSON parsing. This is fine for
            // JSON, because line breaks between tokens are not significant.
            StringBuffer stringBuffer = new StringBuffer();
            String content = null;
            while (true) {
                content = reader.readLine();
                if (content != null) {
                    stringBuffer.append(content);
                } else {
                    break;
                }
            }
            JSONObject object = new JSONObject(stringBuffer.toString());
            return object.optString("image");
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Scans <external storage>/.<master package>/extra/state.data for lines of the form
     * "name:value". It returns the value of the first line whose key equals name. The lookup only
     * happens when cls is Boolean.class; otherwise the whole file is read and false is returned.
     */
    public static Boolean getFlowViewState(String name,Class<?> cls){
        String extInternalDir = "com.excean.gspace";
        if(PackagePluginCallbackImpl.masterPackage != null){
            extInternalDir = PackagePluginCallbackImpl.masterPackage;
        }
        Log.d("Flow", "FlowViewState " + extInternalDir);
        String file = Environment.getExternalStorageDirectory()
                .getPath() + "/." + extInternalDir + "/extra/" + "state.data";
        File fileInstance = new File(file);
        if(!fileInstance.getParentFile().exists()){
            fileInstance.getParentFile().mkdirs();
        }
        if(!fileInstance.exists()){
            Log.d("Flow", "FlowViewState do not exist");
            return false;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileInstance)));
            String content = null;
            while (true) {
                content = reader.readLine();
                if(content == null){
                    break;
                }
                if(!TextUtils.isEmpty(content)){
                    // A non-empty line with no ":" gives a one-element array. If its key matches,
                    // args[1] throws ArrayIndexOutOfBoundsException, which the IOException handler
                    // does not catch.
                    String[] args = content.split(":");
                    if(TextUtils.equals(args[0],name) && cls == Boolean.class){
                        // Boolean.valueOf is true only for "true", in any case. Every other value,
                        // including a trailing space, gives false.
                        Boolean state = Boolean.valueOf(args[1]);
                        Log.d("Flow", "FlowViewState state " + state);
                        return state;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("Flow", "FlowViewState read error");
        return false;
    }

    /**
     * Returns false when the activity is null or reading fails. The return inside finally also
     * swallows any exception thrown in the try.
     */
    public static boolean getProgressState(Activity activity){
        boolean state = false;
        try {
            if (activity != null) {
                int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                // The preference file name and the key are both "progress_state".
                SharedPreferences sp = activity.getSharedPreferences(SP_PROGRESS_STATE, mode);
                state = sp.getBoolean(SP_PROGRESS_STATE, false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            return state;
        }
    }

    private static final String SP_PROGRESS_STATE = "progress_state";
    public static void setProgressState(Activity activity,boolean progressState){
        try {
            if (activity != null) {
                int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                SharedPreferences sp = activity.getSharedPreferences(SP_PROGRESS_STATE, mode);
                sp.edit().putBoolean(SP_PROGRESS_STATE, progressState).apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final static String LOGIN_UI_EN = "Sign in";
    private final static String LOGIN_UI_CN = "登录";
    private final static String CREATE_ACCOUNT_EN = "Create a Google account";
    private final static String CREATE_ACCOUNT_CN = "创建 Google 帐号";
    private final static String DISABLE_ACCOUNT_EN = "Account disabled";
    private final static String DISABLE_ACCOUNT_CN = "帐号已停用";
    public static final String ZHIBO_TAG = "kan_zhibo_tag";

    public static String getLoginAccount(String title) {
        String email = null;
        if (!TextUtils.isEmpty(title)) {
            Pattern pattern = null;
            Matcher matcher = null;
            if (title.startsWith(LOGIN_UI_CN)) {
                // The prefix is put into the regex without quoting. This works only because
                // neither "登录" nor "Sign in" contains regex metacharacters. The "." in
                // ACCOUNTAFFIX matches any character.
                pattern = Pattern.compile(LOGIN_UI_CN + " (.*?)" + ACCOUNTAFFIX);
            } else if (title.startsWith(LOGIN_UI_EN)) {
                pattern = Pattern.compile(LOGIN_UI_EN + " (.*?)" + ACCOUNTAFFIX);
            }
            if (pattern != null) {
                matcher = pattern.matcher(title);
            }
            if (matcher != null) {
                // Every match overwrites the last one, so when the title holds several matches the
                // final match wins.
                while (matcher.find()) {
                    email = matcher.group(1);//如果有下标，如果拿下标为0的就是拿global部分，下标为一的是拿到组里面的东西
                }
            }
        }
        // Group 1 excludes the suffix, so a non-blank result is trimmed and gets "@gmail.com" put
        // back on. A result that is blank after trimming is returned untrimmed and without the
        // suffix.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email.trim()) && !email.trim().endsWith(ACCOUNTAFFIX)) {
            email = email.trim() + ACCOUNTAFFIX;
        }
        return email;
    }

    /**
     * Same extraction as getLoginAccount, but for titles that start with "帐号已停用" or "Account
     * disabled".
     */
    public static String getDisableAccount(String title) {
        String email = null;
        if (!TextUtils.isEmpty(title)) {
            Pattern pattern = null;
            Matcher matcher = null;
            if (title.startsWith(DISABLE_ACCOUNT_CN)) {
                pattern = Pattern.compile(DISABLE_ACCOUNT_CN + " (.*?)" + ACCOUNTAFFIX);
            } else if (title.startsWith(DISABLE_ACCOUNT_EN)) {
                pattern = Pattern.compile(DISABLE_ACCOUNT_EN + " (.*?)" + ACCOUNTAFFIX);
            }
            if (pattern != null) {
                matcher = pattern.matcher(title);
            }
            if (matcher != null) {
                while (matcher.find()) {
                    email = matcher.group(1);//如果有下标，如果拿下标为0的就是拿global部分，下标为一的是拿到组里面的东西
                }
            }
        }
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email.trim()) && !email.trim().endsWith(ACCOUNTAFFIX)) {
            email = email.trim() + ACCOUNTAFFIX;
        }
        return email;
    }

    /**
     * True when either URL contains "disabled/appeal/" or the title contains either "account
     * disabled" string. The checks run in order, and the first hit decides.
     */
    public static boolean isAppealUi(String url, String originalUrl, String title) {
        boolean res = false;
        if (!TextUtils.isEmpty(url) && url.contains("disabled/appeal/")) {
            res = true;
        } else if (!TextUtils.isEmpty(title) && title.contains(DISABLE_ACCOUNT_CN)) {
            res = true;
        } else if (!TextUtils.isEmpty(title) && title.contains(DISABLE_ACCOUNT_EN)) {
            res = true;
        } else if (!TextUtils.isEmpty(originalUrl) && originalUrl.contains("disabled/appeal/")) {
            res = true;
        }
        return res;
    }

    /**
     * The URL test needs the password-challenge path with source=com.android.vending in either
     * URL. Even then, the result is true only when the title is also non-empty.
     */
    public static boolean isPwdUi(String url, String originalUrl, String title) {
        boolean res = false;
        if (!TextUtils.isEmpty(url) && url.contains("accounts.google.com/signin/v2/challenge/pwd?source=com.android.vending")) {
            res = true;
        } else if (!TextUtils.isEmpty(originalUrl) && originalUrl.contains("accounts.google.com/signin/v2/challenge/pwd?source=com.android.vending")) {
            res = true;
        }
        if (res) {
            res = false;
            if (!TextUtils.isEmpty(title)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Only the title is examined. The url and originalUrl parameters are ignored.
     */
    public static boolean isLogin(String url, String originalUrl, String title) {
        boolean res = false;
        if (!TextUtils.isEmpty(title) && title.contains(LOGIN_UI_CN)) {
            res = true;
        } else if (!TextUtils.isEmpty(title) && title.contains(LOGIN_UI_EN)) {
            res = true;
        }
        return res;
    }

    /**
     * True for a "/createaccount" URL in either URL, or a title containing either "create account"
     * string.
     */
    public static boolean isCreateUi(String url, String originalUrl, String title) {
        boolean res = false;
        if (!TextUtils.isEmpty(url) && url.contains("/createaccount")) {
            res = true;
        } else if (!TextUtils.isEmpty(title) && title.contains(CREATE_ACCOUNT_CN)) {
            res = true;
        } else if (!TextUtils.isEmpty(title) && title.contains(CREATE_ACCOUNT_EN)) {
            res = true;
        } else if (!TextUtils.isEmpty(originalUrl) && originalUrl.contains("/createaccount")) {
            res = true;
        }
        return res;
    }

    private static final String SWITCH_REGISTER_PROXY = ".start.register.proxy";

    public static boolean jumpToRegisterUi(Context context) {
        // repeated requests within 5 seconds count as already sent
        if (System.currentTimeMillis() - lastRegisterTime < 5000) {
            return true;
        }
        boolean res = false;
        if (context != null) {
            try {
                String packName = getPackageName(context);
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(packName, "com.galtenor.kxqp.gs.service.CustomIntentService");
                intent.setComponent(componentName);
                intent.setAction(packName + SWITCH_REGISTER_PROXY);
                intent.putExtra("connect", 3);
                context.startService(intent);
                lastRegisterTime = System.currentTimeMillis();
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Falls back to "com.excean.gspace" when the master package is null, empty or blank. Otherwise
     * it returns the trimmed name, so the result is never empty.
     */
    private static String getPackageName(Context context) {
        String masterPackName = PackagePluginCallbackImpl.masterPackage;
        Log.d(TAG, "masterPackage getPackageName: " + masterPackName);
        if (TextUtils.isEmpty(masterPackName) || TextUtils.isEmpty(masterPackName.trim())) {
            masterPackName = "com.excean.gspace";
        }
        return masterPackName.trim();
    }

    public static final String PKG_GMS = "com.google.android.gms";
    public static final String ERROR_ACTIVITY_NAME = "com.google.android.gms.auth.uiflows.addaccount.ErrorActivity";

    /**
     * Acts only when the activity is GMS's add-account ErrorActivity. In that case it wipes the
     * app_webview folder next to this app's files directory.
     */
    public static void listenCommunactionError(Activity activity) {
        try {
            if (activity != null) {
                String packName = activity.getPackageName();
                String activityName = activity.getClass().getName();
                if (TextUtils.equals(packName, PKG_GMS) && TextUtils.equals(ERROR_ACTIVITY_NAME, activityName)) {
                    clearCache(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCache(Context context) {
        // getParentFile of the files directory is the app's data directory, which is where
        // app_webview lives.
        File filesDirFile = context.getFilesDir();
        if (filesDirFile != null) {
            File dataDir = filesDirFile.getParentFile();
            Log.d(TAG, "listenCommunactionError: " + dataDir);
            if (dataDir != null && dataDir.exists()) {
                File webviewDir = new File(dataDir, "app_webview");
                if (webviewDir.exists()) {
                    deleteFile(webviewDir.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty. Failures
     * are ignored, so parts of the tree can remain.
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File fileInstance = new File(filePath);
        if (fileInstance.exists()) {
            if (fileInstance.isFile()) {
                fileInstance.delete();
            } else {
                File[] subFiles = fileInstance.listFiles();
                if (subFiles != null) {
                    for (File item : subFiles) {
                        deleteFile(item.getAbsolutePath());
                    }
                }
                fileInstance.delete();
            }
        }
    }

    public static final String PKG_EXEC_WV = "com.exce.wv";
    public static final String PKG_VENDING = "com.android.vending";
    public static final String PKG_ANDROID_PLAY_GAMES = "com.google.android.play.games";
    public static final String MINUTEMAID_ACTIVITY_NAME = "com.google.android.gms.auth.uiflows.minutemaid.MinuteMaidActivity";
    public static final String REGISTER_ACTIVITY_NAME = "com.google.android.gms.auth.uiflows.addaccount.PreAddAccountActivity";
    public static final String ASSETBROWSER_ACTIVITY_NAME = "com.google.android.finsky.activities.MainActivity";

    /**
     * Maps a failing app name to a library package by substring match. Only the ARK names are
     * known, and every other name gives null.
     */
    public static String getCooperationLibName(String failName) {
        String libName = null;
        if (!TextUtils.isEmpty(failName)) {
            if (failName.contains("ARK: Survival Evolved") || failName.contains("方舟")) {
                libName = "com.studiowildcard.wardrumstudios.ark";
            }
        }
        return libName;
    }

    /**
     * The width is fixed at 180 dp, for example 540 px at density 3.0. The height is the
     * container's measured height, or MATCH_PARENT if the container has not been measured yet.
     */
    public static ViewGroup.LayoutParams getParams(Context context, ViewGroup localContainer) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int measureHeight = localContainer.getMeasuredHeight();
        if (measureHeight <= 0) {
            measureHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        int width = (int) (180f * density);
        Log.d(TAG, "height: " + measureHeight);
        return new ViewGroup.LayoutParams(width, measureHeight);
    }

    public static TextView getTextView(Context context, String libName) {
        // Returns null when the master app gives no slogan. getSlogan returns "" on any failure,
        // so a failure also ends up as null here.
        String slogan = getSlogan(context, libName);
        if (TextUtils.isEmpty(slogan)) {
            return null;
        }
        TextView tv_launch_tip = new TextView(context);
        tv_launch_tip.setTextColor(Color.BLACK);
        tv_launch_tip.setTag(ZHIBO_TAG);
        tv_launch_tip.setText(slogan);
        tv_launch_tip.setTextSize(13f);
        // This colour replaces the black set a few lines above, so black is never shown.
        tv_launch_tip.setTextColor(Color.rgb(244, 91, 56));
        tv_launch_tip.setGravity(Gravity.CENTER);
        tv_launch_tip.setPadding(5, 5, 5, 5);
        Drawable drawable = Style.getDrawable(new ResContext(context), "ad_bg");
        Log.d(TAG, "drawable: " + drawable);
        if (drawable != null) {
            // setBackgroundDrawable is used on every API level, including 16 and later.
            tv_launch_tip.setBackgroundDrawable(drawable);
        }
        return tv_launch_tip;
    }

    /**
     * Asks the master app's provider, at authority "<package>:OuterDateProvider", for the slogan
     * of libName. It returns "" when the call fails or gives no bundle, and null when the bundle
     * has no "slogan".
     */
    public static String getSlogan(Context context, String libName) {
        try {
            String packName = getPackageName(context);
            ContentResolver contentResolver = context.getContentResolver();
            Uri authority = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            Bundle args = new Bundle();
            args.putString("pkgName", libName);
            Bundle bd = contentResolver.call(authority, "queryCooperation", null, args);
            if (bd != null) {
                return bd.getString("slogan");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private final static String AUTHORITY_KEY = ":OuterDateProvider";

    /**
     * Defaults to false when the provider is unreachable or gives no bundle. A bundle without the
     * "hideFunction" key also gives false.
     */
    public static boolean hideFunction(Context context) {
        Bundle bd = null;
        boolean hideFunction = false;
        try {
            String packName = getPackageName(context);
            ContentResolver contentResolver = context.getContentResolver();
            Uri authority = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            bd = contentResolver.call(authority, "queryStatisticsVersion", null, new Bundle());
            if (bd != null) {
                hideFunction = bd.getBoolean("hideFunction");
                Log.d(TAG, "hideFunction :" + hideFunction);
            }
        } catch (Exception e) {
            Log.d(TAG, "hideFunction ex:" + e.getMessage());
            e.printStackTrace();
        }
        return hideFunction;
    }

    private static void notifyEnterSuccess(Context context) {
        try {
            Intent intent = new Intent();
            String packName = getPackageName(context);
            ComponentName componentName = new ComponentName(packName, "com.galtenor.kxqp.gs.service.CustomIntentService");
            intent.setComponent(componentName);
            intent.setAction(packName + ".google.account.add.success");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int PAGER_LOGIN = 1;
    private static final int PAGER_PWD = 2;
    private static final int PAGER_SUCCESS = 3;
    private static final int PAGER_DISABLEACCOUNT = 4;
    private static final int PAGER_DISCONNECT = 5;
    private static final int PAGER_COMMUNACTION_ERROR = 6;

    public static void reportLoginUi(Context context) {
        reportPagerInfo(context, PAGER_LOGIN);
    }

    public static void reportEnterPwdUi(Context context) {
        reportPagerInfo(context, PAGER_PWD);
    }

    public static void reportSuccessEnterUi(Context context) {
        reportPagerInfo(context, PAGER_SUCCESS);
        notifyEnterSuccess(context);
    }

    public static void reportDisableAccountUi(Context context) {
        reportPagerInfo(context, PAGER_DISABLEACCOUNT);
    }

    public static void reportDisconnectErrorUi(Context context) {
        reportPagerInfo(context, PAGER_DISCONNECT);
    }

    public static void reportCommunicationErrorUi(Context context) {
        reportPagerInfo(context, PAGER_COMMUNACTION_ERROR);
    }

    /**
     * Only PAGER_LOGIN and PAGER_SUCCESS map to an action. The other statuses leave the action
     * empty, so nothing is sent for them.
     */
    public static void reportPagerInfo(Context context, int status) {
        String action = "";
        switch (status) {
            case PAGER_LOGIN:
                action = "com.galtenor.kxqp.action.gp.login.ui";
                break;
            case PAGER_SUCCESS:
                action = "com.galtenor.kxqp.action.gp";
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            try {
                Intent intent = new Intent(action);
                String packName = getPackageName(context);
                ComponentName componentName = new ComponentName(packName, "com.galtenor.kxqp.SmtServService");
                intent.setComponent(componentName);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The map is filled only when account, pwd and email are all non-empty. Otherwise it is empty,
     * and it is never null.
     */
    public static Map<String, String> queryGoogleAccount(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String packName = getPackageName(context);
            Uri uri = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            ContentResolver resolver = context.getContentResolver();
            Bundle bd = resolver.call(uri, "unlogingoogleaccount", null, null);
            Log.d(TAG, "queryGoogleAccount bundle: " + (bd != null));
            if (bd != null) {
                String account = bd.getString(NAME);
                String pwd = bd.getString(PWD);
                String email = bd.getString(EMAIL);
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(email)) {
                    map.put(NAME, account);
                    map.put(PWD, pwd);
                    map.put(EMAIL, email);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String fetchPluginPageFeatures(Context context) {
        try {
            String packName = getPackageName(context);
            Uri uri = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            ContentResolver resolver = context.getContentResolver();
            Bundle bd = resolver.call(uri, "fetchPluginPageFeatures", null, null);
            Log.d(TAG, "fetchPluginPageFeatures bundle: " + bd);
            if (bd != null) {
                return bd.getString("features");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 when the call fails or gives no bundle. A bundle without "displayStyle" gives 0.
     */
    public static int getABTestDisplayStyle(Context context) {
        try {
            String packageName = getPackageName(context);
            Uri uri = new Uri.Builder().scheme("content").authority(packageName + AUTHORITY_KEY).build();
            ContentResolver resolver = context.getContentResolver();
            Bundle bundle = resolver.call(uri, "method_get_abtest_display_style", null, null);
            Log.d(TAG, "getABTestDisplayStyle bundle: " + bundle);
            if (bundle != null) {
                return bundle.getInt("displayStyle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static final int CMD_GET_TAB_MINE = 1;
    public static final int CMD_GET_BUY_GOOGLE_ACCOUNT_DISPLAY = 2;
    public static final int CMD_GET_CAP_IMAGE_PATH = 3;
    public static final int CMD_GET_REPORT_STATISTICAL = 4;
    public static final int CMD_GET_GOOGLE_ACCOUNTS = 5;

    /**
     * Returns the provider's bundle for cmd as is, which can be null. It also returns null on any
     * exception.
     */
    public static Bundle getValueFromMaster(Context context, int cmd) {
        try {
            String packName = getPackageName(context);
            ContentResolver contentResolver = context.getContentResolver();
            Uri authority = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            Bundle args = new Bundle();
            args.putInt("cmd", cmd);
            Bundle bd = contentResolver.call(authority, "method_value_from_master", null, args);
            Log.d(TAG, "getValueFromMaster bundle: " + bd);
            return bd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends mainKey under the key "index" and priKey2 under "priKey2". It returns the provider's
     * bundle, or null on failure.
     */
    public static Bundle reportUserAction(Context context, int mainKey, int priKey2, String desc) {
        try {
            String packName = getPackageName(context);
            ContentResolver contentResolver = context.getContentResolver();
            Uri authority = new Uri.Builder().scheme("content").authority(packName + AUTHORITY_KEY).build();
            Bundle args = new Bundle();
            args.putInt("index", mainKey);
            args.putInt("priKey2", priKey2);
            args.putString("desc", desc);
            Bundle bd = contentResolver.call(authority, "method_report_user_action", null, args);
            Log.d(TAG, "reportUserAction bundle: " + bd);
            return bd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the platform's own status_bar_height dimension. An identifier of 0 means the
        // resource was not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 20 dp when the resource is missing or its size is zero.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtil.dip2px(context, 20);
        }
        return statusBarHeight;
    }

}
