/*
 * Builds a draggable floating ball window with a pop-up menu of buttons, and handles its touches
 * by hand. The constructor picks one of two layouts, depending on whether an image string was
 * supplied, and then reads the saved position. onTouchEvent drives the rest: a down event restores
 * full opacity and records where the finger grabbed the window, and move events reposition the
 * window through WindowManager while tracking whether the finger really travelled. An up event
 * then either sends a tap to the button under the down point, through clickEvent, or animates the
 * ball to a screen edge and saves that spot. Every up event also queues a message five seconds
 * later that closes the menu and fades the ball, and the snap animation blocks dragging through
 * the useable flag until it ends.
 */
package com.galtenor.packageplugin.view.v2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtenor.packageplugin.PackagePluginCallbackImpl;
import com.galtenor.packageplugin.hooks.delegate.ScreenDelegate;
import com.galtenor.packageplugin.util.DensityUtil;
import com.galtenor.packageplugin.util.ResContext;
import com.galtenor.packageplugin.util.Style;
import com.galtenor.packageplugin.util.ViewUtils;
import com.galtenor.packageplugin.view.BaseFlowView;

/**
 * 悬浮球+菜单
 */
public class FlowView extends BaseFlowView implements ScreenDelegate.OnRecordListener {

    private static final String TAG = "FlowView";

    /**
     * Root container for every button; openMenu swaps its params between wrap-content and a fixed
     * size, so the window grows while the menu is open.
     */
    private RelativeLayout layout;

    /**
     * Its visibility is what getMenuDrawable reads to tell whether the menu is open, so it has to
     * be created before the ball's icon is first set.
     */
    private ImageView homeView;

    private WindowManager mManager;
    private Context mContext;

    //菜单按钮(悬浮球)
    private ImageView menuView;

    //所有资源管理
    private ResContext resContext;

    //菜单隐藏按钮
    private ImageView hideView;
    //代理按钮
    private ImageView mProxyView;
    //录屏按钮
    private ImageView mRecordView;
    //截屏按钮
    private ImageView mCapView;
    //记录按下事件时的X，Y(触摸屏点)
    private float downX = 0;
    private float downY = 0;

    //记录坐标点X，Y位移量
    private float dX;
    /**
     * Offset from the window's top-left corner to the finger at down time; subtracting it from
     * later raw coordinates gives the window position that keeps the same spot under the finger.
     */
    private float dY;

    /**
     * Display size is read once in init and never refreshed; scrollToSide uses the width to pick a
     * side.
     */
    private int screenWidthPixels;
    private int screenHightPixels;

    // 上一次与当前触摸的坐标点位置（firstX,firstY,secondX,SecondY）
    private float[][] position = new float[2][2];
    //标志是否有移动事件
    private boolean moveEvent = false;
    /**
     * Current fade animation, kept so that the next switchAlpha call can cancel it before starting
     * another.
     */
    private ValueAnimator valueAnimator;
    /**
     * what code of the only message mHandler acts on; removeMessages with it cancels a pending
     * fade.
     */
    private static final int SWITCH_ALPHA = 0;

    /**
     * Last window position in pixels, seeded from the saved position in init and updated on every
     * drag step, animation frame and snap target.
     */
    private int[] prePosition = new int[2];

    /**
     * False while the edge-snap animation runs, so touches can neither move the window nor trigger
     * clicks; UsableListener clears it at the start and sets it at the end.
     */
    private boolean useable = true;

    private boolean mMenuOpend = false;

    /**
     * Only created by the compact layout; in the full layout it stays null and every use is
     * null-checked.
     */
    private ImageView downloadView;

    /**
     * An empty or null value selects the full menu layout, anything else the compact column;
     * download() also forwards it in its broadcast.
     */
    public String freeInstallImg;
    /**
     * Appended to the master package name to form the action of the broadcast sent by download().
     */
    public static final String DOWNLOAD_APP_CHANGE = ".download.app.change";

    // 延时收起菜单并降低悬浮球透明度
    private Handler mHandler =  new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SWITCH_ALPHA) {
                if (mMenuOpend) {
                    openMenu(true);
                }
                switchAlpha(0.2F);
            }
        }
    };

    /**
     * mContext and freeInstallImg must be assigned before init runs, because init and the layout
     * builders read both.
     */
    public FlowView(Context context, WindowManager windowManager, String img) {
        super(context);
        mManager = windowManager;
        mContext = context;
        freeInstallImg = img;
        init(context);
    }

    private void init(Context context) {
        resContext = new ResContext(mContext);
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        screenWidthPixels = dm.widthPixels;
        screenHightPixels = dm.heightPixels;
        layout = new RelativeLayout(context);
        Log.d(TAG, "init: "+freeInstallImg);
        // TextUtils.isEmpty treats null as empty, so a null image also selects the full layout.
        if(TextUtils.isEmpty(freeInstallImg)){
            addAllView(layout);
        }else{
            addAllViewOfFreeInstall(layout);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(layout, lp);

        // The saved position comes back as an array read as x at index 0 and y at index 1, and
        // seeds prePosition.
        int[] position = ViewUtils.getPosition(context);
        Log.i(TAG, "x:" + position[0] + "y:" + position[1]);
        prePosition[0] = position[0];
        prePosition[1] = position[1];
    }

    /**
     * Full menu in a RelativeLayout: home at top right, proxy at middle right, record at bottom
     * right, capture at bottom left, ball at middle left and hide at top left. Only the ball
     * starts visible. homeView is built first because the ball's getMenuDrawable call reads its
     * visibility.
     */
    private void addAllView(RelativeLayout parent) {
        RelativeLayout.LayoutParams rightTopLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTopLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightTopLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightTopLp.rightMargin = DensityUtil.dip2px(mContext, 20);
        rightTopLp.topMargin = DensityUtil.dip2px(mContext, 42);
        homeView = new ImageView(mContext);
        homeView.setLayoutParams(rightTopLp);
        ViewUtils.setImageSrc(homeView, Style.getDrawable(resContext, "ic_back_home"), "iv_back_home");
        parent.addView(homeView);
        homeView.setVisibility(View.GONE);

        //增加切换节点按钮
        RelativeLayout.LayoutParams proxyLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        proxyLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        proxyLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mProxyView = new ImageView(mContext);
        mProxyView.setLayoutParams(proxyLp);
        ViewUtils.setImageSrc(mProxyView, Style.getDrawable(resContext, "ic_switch_proxy"),
                "iv_switch_proxy");
        parent.addView(mProxyView);
        mProxyView.setVisibility(View.GONE);

        //增加录屏按钮
        RelativeLayout.LayoutParams recordLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recordLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        recordLp.rightMargin = DensityUtil.dip2px(mContext, 20);
        recordLp.bottomMargin = DensityUtil.dip2px(mContext, 42);
        mRecordView = new ImageView(mContext);
        mRecordView.setLayoutParams(recordLp);
        ViewUtils.setImageSrc(mRecordView, Style.getDrawable(resContext, "ic_video_record"),
                "iv_video_record");
        parent.addView(mRecordView);
        mRecordView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams capLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        capLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        capLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCapView = new ImageView(mContext);
        mCapView.setLayoutParams(capLp);
        ViewUtils.setImageSrc(mCapView, Style.getDrawable(resContext, "ic_crop_screen"),
                "iv_crop_screen");
        parent.addView(mCapView);
        mCapView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menuLp.addRule(RelativeLayout.CENTER_VERTICAL);
        menuView = new ImageView(mContext);
        menuView.setLayoutParams(menuLp);
        ViewUtils.setImageSrc(menuView, getMenuDrawable(), "iv_menu");
        parent.addView(menuView);

        RelativeLayout.LayoutParams hideLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hideLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        hideLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hideView = new ImageView(mContext);
        hideView.setLayoutParams(hideLp);
        ViewUtils.setImageSrc(hideView, Style.getDrawable(resContext, "ic_hide_ball"), "iv_hide_ball");
        parent.addView(hideView);
        hideView.setVisibility(View.GONE);
    }
    /**
     * Compact alternative: a vertical column of home, ball and download buttons, centered
     * horizontally. The proxy, record, capture and hide buttons stay null here, so the null checks
     * in clickEvent and openMenu skip them.
     */
    private void addAllViewOfFreeInstall(RelativeLayout parent) {
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        parent.addView(column);

        LinearLayout.LayoutParams rightTopLps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightTopLps.gravity=Gravity.CENTER_HORIZONTAL;
        homeView = new ImageView(mContext);
        homeView.setLayoutParams(rightTopLps);
        ViewUtils.setImageSrc(homeView, Style.getDrawable(resContext, "home"), "home");
        column.addView(homeView);
        homeView.setVisibility(View.GONE);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.gravity=Gravity.CENTER_HORIZONTAL;
        // These margins are raw pixels, unlike the dip-converted margins of the full layout.
        linearParams.setMargins(0,30,0,30);
        menuView = new ImageView(mContext);
        menuView.setLayoutParams(linearParams);
        // Starts with a fixed icon, but the first openMenu call replaces it with getMenuDrawable's
        // choice.
        ViewUtils.setImageSrc(menuView, Style.getDrawable(resContext, "menu_before_click"), "menu_before_click");
        column.addView(menuView);


        downloadView = new ImageView(mContext);
        // Reuses the home button's LayoutParams object, so both get the same horizontal centering.
        downloadView.setLayoutParams(rightTopLps);
        ViewUtils.setImageSrc(downloadView, Style.getDrawable(resContext, "download"), "share");
        column.addView(downloadView);
        downloadView.setVisibility(View.GONE);

    }

    /**
     * Fades the ball from its current alpha to target and does nothing when the alpha is already
     * there. A running fade is cancelled and stripped of listeners first, so two animators never
     * write the alpha at once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void switchAlpha(float target) {
        float alpha = menuView.getAlpha();
        if (alpha != target) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator.removeAllUpdateListeners();
            }
            valueAnimator = ValueAnimator.ofObject(new AlphaEvaluator(), alpha, target);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    menuView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            // A target of 0.5 gets a slow 2000 ms fade; any other target, such as 1.0 on touch
            // down or 0.2 from mHandler, takes 600 ms.
            if (target == 0.5F) {
                valueAnimator.setDuration(2000);
            } else {
                valueAnimator.setDuration(600);
            }
            valueAnimator.start();
        }
    }


    /**
     * 返回录屏那两个状态的icon
     */
    private Drawable getMenuDrawable() {
        // Three-way choice: while the home button is visible the menu counts as open and the close
        // icon is used; otherwise the recording state picks between the stop icon and the
        // closed-ball icon.
        Drawable drawable = null;
        if (homeView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "ic_close_ball");
            drawable = Style.getDrawable(resContext, "ic_close_ball");
        } else {
            Log.d(TAG, ScreenDelegate.getInstance().isRecording()?"ic_stop_record":"ic_ball_closed");
            if (ScreenDelegate.getInstance().isRecording()) {
                drawable = Style.getDrawable(resContext, "ic_stop_record");
            } else {
                drawable = Style.getDrawable(resContext, "ic_ball_closed");
            }
        }
        return drawable;
    }

    /**
     * 实现触摸屏移动效果
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag and click handling runs for every event, and the method returns whatever the
        // base class returns.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (menuView != null) {
                    mHandler.removeMessages(SWITCH_ALPHA);
                    switchAlpha(1.0F);
                }
                //刚开始没有移动事件
                moveEvent = false;
                // For example, with the window at (0, 500) and the finger at raw (30, 540), dX is
                // 30 and dY is 40.
                int[] location = new int[2];
                getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                downX = event.getRawX();
                downY = event.getRawY();
                //位移量：移动事件相对于获取触摸点位置时的位移
                dX = downX - x;
                dY = downY - y;
                // The down point is seeded as the "current" sample so that the first checkMoveEvent
                // call compares against it rather than stale data.
                position[1][0] = downX;
                position[1][1] = downY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float currentRawX = event.getRawX();
                float currentRawY = event.getRawY();
                //点击事件
                if (!moveEvent) {
                    checkMoveEvent(currentRawX, currentRawY);
                }
                // During the snap animation both the tap and the snap are dropped, but the fade
                // timer below is still rearmed.
                if(useable){
                    if (!moveEvent) {
                        clickEvent();
                    } else {
                        scrollToSide(currentRawX - dX, currentRawY - dY);
                    }
                }
                // The pending fade is removed before a new one is queued, so the ball fades five
                // seconds after the last lift rather than after the first.
                mHandler.removeMessages(SWITCH_ALPHA);
                mHandler.sendEmptyMessageDelayed(SWITCH_ALPHA, 5000);
                break;
            case MotionEvent.ACTION_MOVE:
                currentRawY = event.getRawY();
                currentRawX = event.getRawX();
                //窗口的左上角位置坐标
                int moveX = (int) (currentRawX - dX);
                int moveY = (int) (currentRawY - dY);
                if (useable) {
                    updatePosition(moveX, moveY);
                }

                //更新坐标点并判断是否有移动
                checkMoveEvent(currentRawX, currentRawY);
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * 保存悬浮球位置
     */
    private void savePosition(int x, int y) {
        // Stored as x and y joined by '&', for example "0&560".
        String content = x + "&" + y;
        ViewUtils.savePosition(mContext, content);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scrollToSide(float rawX, float rawY) {
        int moveToX, moveToY;
        // Near the top edge (rawY < 240 px) the ball snaps to y=0, but only if it is nearer the
        // top than to both the left and the right edge. Otherwise it snaps horizontally to the
        // nearer side. For example, on a 1080 px wide screen, x=300 and y=100 snaps to the top,
        // while x=50 and y=100 snaps to the left.
        if (rawY < 240
                && rawX > rawY && (screenWidthPixels - rawX) > rawY) {
            moveToX = (int) rawX;
            moveToY = 0;
        } else {
            moveToY = (int) rawY;
            //悬浮球到左边还是到右边
            if (rawX < screenWidthPixels / 2) {
                moveToX = 0;
            } else {
                // Subtracting the measured width puts the view's right edge on the screen edge: on
                // a 1080 px screen a 150 px wide view snaps to x 930.
                moveToX = screenWidthPixels - getMeasuredWidth();
            }
        }
        savePosition(moveToX, moveToY);
        prePosition[0] = moveToX;
        prePosition[1] = moveToY;
        PositionBean start = new PositionBean((int) rawX, (int) rawY);
        PositionBean end = new PositionBean(moveToX, moveToY);
        // This local animator is separate from the valueAnimator field, so switchAlpha never
        // cancels a snap in progress.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PositionEvaluator(), start, end);
        valueAnimator.addUpdateListener(new PositionAnimatorUpdateListener());
        valueAnimator.addListener(new UsableListener());
        valueAnimator.setDuration(600);
        valueAnimator.setInterpolator(new BounceInterpolator());
        valueAnimator.start();
    }

    /**
     * Skips the WindowManager call when the view has no parent, but still records the position.
     */
    private void updatePosition(int moveX, int moveY) {
        //更新窗口（悬浮球）的位置
        final WindowManager.LayoutParams wl = windowParams(moveX, moveY);
        if (getParent() != null) {
            mManager.updateViewLayout(this, wl);
        }
        prePosition[0] = moveX;
        prePosition[1] = moveY;
    }

    /**
     * The ball's window params at (moveX, moveY); the plug-in's start adds the ball with them too.
     */
    public static WindowManager.LayoutParams windowParams(int moveX, int moveY) {
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the ball reach that window as well.
        final WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With left-top gravity, x and y are offsets from the screen's top-left corner, matching
        // the coordinates computed from raw touch points.
        wl.gravity = Gravity.LEFT | Gravity.TOP;
        wl.format = PixelFormat.RGBA_8888;
        //把按下的坐标点位置设成悬浮球的坐标位置
        wl.x = moveX;
        wl.y = moveY;

        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return wl;
    }

    /**
     * 判断是否有移动事件(position[0]存上一次的坐标点，position[1]存当前坐标点)
     */
    private void checkMoveEvent(float moveX, float moveY) {
        // Moves the current sample into the previous slot before storing the new one; onTouchEvent
        // seeds the current slot on down, so the first comparison is against the down point.
        position[0][0] = position[1][0];
        position[0][1] = position[1][1];
        position[1][0] = moveX;
        position[1][1] = moveY;

        float x = Math.abs(position[0][0] - position[1][0]);
        float y = Math.abs(position[0][1] - position[1][1]);

        //相邻两次坐标差值超过10即判定有移动
        if (x > 10 || y > 10) {
            moveEvent = true;
        }

        //如果没有移动事件，则判断按下事件的坐标点与当前坐标点
        if (!moveEvent) {
            x = Math.abs(downX - position[1][0]);
            y = Math.abs(downY - position[1][1]);
            if (x > 10 || y > 10) {
                moveEvent = true;
            }
        }
    }


    /**
     * 点击按钮监听事件
     */
    public void clickEvent() {

        // Hit-tests the down point, not the up point, and tries the buttons in a fixed order, so
        // the first visible button that contains it wins. Hidden buttons fail the visibility test,
        // so a closed menu only responds to the ball.
        if (menuView != null && reactClick(menuView) && menuView.getVisibility() == View.VISIBLE) {
            // Passing the current mMenuOpend as openMenu's close toggles the menu, so an open menu
            // is collapsed and a closed one is expanded.
            openMenu(mMenuOpend);
            ViewUtils.reportUserAction(mContext, 72000, 2, "点击悬浮球主菜单");
        } else if (homeView != null && homeView.getVisibility() == View.VISIBLE && reactClick(homeView)) {
            openHome(mContext);
            ViewUtils.reportUserAction(mContext, 72000, 4, "点击悬浮球HOME");
        } else if (hideView != null && hideView.getVisibility() == View.VISIBLE && reactClick(hideView)) {
            hideFlowView();
            ViewUtils.reportUserAction(mContext, 72000, 3, "点击隐藏");
        } else if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE && reactClick(mRecordView)) {
            // The menu is closed before recording starts; for capture, below, the order is
            // reversed.
            openMenu(true);
            startRecord();
            ViewUtils.reportUserAction(mContext, 72000, 6, "点击录屏");
        } else if (mCapView != null && mCapView.getVisibility() == View.VISIBLE && reactClick(mCapView)) {
            capScreen();
            openMenu(true);
            ViewUtils.reportUserAction(mContext, 72000, 7, "点击截屏");
        } else if (mProxyView != null && mProxyView.getVisibility() == View.VISIBLE && reactClick(mProxyView)) {
            switchProxy();
            ViewUtils.reportUserAction(mContext, 72000, 5, "点击切换节点");
        }else if (downloadView != null && downloadView.getVisibility() == View.VISIBLE && reactClick(downloadView)) {
            download(mContext);

        }
    }

    /**
     * 另起Activity切换节点
     */
    private void switchProxy() {
        // Starts an activity of the master package by explicit component; FLAG_ACTIVITY_NEW_TASK
        // is needed because the context here need not be an Activity.
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PackagePluginCallbackImpl.masterPackage,
                    "com.galtenor.kxqp.gs.out.SwitchProxyActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * On Lollipop and later, sends ScreenDelegate a message with what 6 and opens its screen
     * activity with operation "capture"; on older versions it only shows a toast.
     */
    private void capScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Message message = new Message();
            message.what = 6;
            ScreenDelegate.getInstance().sendMsg(message);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PackagePluginCallbackImpl.masterPackage,
                    "com.galtenor.kxqp.gs.screen.ScreenActivity"));
            intent.putExtra("operation", "capture");
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, "你的手机不支持录屏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing without an activity. This view is registered as record listener before the
     * start message is sent, so onStartRecord can refresh the ball icon.
     */
    private void startRecord() {
        if (mActivity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenDelegate.getInstance().addOnRecordListener(this);
            Message message = new Message();
            message.what = ScreenDelegate.MSG_START_RECORD;
            ScreenDelegate.getInstance().sendMsg(message);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PackagePluginCallbackImpl.masterPackage,
                    "com.galtenor.kxqp.gs.screen.ScreenActivity"));
            intent.putExtra("operation", "record");
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, "你的手机不支持录屏", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord() {
        Message message = new Message();
        message.what = ScreenDelegate.MSG_STOP_RECORD;
        ScreenDelegate.getInstance().sendMsg(message);
    }

    /**
     * 隐藏悬浮球
     */
    private void hideFlowView() {
        // Closes the menu before hiding, so the ball comes back collapsed, and clears
        // ViewUtils.showFlow.
        openMenu(true);
        setVisibility(View.GONE);
        ViewUtils.showFlow = false;
    }

    /**
     * Bounds are inclusive on all sides: a 100 by 100 button at (0, 500) accepts down points from
     * (0, 500) through (100, 600).
     */
    private boolean reactClick(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        return downX >= left && downX <= right && downY >= top && downY <= bottom;
    }

    /**
     * True closes the menu: it hides every satellite button, shrinks the container to wrap the
     * ball and clears mMenuOpend. False expands the menu, unless a recording is running, in which
     * case it stops the recording and leaves the menu closed.
     */
    public void openMenu(boolean close) {
        if (close) {
            if (homeView != null) {
                homeView.setVisibility(View.GONE);
            }
            if (mProxyView != null) {
                mProxyView.setVisibility(View.GONE);
            }
            if (mCapView != null) {
                mCapView.setVisibility(View.GONE);
            }
            if (mRecordView != null) {
                mRecordView.setVisibility(View.GONE);
            }
            if (hideView != null) {
                hideView.setVisibility(View.GONE);
            }
            if(downloadView!=null){
                downloadView.setVisibility(View.GONE);
            }
            mMenuOpend = false;
            // Wrap-content lets the window shrink back around the ball alone.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);
        } else {
            //停止录屏
            if (ScreenDelegate.getInstance().isRecording()) {
                stopRecord();
                Toast.makeText(getContext(), "停止录屏", Toast.LENGTH_SHORT).show();
                ScreenDelegate.getInstance().setRecording(false);
            } else {
                if (homeView != null) {
                    homeView.setVisibility(View.VISIBLE);
                }
                if (mProxyView != null) {
                    mProxyView.setVisibility(View.VISIBLE);
                }
                if(mCapView!=null){
                    mCapView.setVisibility(View.VISIBLE);
                }
                if (mRecordView != null) {
                    mRecordView.setVisibility(View.VISIBLE);
                }
                if (hideView != null) {
                    hideView.setVisibility(View.VISIBLE);
                }
                if(downloadView!=null){
                    downloadView.setVisibility(View.VISIBLE);
                }
                mMenuOpend = true;
                // Expanded size is 140.5 by 260 dp, converted to pixels, in both layouts.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 140.5f),
                        DensityUtil.dip2px(mContext, 260));
                layout.setLayoutParams(lp);
            }
        }
        // The icon is refreshed last, after the home visibility and recording state have changed,
        // because getMenuDrawable reads both.
        ViewUtils.setImageSrc(menuView, getMenuDrawable(), "iv_menu");
    }

    /**
     * Falls back to a fixed package when masterPackage is empty, starts its main activity with the
     * extra back=back, then sends the hosting activity's task to the background. Any exception is
     * printed and swallowed.
     */
    private void openHome(Context context) {
        try {
            Intent it = new Intent();
            String pkgName = PackagePluginCallbackImpl.masterPackage;
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "com.excean.gspace";
            }
            it.setComponent(new ComponentName(pkgName, "com.galtenor.kxqp.gs.main.MainActivity"));
            it.putExtra("back", "back");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);

            if (mActivity != null) {
                mActivity.moveTaskToBack(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void openShare(Context context) {
        Intent it = new Intent();
        String pkgName = PackagePluginCallbackImpl.masterPackage;
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "com.excean.gspace";
        }
        it.setComponent(new ComponentName(pkgName, "com.galtenor.kxqp.gs.ui.share.ShareActivity"));
        PackageManager packageManager = context.getPackageManager();
        CharSequence label = context.getApplicationInfo().loadLabel(packageManager);
        it.putExtra("appName", label);
        it.putExtra("packageName", context.getApplicationInfo().packageName);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    private void download(Context context) {
        Intent it = new Intent();
        String pkgName = PackagePluginCallbackImpl.masterPackage;
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "com.excean.gspace";
        }
        it.setComponent(new ComponentName(pkgName, "com.galtenor.kxqp.gs.main.MainActivity"));
        PackageManager packageManager = context.getPackageManager();
        CharSequence label = context.getApplicationInfo().loadLabel(packageManager);
        it.putExtra("appName", label);
        it.putExtra("packageName", context.getApplicationInfo().packageName);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        Intent intent=new Intent();
        intent.setAction(pkgName+DOWNLOAD_APP_CHANGE);
        intent.putExtra("pkg",context.getPackageName());
        intent.putExtra("image",freeInstallImg);
        intent.putExtra("name",label);
        getContext().sendBroadcast(intent);
        if (mActivity != null) {
            mActivity.moveTaskToBack(true);
        }
    }

    /**
     * Refreshes the ball icon from the current recording state and shows a toast; the thread name
     * is logged because the calling thread depends on ScreenDelegate.
     */
    @Override
    public void onStartRecord() {
        Log.d(TAG, "onStartRecord thread:" + Thread.currentThread().getName());
        ViewUtils.setImageSrc(menuView, getMenuDrawable(), "iv_menu");
        Toast.makeText(getContext(), "开始录屏", Toast.LENGTH_SHORT).show();

    }

    /**
     * The remaining record callbacks only log or do nothing.
     */
    @Override
    public void onStopRecord() {
        Log.d(TAG, "onStopRecord");
    }

    @Override
    public void onResumeRecord() {

    }

    @Override
    public void onPauseRecord() {

    }

    @Override
    public void onRecordProgressChanged(int currentTime) {
        Log.d(TAG, "onRecordProgressChanged:" + currentTime);
    }

    /**
     * Integer point used as the animated value of the snap animation.
     */
    private class PositionBean {
        int posX;
        int posY;

        PositionBean(int x, int y) {
            posX = x;
            posY = y;
        }

        @Override
        public String toString() {
            return "PositionBean{" +
                    "posX=" + posX +
                    ", posY=" + posY +
                    '}';
        }
    }

    /**
     * Reports a user action each time the ball window is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewUtils.reportUserAction(mContext, 72000, 1, "新悬浮球显示");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class AlphaEvaluator implements TypeEvaluator<Float> {

        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            return startValue + fraction * (endValue - startValue);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class PositionEvaluator implements TypeEvaluator<PositionBean> {

        @Override
        public PositionBean evaluate(float fraction, PositionBean startValue, PositionBean endValue) {
            int startX = startValue.posX;
            int startY = startValue.posY;
            int endX = endValue.posX;
            int endY = endValue.posY;
            return new PositionBean(startX + (int) ((endX - startX) * fraction),
                    startY + (int) ((endY - startY) * fraction));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class UsableListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            useable = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            useable = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private class PositionAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PositionBean value = (PositionBean) animation.getAnimatedValue();
            updatePosition(value.posX, value.posY);
        }
    }
}
