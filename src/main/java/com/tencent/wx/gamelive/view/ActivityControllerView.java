/*
 * Shows a WebView inside a FrameLayout as a floating panel window through the WindowManager,
 * scaled to the screen and optionally draggable. The constructor measures the real display and
 * builds the view tree once. show then adds or moves the window, updateViewLayout and hide adjust
 * it, and dismiss destroys the WebView and nulls both view fields. The Context must be an
 * Activity, because those last three methods cast it to post their work to the UI thread.
 * FloatViewMoveListener shares the window size and the window's layout params to drag the panel
 * within the screen.
 */
package com.tencent.wx.gamelive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;

public class ActivityControllerView {
    public static final int FLOATING_APP = 0;

    private static final String TAG = "WXGameLive";
    private final Context mContext;
    private final WindowManager mWindowManager;
    private final int mWindowWidth;
    private final int mWindowHeight;
    private final float mScale;

    private FrameLayout mActivityRootView;
    private WebView mActivityWebView = null;

    public WebView getActivityWebView() {
        return mActivityWebView;
    }
    //获取横纵向比例，统一横坐标scale，方便适配屏幕。
    public ActivityControllerView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        mWindowWidth = displayMetrics.widthPixels;
        mWindowHeight = displayMetrics.heightPixels;
        // Screens at least as long as 9:16 scale by the short side over 720, wider ones by the
        // long side over 1280. E.g. 1080x2340 gives a ratio of 0.46, so the scale is 1080/720 =
        // 1.5; 1536x2048 gives 0.75, so 2048/1280 = 1.6.
        if ((float)Math.min(mWindowWidth, mWindowHeight)/Math.max(mWindowWidth, mWindowHeight) <= 0.5625) {
            mScale = (float) Math.min(mWindowWidth, mWindowHeight) / 720;
        } else {
            mScale = (float) Math.max(mWindowWidth, mWindowHeight) / 1280;
        }

        Log.d(TAG, "ActivityControllerView  mWindowWidth: " + mWindowWidth + " mWindowHeight: " + mWindowHeight + "  mScale: " + mScale);

        initActivityView();
    }

    private void initActivityView(){
        //初始化Activity浮窗
        if (mActivityRootView == null) {
            mActivityRootView = new FrameLayout(mContext);
        }

        mActivityWebView = new WebView(mContext);

        mActivityRootView.addView(mActivityWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // setInitialScale takes a percent, so a scale of 1.5 becomes 150. Text zoom is pinned at
        // 100 and user zoom is off, so pages stay at that scale.
        mActivityWebView.setInitialScale((int) (mScale * 100));
        mActivityWebView.getSettings().setTextZoom(100);
        mActivityWebView.getSettings().setSupportZoom(false);

        //启动数据储存功能
        mActivityWebView.getSettings().setDomStorageEnabled(true);
        mActivityWebView.getSettings().setDatabaseEnabled(true);
        mActivityWebView.getSettings().setDatabasePath(mContext.getExternalFilesDir(null).getAbsolutePath() + "/wxgamelive/webviewDatabases/");
    }

    public void show(int x, int y, int width, int height, boolean isDraggable) {
        //设置默认位置与宽高
        x = (x==0) ?
                (int) (mWindowWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 392,
                        mContext.getResources().getDisplayMetrics())) : x;
        // A zero argument selects the default, so show cannot place the panel at exactly x = 0 or
        // y = 0. The defaults are x = screen width - 392dp, y = 32dp and size 280 x 350 dp; at
        // density 3 on a 2340 px wide screen, x = 2340 - 1176 = 1164.
        y = (y==0) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, mContext.getResources().getDisplayMetrics()) : y;
        width = (width==0) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, mContext.getResources().getDisplayMetrics()) : width;
        height = (height==0) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, mContext.getResources().getDisplayMetrics()) : height;
        //LayoutParams设置
        WindowManager.LayoutParams layoutParams = buildLayoutParams(x, y, width, height);
        // The listener edits these same layoutParams, which are also the ones handed to the
        // WindowManager below.
        if (isDraggable){
            FloatViewMoveListener listener = new FloatViewMoveListener(mActivityRootView, layoutParams);
            //设置Webview触摸事件，可拖动
            mActivityWebView.setOnTouchListener(listener);
        }
        //设置WebView的过度滚动模式
        mActivityWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        try {
            // The first show adds the window and later calls only apply the new layout, so one
            // instance never adds a second window.
            if(!mActivityWebView.isAttachedToWindow())
                mWindowManager.addView(mActivityRootView, layoutParams);
            else
                mWindowManager.updateViewLayout(mActivityRootView,layoutParams);
        }  catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
            Log.e(TAG, "show ActivityWebView failed !");
            e.printStackTrace();
        }
    }

    public void updateViewLayout(){
        if(mContext !=null && mActivityRootView != null) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-applies the params the root already carries, e.g. after a drag changed
                    // them, on the UI thread.
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mActivityRootView.getLayoutParams();

                    try {
                        mWindowManager.updateViewLayout(mActivityRootView,layoutParams);
                    }  catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
                        Log.e(TAG, "show ActivityWebView failed !");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void dismiss() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityRootView != null) {
                    Log.d(TAG, "remove ActivityControllerView");
                    // The WebView is detached and blanked before destroy. The window is removed
                    // only if attached, and both fields are nulled, so a second dismiss skips this
                    // block.
                    mActivityRootView.removeView(mActivityWebView);
                    mActivityWebView.loadUrl("about:blank");
                    mActivityWebView.clearHistory();
                    mActivityWebView.destroy();

                    if (mActivityRootView.isAttachedToWindow())
                        mWindowManager.removeView(mActivityRootView);
                    Log.d(TAG, "remove ActivityControllerView ok");

                    mActivityRootView = null;
                    mActivityWebView = null;
                }
            }
        });
    }

    //隐藏浮窗
    public void hide(boolean hide) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only toggles visibility and leaves the window added; the root must not yet have
                // been cleared by dismiss.
                mActivityRootView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        });
    }

    private WindowManager.LayoutParams buildLayoutParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The panel sits over the Activity's window. NOT_FOCUSABLE leaves key input with the
        // Activity, and NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it.
        // With START | TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    /**
     * Drags the window by raw screen deltas unless the touch began inside mScrollRange, and turns
     * a touch that never moved 10 px from its down point into a click.
     */
    public class FloatViewMoveListener implements View.OnTouchListener {
        /**
         * View-local area where touches stay with the page instead of dragging; null means every
         * touch can drag.
         */
        private Rect mScrollRange = null;
        private final WeakReference<View> mView;
        private boolean isMove;
        private int mStartX;
        private int mStartY;
        private int mTouchStartX;
        private int mTouchStartY;
        private int mDownRawX;
        private int mDownRawY;
        private boolean mIsScroll = false;
        private final WindowManager.LayoutParams mFloatParams;

        public FloatViewMoveListener(View mView, WindowManager.LayoutParams floatParams) {
            this.mView = new WeakReference<>(mView);
            mFloatParams = floatParams;
        }

        public void setScrollRange(boolean isScroll, Rect range) {
            if (isScroll && range != null) {
                mScrollRange = new Rect(range);
            } else {
                mScrollRange = null;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mIsScroll = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mDownRawX = mTouchStartX;
                    mDownRawY = mTouchStartY;
                    mStartX = x;
                    mStartY = y;
                    if (mScrollRange != null) {
                        Log.d(TAG, "mScrollRange: " + mScrollRange);
                        // The bounds are strict, so a touch exactly on the edge of the range still
                        // drags.
                        if (mStartX > mScrollRange.left && mStartX < mScrollRange.right && mStartY > mScrollRange.top && mStartY < mScrollRange.bottom) {
                            mIsScroll = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mIsScroll) {
                        final int touchX = (int) event.getRawX();
                        final int touchY = (int) event.getRawY();

                        // 计算偏移量，刷新视图
                        mFloatParams.x += touchX - mTouchStartX;
                        mFloatParams.y += touchY - mTouchStartY;

                        // The right and bottom limits are applied before the floor of 0, so a
                        // panel larger than the screen ends at 0. E.g. on a 2340 px wide screen
                        // with an 840 px panel, x = 1600 becomes min(1600, 1500) = 1500.
                        mFloatParams.x = Math.min(mFloatParams.x, mWindowWidth - mFloatParams.width);
                        mFloatParams.y = Math.min(mFloatParams.y, mWindowHeight - mFloatParams.height);

                        mFloatParams.x = Math.max(0, mFloatParams.x);
                        mFloatParams.y = Math.max(0, mFloatParams.y);
                        mWindowManager.updateViewLayout(mView.get(), mFloatParams);

                        // Each move adds only the change since the previous event, because the
                        // start point advances here.
                        mTouchStartX = touchX;
                        mTouchStartY = touchY;

                        // 相对按下位置移动超过10px则视为拖动
                        float xD = touchX - mDownRawX;
                        float yD = touchY - mDownRawY;
                        // With a down at raw (500, 300), a move to (506, 304) is not yet a drag,
                        // while a move to (512, 305) gives xD = 12. isMove then stays true until
                        // the next ACTION_DOWN.
                        if (Math.abs(xD) >= 10 || Math.abs(yD) >= 10) {
                            isMove = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isMove) {
                        v.performClick();
                    }
                    break;

                default:
                    break;
            }
            // Events are consumed only once a drag has begun; until then the WebView still
            // receives them, so taps and in-page scrolling keep working.
            return isMove;
        }
    }
}
