/*
 * Shows a draggable overlay panel with pause and stop controls and a recording timer, plus a
 * separate delete target near the bottom of the screen. showFloatingWindow adds both windows
 * through WindowManager. FloatingListener moves the panel, snaps it to the nearer side on release,
 * and dismisses it when it is dropped on the delete target while recording. A tap toggles the
 * expanded control row on the docked side, and foldStatus with FoldLogic collapses the panel to a
 * small tab with a pulsing dot five seconds after the row is left closed. updateStatus is driven
 * from outside to switch pause icons, labels and the timer, and dismiss reports FloatStatus.CLOSE
 * to the listener.
 */
package com.tencent.screenrecorder.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.mdnf_icreate.R;
import com.tencent.screenrecorder.FloatStatus;
import com.tencent.screenrecorder.core.StatusConst;
import com.tencent.screenrecorder.interfaces.RecorderStatusListener;
import com.tencent.screenrecorder.utils.GTScreenUtils;
import com.tencent.screenrecorder.utils.Logger;

public class GTScreenRecorderFloatView extends LinearLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private Context context;

    private int x;
    private int y;

    private boolean isClick = true;//是否能点击，是否是消失
    //收起延迟运行次数
    private int isDelayed=0;
    //是否正在移动
    private boolean isMove = false;

    /**
     * Mirrors !isPause from updateStatus; while it is false the panel never folds, and the delete
     * target is neither shown nor honored.
     */
    private boolean isRecording=true;

    //屏幕宽高
    private int screenWidth = 1080;
    /**
     * Both screen sizes keep these defaults until the first ACTION_DOWN replaces them with the
     * system display metrics.
     */
    private int screenHeight = 1920;

    /**
     * Time of ACTION_DOWN; a gesture released within 100 ms of it counts as a tap.
     */
    private long startTime;

    private LinearLayout llFloat;

    //悬浮框锁定到右边的视图
    private LinearLayout llOpenRight;
    private LinearLayout llFloatPauseRight;
    private ImageView ivPauseRight;
    private TextView tvPauseRight;
    private LinearLayout llStopRight;
    
    //悬浮框锁定到左边的视图
    private LinearLayout llOpenLeft;
    private LinearLayout llFloatPauseLeft;
    private ImageView ivPauseLeft;
    private TextView tvPauseLeft;
    private LinearLayout llStopLeft;
    
    //悬浮框删除视图
    private View mDeleteView;
    private TextView tvMove;
    //收缩提示红点
    private View viewRedDot;
    private Chronometer chronometer;
    /**
     * Panel size, tab offset and delete-target bottom margin, in pixels; they define
     * isDeleteCheck's hit box and the delete window's y offset.
     */
    int floatHeight = GTScreenUtils.dp2px(141);
    int floatWidth = GTScreenUtils.dp2px(311);
    int halfFloat = GTScreenUtils.dp2px(22);
    int bottomH=GTScreenUtils.dp2px(110);

    //收缩布局
    private ConstraintLayout clFold;
    private ConstraintLayout clShrink;

    //左右控制是否吸附边缘
    private boolean leftWelt =false;

    private FoldLogic foldLogic;

    private RecorderStatusListener recorderStatusListener;

    /**
     * Neither attribute-set constructor calls initView or sets context, so only the listener
     * constructor builds a usable panel.
     */
    public GTScreenRecorderFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GTScreenRecorderFloatView(Context context, RecorderStatusListener recorderStatusListener) {
        super(context, null, -1);
        this.recorderStatusListener = recorderStatusListener;
        this.context = context;
        initView();
    }

    public GTScreenRecorderFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示浮动窗口
     */
    public void showFloatingWindow() {
        // Does nothing unless StatusConst.IsOverVersionM holds and overlay permission is granted,
        // leaving windowManager, layoutParams and mDeleteView unset.
        if (!StatusConst.IsOverVersionM||!Settings.canDrawOverlays(context)) return;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        mSetLayoutParams(layoutParams);
        //调整悬浮窗显示的停靠位置为右侧置顶
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        // With END gravity, layoutParams.x is the distance from the right edge, which is why
        // FloatingListener subtracts the new raw x from the old one.
        setOnTouchListener(new FloatingListener());
        windowManager.addView(this, layoutParams);
        // The delete target is a second overlay window, hidden until a drag starts, anchored
        // bottom-center and lifted by bottomH.
        mDeleteView = LayoutInflater.from(context).inflate(R.layout.layout_delete_view, null);
        mDeleteView.setVisibility(View.GONE);
        tvMove = mDeleteView.findViewById(R.id.tv_move);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        mSetLayoutParams(p);
        p.y = bottomH;
        p.gravity = Gravity.BOTTOM | Gravity.CENTER;
        windowManager.addView(mDeleteView, p);
    }

    /**
     * 传递layout参数
     */
    private void mSetLayoutParams(WindowManager.LayoutParams layoutParams) {
        // TYPE_APPLICATION_OVERLAY is required from Android O on; earlier releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        //设置悬浮窗口的可操作性，即悬浮窗以外的地方可以进行操作，且悬浮窗不获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Removes whichever of the two windows is attached, then reports FloatStatus.CLOSE; it reads
     * mDeleteView, which showFloatingWindow creates.
     */
    public void dismiss() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
        if (mDeleteView.getParent() != null) {
            windowManager.removeView(mDeleteView);
        }
        if (recorderStatusListener != null) {
            recorderStatusListener.onFloatStatus(FloatStatus.CLOSE);
        }
    }

    /**
     * 删除悬浮窗
     */
    private void deleteFloatView() {
        //在删除区域，松手判断为删除
        if (isDeleteCheck()) {
            dismiss();
        }
    }

    /**
     * 判断当前位置是否可删除
     */
    private boolean isDeleteCheck() {
        // Hit box in END-gravity coordinates: x must lie within a panel width centred on the
        // screen and shifted by halfFloat, and y within floatHeight above the bottomH margin.
        // Example with width 1080, height 1920, floatWidth 900, halfFloat 60, floatHeight 420 and
        // bottomH 330: x must fall between 30 and 930, and y between 1170 and 1590.
        return (layoutParams.x > (screenWidth / 2 - floatWidth / 2) - halfFloat && layoutParams.x < (screenWidth / 2 + floatWidth / 2) - halfFloat &&
                layoutParams.y > (screenHeight - (floatHeight + bottomH)) && layoutParams.y < (screenHeight - (bottomH))) && isRecording;
    }

    /**
     * 收缩状态
     */
    private void foldStatus() {
        // Nothing is scheduled while the expanded row is visible.
        if(getOpenStatus()) {
            return;
        }
        // Each call counts one pending FoldLogic, and only the run that brings the count back to
        // zero folds. Calls at 0 s and 3 s therefore fold at 8 s, not at 5 s.
        isDelayed++;
        postDelayed(foldLogic, 5000);
    }

    /**
     * UI是否为展开状态
     */
    private boolean getOpenStatus() {
        return llOpenRight.getVisibility() == View.VISIBLE || llOpenLeft.getVisibility() == View.VISIBLE;
    }

    /**
     * 展示收缩/图标按钮状态
     * @param isFold 是否收缩
     */
    private void statusFold(boolean isFold) {
        // true shows the collapsed tab clFold with the docked side's background and hides the full
        // panel clShrink; false does the reverse.
        clShrink.setVisibility(isFold ? GONE :VISIBLE);
        clFold.setVisibility(isFold ? VISIBLE :GONE);
        clFold.setBackgroundResource(leftWelt ? R.drawable.bg_float_left : R.drawable.bg_float_right);
    }

    /**
     * 设置点击事件
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the pause and stop buttons on both sides, not to this view, whose
        // own touches stay with FloatingListener.
        llFloatPauseRight.setOnClickListener(l);
        llFloatPauseLeft.setOnClickListener(l);
        llStopRight.setOnClickListener(l);
        llStopLeft.setOnClickListener(l);
    }

    protected void initView() {
        // Inflates into this view itself; the timer starts counting as soon as the panel is built.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_float_panel, this);
        llFloat = view.findViewById(R.id.ll_float);
        ImageView ivLogo = view.findViewById(R.id.iv_logo);
        setAppIcon(ivLogo);
        llFloatPauseRight = view.findViewById(R.id.ll_float_pause_right);
        llFloatPauseLeft = view.findViewById(R.id.ll_float_pause_left);
        ivPauseRight = view.findViewById(R.id.btn_float_pause_right);
        ivPauseLeft = view.findViewById(R.id.btn_float_pause_left);
        tvPauseRight = view.findViewById(R.id.tv_float_pause_right);
        tvPauseLeft = view.findViewById(R.id.tv_float_pause_left);
        llStopRight = view.findViewById(R.id.ll_float_stop_right);
        llStopLeft = view.findViewById(R.id.ll_float_stop_left);
        llOpenRight = view.findViewById(R.id.ll_open_right);
        llOpenLeft = view.findViewById(R.id.ll_open_left);
        viewRedDot = findViewById(R.id.view_red_dot);
        clFold= findViewById(R.id.cl_fold);
        clShrink = findViewById(R.id.cl_shrink);
        chronometer = (Chronometer) findViewById(R.id.timer_counter);
        chronometer.start();
        foldLogic = new FoldLogic();
        initListener();
    }


    /**
     *  利用 PackageManager 获取应用图标
     */
    private void setAppIcon(ImageView ivLogo) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            Drawable drawable = packInfo.applicationInfo.loadIcon(packageManager);
            ivLogo.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("setAppIcon error",e.getMessage());
            e.printStackTrace();
        }
    }

    private void initListener() {
        // Tapping the collapsed tab restores the full panel and schedules the next fold.
        clFold.setOnClickListener(v -> {
            statusFold(false);
            foldStatus();
        });
    }


    /**
     * 显示状态
     */
    private void showStatus() {
        // When the row is closed, this opens the row on the docked side and paints that side's
        // background. When it is open, this hides both rows, clears the background and schedules
        // folding.
        boolean  isClosed = !getOpenStatus();
        llOpenLeft.setVisibility(isClosed && leftWelt ? View.VISIBLE: View.GONE);
        llOpenRight.setVisibility(isClosed && !leftWelt ? View.VISIBLE: View.GONE);
        llFloat.setBackgroundResource(isClosed ? (leftWelt ? R.drawable.bg_float_left : R.drawable.bg_float_right) : R.color.transparent);
      if (!isClosed) {
          foldStatus();
      }
    }

    /** 更新暂停状态
     * @param isPause boolean
     * @param isStop boolean
     */
    public void updateStatus(boolean isPause,boolean isStop){
        // Resuming resets the chronometer base to now, so the shown time restarts from zero
        // instead of continuing; isStop hides the timer.
        isRecording = !isPause;
        ivPauseRight.setImageResource(isPause?R.drawable.sr_continue:R.drawable.sr_pause);
        ivPauseLeft.setImageResource(isPause?R.drawable.sr_continue:R.drawable.sr_pause);
        tvPauseRight.setText(isPause?"继续":"暂停");
        tvPauseLeft.setText(isPause?"继续":"暂停");
        chronometer.setVisibility(isStop?GONE:VISIBLE);
        if(isPause){
            chronometer.stop();
        }else{
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    private class FoldLogic implements Runnable {

        @Override
        public void run() {
            // This decrement pairs with the increment in foldStatus; earlier posts end here
            // without folding.
            isDelayed--;
            // Folding also waits while the panel is being dragged or recording is paused.
            if(isDelayed<=0&&!getOpenStatus()
                    && !isMove && isRecording) {
                statusFold(true);
                // The red dot pulses from 10% to full opacity once a second, repeating
                // indefinitely.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.RESTART);
                //设置动画
                viewRedDot.setAnimation(alphaAnimation);
                alphaAnimation.start();
            }
        }
    }

    /**
     * 监听悬浮窗用于移动位置和点击监听
     */
    private class FloatingListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Screen size is reread on every press, so the snap and delete checks follow
                    // rotation.
                    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    isClick = false;
                    isMove = true;
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isClick = true;
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // The x delta is inverted because END gravity measures layoutParams.x from the
                    // right edge, while y grows downward as usual. Example: a finger moving from
                    // raw x 500 to 480 adds 20 to layoutParams.x, moving the panel 20 px left.
                    int movedX = x - nowX;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // 更新悬浮球控件位置
                    windowManager.updateViewLayout(v, layoutParams);
                    // Only after 100 ms does a drag collapse the control rows and reveal the
                    // delete target, which stays hidden while paused.
                    if (System.currentTimeMillis() - startTime > 100) {
                        llOpenRight.setVisibility(GONE);
                        llOpenLeft.setVisibility(GONE);
                        llFloat.setBackgroundResource(R.color.transparent);
                        mDeleteView.setVisibility(!isRecording ? GONE : VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    long endTime = System.currentTimeMillis();
                    isMove = false;
                    // foldStatus is called before the tap or drag is handled, while the rows are
                    // still in their pre-release state.
                    foldStatus();
                    // A release under 100 ms after the press counts as a tap and toggles the
                    // control row.
                    if (endTime - startTime < 100) {
                        isClick = true;
                        showStatus();
                    } else {
                        deleteFloatView();
                        // A distance from the right edge of more than half the width means the
                        // panel sits on the left half. Example with width 1080: x 700 docks left
                        // and becomes 1080, pushing the panel to the left side, while x 300 docks
                        // right and becomes -100, past the right edge.
                        leftWelt = layoutParams.x > screenWidth / 2;
                        layoutParams.x = leftWelt ? screenWidth : -100;
                        // 更新位置
                        if (v.getParent() != null) {
                            windowManager.updateViewLayout(v, layoutParams);
                        }
                        isClick = false;
                    }
                    mDeleteView.setVisibility(GONE);
                    break;
            }
            // Moves and taps return true; a press, and the release of a drag, return false.
            return isClick;
        }
    }
}
