/*
 * Shows a WebView in a floating window added through WindowManager over the current Activity,
 * sized against a 720x1280 design space through one scale factor. The constructor derives mScale
 * from the real display size; initView builds a FrameLayout root holding the WebView, and show()
 * adds that root as a window and attaches the drag listener. Most public methods post their work
 * to the UI thread by casting mContext to Activity, so the context must be an Activity. lock and
 * unlock rebuild the shared mTouchRegion for the insets listener. Scroll rects stay unscaled on a
 * stack, and scaled copies go to the listener, which exists only after show().
 */
package com.tencent.wx.gamelive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class LiveControllerView {
    
    /**
     * Window type selectors read by buildLayoutParams; show() always passes FLOATING_APP.
     */
    public static final int FLOATING_APP = 0;
    public static final int FLOATING_SYSTEM = 1;
    private static final String TAG = "WXGameLive."+LiveControllerView.class.getSimpleName();
    private final Context mContext;
    private FrameLayout mRootView;
    private final WindowManager mWindowManager;
    /**
     * Touchable area in window pixels, cleared and rebuilt by every lock and unlock, then handed
     * to the insets listener.
     */
    private final Region mTouchRegion = new Region();

    private OnComputeInternalInsetsListener mInvocationHandler;

    private WebView mWebView;

    public WebView getWebView() {
        return mWebView;
    }

    private final int mWindowWidth;
    private final int mWindowHeight;
    /**
     * Multiplier from design units to pixels, applied to window sizes, touch rects, scroll rects
     * and the WebView's initial zoom.
     */
    private final float mScale;
    private FloatViewMoveListener mWebviewLisener;
    /**
     * Unscaled scroll rects in design units; the top entry is the active scroll area.
     */
    private Stack<Rect> mScrollRectStack = new Stack<>();

    public LiveControllerView(Context ctx) {
        mContext = ctx;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        mWindowWidth = displayMetrics.widthPixels;
        mWindowHeight = displayMetrics.heightPixels;
        // 短边与长边之比和9:16比较，决定按短边还是长边缩放
        float shortestSide = (float)Math.min(mWindowWidth, mWindowHeight);
        float longestSide = (float)Math.max(mWindowWidth, mWindowHeight);
        // For example, 1080x2340 gives a ratio of about 0.46, at most 0.5625, so the scale is
        // 1080/720 = 1.5; 1536x2048 gives 0.75, so the scale is 2048/1280 = 1.6.
        if (shortestSide/longestSide <=  9f/16f) {
            mScale = shortestSide/720f;
        } else {
            mScale = longestSide/1280f;
        }
        Log.d(TAG, "LiveControllerView  mWindowWidth: " +mWindowWidth+ " mWindowHeight: "+mWindowHeight+"  mScale: " + mScale);
        initView();
    }

    private void initView() {
        mRootView = new FrameLayout(mContext);
        mWebView = new WebView(mContext);
        mRootView.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // setInitialScale takes a percentage, so a scale of 1.5 gives 150% and page units line up
        // with design units; a fixed text zoom with zoom turned off keeps later settings from
        // changing that layout.
        mWebView.setInitialScale((int)(100f * mScale));
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setSupportZoom(false);

        mInvocationHandler = new OnComputeInternalInsetsListener();
    }

    public void show() {
        // Centres a 400x360 design-unit window: on a 1080-wide screen at scale 1.5, x = (int)(1080
        // - 600) / 2 = 240. Width and height stay unscaled because buildLayoutParams scales them.
        WindowManager.LayoutParams lp = buildLayoutParams(FLOATING_APP,
                (int)(mWindowWidth - 400f * mScale)/2,
                (int)(mWindowHeight - 360f * mScale)/2 ,
                400,
                360);

        // The listener holds this same params object, so drag moves change the params that were
        // passed to addView.
        mWebviewLisener = new FloatViewMoveListener(mRootView, lp);
        mWebView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mWebView.setOnTouchListener(mWebviewLisener);

        // A failed addView is only logged, which leaves the root unattached.
        try {
            mWindowManager.addView(mRootView, lp);
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
            Log.e(TAG, "addView failed !");
            e.printStackTrace();
        }
    }

    public void dismiss() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page is blanked, its history cleared and the WebView destroyed before either
                // view is detached. Nulling both fields makes setSize, updateViewLayoutFlags and
                // setScrollRange return early afterwards.
                if (mWindowManager != null && mRootView != null) {
                     Log.d(TAG, "remove webview");
                    mWebView.loadUrl("about:blank");
                    mWebView.clearHistory();
                    mWebView.destroy();
                    mRootView.removeView(mWebView);
                    mWindowManager.removeView(mRootView);

                    Log.d(TAG, "remove webview ok");
                    mRootView = null;
                    mWebView = null;
                }
            }
        });
    }

    public void hide(final boolean hide) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRootView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * touchRect arrives in design units and is scaled in place, so the caller's Rect is changed:
     * (10,20,110,220) at 1.5 becomes (15,30,165,330). The old listener is removed before the new
     * one is added, so repeated locks register it only once.
     */
    public void lock(Rect touchRect) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTouchRegion.setEmpty();
                Log.i(TAG, "touchRect: " + touchRect.toString());
                touchRect.left = (int)((float)(touchRect.left) * mScale);
                touchRect.top = (int)((float)(touchRect.top) * mScale);
                touchRect.right = (int)((float)(touchRect.right) * mScale);
                touchRect.bottom = (int)((float)(touchRect.bottom) * mScale);

                mTouchRegion.op(touchRect, Region.Op.UNION);
                ViewTreeObserverReflection.removeOnComputeInternalInsetsListener(mRootView.getViewTreeObserver());
                ViewTreeObserverReflection.addOnComputeInternalInsetsListener(mRootView.getViewTreeObserver(), mInvocationHandler.getListener());

                // 为自定义界面设置有效触摸区域
                mInvocationHandler.setTouchRegion(mTouchRegion);
            }
        });
    }

    /**
     * Uses the WebView's bounds inside the root, which are already pixels, so nothing is scaled.
     * The insets listener stays registered and only its region widens.
     */
    public void unlock() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 有效触摸区域重置为整个WebView
                mTouchRegion.setEmpty();
                Log.d(TAG, "==unlock webview regrin left: "+ mWebView.getLeft()
                +" top:" + mWebView.getTop() +"  right: " +  mWebView.getRight() +"  Bottom: " + mWebView.getBottom());
                mTouchRegion.op(mWebView.getLeft(), mWebView.getTop(), mWebView.getRight(), mWebView.getBottom(), Region.Op.UNION);
                mInvocationHandler.setTouchRegion(mTouchRegion);
            }
        });
    }

    /**
     * width and height are in design units: 400x360 at scale 1.5 gives 600x540 pixels. The call
     * does nothing once dismiss has nulled the root.
     */
    public void setSize(int width, int height) {
        if (mContext == null || mRootView == null) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
                lp.width = (int)((float)width * mScale);
                lp.height = (int)((float)height *mScale);
                Log.i(TAG, "setSize width: " + lp.width + "  height: " + lp.height);
                try {
                    mWindowManager.updateViewLayout(mRootView,   lp);
                }  catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
                    Log.e(TAG, "updateViewLayout failed !");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the whole flag set with flag, so FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL from
     * buildLayoutParams stay only if the caller includes them.
     */
    public void updateViewLayoutFlags(int flag) {
        if (mContext == null || mRootView == null) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mRootView.getLayoutParams();
                lp.flags= flag;
                try {
                    mWindowManager.updateViewLayout(mRootView,   lp);
                } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
                    Log.e(TAG, "updateViewLayout failed !");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The pushed rect becomes the active scroll area at once and covers whatever lies beneath it.
     */
    public void pushScrollRect(Rect rect) {
        mScrollRectStack.push(rect);
        setScrollRange(true,rect);
    }
    
    /**
     * Pops the top entry and then re-applies the new top, or turns scrolling off when the stack is
     * empty; popping an empty stack also leaves scrolling off.
     */
    public void popScrollRect() {
        if(!mScrollRectStack.empty()) {
            mScrollRectStack.pop();
        } else {
            setScrollRange(false,null);
        }

        if(!mScrollRectStack.empty()) {
            setScrollRange(true,mScrollRectStack.peek());
        } else {
            setScrollRange(false,null);
        }
    }

    /**
     * Scales a copy, so the design-unit rects kept on the stack can be scaled again when they
     * become the top entry later.
     */
    private void setScrollRange(boolean enable, Rect rect) {
        if (mContext == null || mRootView == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable && rect != null) {
                    // 缩放副本，栈中的原始区域保持不变
                    Rect scaled = new Rect(rect);
                    scaled.left = (int)((float)(scaled.left) *mScale);
                    scaled.top = (int)((float)(scaled.top) *mScale);
                    scaled.right = (int)((float)(scaled.right) *mScale);
                    scaled.bottom = (int)((float)(scaled.bottom) *mScale);
                    mWebviewLisener.setScrollRange(true,scaled);
                } else {
                    mWebviewLisener.setScrollRange(false,null);
                }
            }
        });
    }

    /**
     * Only width and height are scaled here; x and y are taken as pixels, which is why show()
     * works out the centre offsets itself.
     */
    private WindowManager.LayoutParams buildLayoutParams(int floatingType, final int x, final int y, final int width, final int height) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (floatingType == FLOATING_SYSTEM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        }
        // 不获取焦点，窗口外的触摸交给下层窗口处理
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // A transparent format lets areas of the page without a background show the windows below.
        lp.format = PixelFormat.TRANSPARENT;
        lp.x = x;
        lp.y = y;
        lp.width = (int)(width*mScale);
        lp.height = (int)(height*mScale);
        // With top-start gravity, x and y are offsets from the top-left corner, which the clamping
        // in onTouch relies on.
        lp.gravity = Gravity.TOP | Gravity.START;
        return lp;
    }

    /**
     * Drags the floating window by its raw screen coordinates unless the touch begins inside the
     * scroll range, and turns a touch that barely moved into a click. It uses the outer
     * mWindowManager and screen size.
     */
    public class FloatViewMoveListener implements View.OnTouchListener {
        private WeakReference<View> mView;
        private WindowManager.LayoutParams mFloatParams;

        private int mStartX;
        private int mStartY;

        private boolean isMove;
        private int mTouchStartX;
        private int mTouchStartY;
        private int mDownRawX;
        private int mDownRawY;

        /**
         * Pixels in the touched view's local coordinates; null means every touch can drag the
         * window.
         */
        private Rect mScrollRange = null;
        private boolean mIsScroll = false;

        public FloatViewMoveListener(View view, WindowManager.LayoutParams lp) {
            mView = new WeakReference<>(view);
            mFloatParams = lp;
        }

        public void setScrollRange(boolean enable,Rect rect) {
            if (enable && rect != null) {
                mScrollRange = new Rect(rect);
            } else {
                mScrollRange = null;
            }
         }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int xDiff;
            int yDiff;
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
                    // The comparisons are strict, so a touch exactly on the rect's edge drags the
                    // window instead of scrolling.
                    if (mScrollRange != null
                        && mStartX > mScrollRange.left
                        && mStartX < mScrollRange.right
                        && mStartY > mScrollRange.top
                        && mStartY < mScrollRange.bottom) {
                        mIsScroll = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!mIsScroll) {
                        // 按屏幕原始坐标拖动悬浮窗，并限制在屏幕范围内
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();

                        // Adds the movement since the previous event, then clamps so the window
                        // stays on screen: a 600-pixel-wide window on a 1080-pixel screen gets an
                        // x between 0 and 480.
                        mFloatParams.x += (rawX - mTouchStartX);
                        mFloatParams.y += (rawY - mTouchStartY);

                        mFloatParams.x = Math.min(mFloatParams.x,mWindowWidth - mFloatParams.width);
                        mFloatParams.y = Math.min(mFloatParams.y,mWindowHeight - mFloatParams.height);
                        mFloatParams.x = Math.max(0,  mFloatParams.x);
                        mFloatParams.y = Math.max(0,  mFloatParams.y);

                        try {
                            mWindowManager.updateViewLayout(mView.get(), mFloatParams);
                        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException e) {
                            Log.e(TAG, "updateViewLayout failed !");
                            e.printStackTrace();
                        }

                        mTouchStartX = rawX;
                        mTouchStartY = rawY;

                        // The distance is measured from the down point, not per event, so a slow
                        // drag still crosses the 10-pixel threshold.
                        xDiff = rawX - mDownRawX;
                        yDiff = rawY - mDownRawY;
                        if (Math.abs(xDiff) >= 10 || Math.abs(yDiff) >= 10) {
                            isMove = true;
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that never moved 10 pixels from its down point counts as a tap, even
                    // inside a scroll area.
                    if (!isMove) {
                        v.performClick();
                    }
                    break;
            }
            // Returns true only once a drag has passed the threshold. Down events and small or
            // scroll-area movements return false, so the WebView still receives them.
            return isMove;
        }
    }


}
