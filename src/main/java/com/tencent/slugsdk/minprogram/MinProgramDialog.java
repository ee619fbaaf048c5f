/*
 * Builds a modal alert or confirm box in code and keeps it attached to a given parent view, hidden
 * until needed. The constructor runs initView once. initView lays out a translucent mask, a
 * centered box holding a title and content, and a footer with three buttons, then adds the whole
 * layout to the parent and hides it. alert and confirm reuse that one view tree: each sets the
 * texts, stores its callback, shows only the buttons for its mode and makes the dialog visible.
 * Any button press hides the dialog again before it calls the stored callback.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class MinProgramDialog extends RelativeLayout {
    private static final String TAG = "MinProgramDialog";

    private Context context;
    private ViewGroup parentView;
    private RelativeLayout dialogWrap;
    private TextView dialogTitle;
    private TextView dialogContent;
    private TextView btnAlert;
    private TextView btnConfirmCancel;
    private TextView btnConfirmOK;
    /**
     * Each mode keeps its callback in its own field. A callback stays set after the dialog closes,
     * until the next alert or confirm of the same mode replaces it.
     */
    private dialogAlertCallback alertCallback;
    private dialogConfirmCallback confirmCallback;
    private RelativeLayout maskLayer;

    /**
     * After the constructor runs, this always points at this same object. The click listeners and
     * the alert and confirm methods reach the views through it.
     */
    private MinProgramDialog instance = null;

    public MinProgramDialog(Context context, ViewGroup parentView) {
        super(context);
        try{
            SlugLog.i(TAG, "start MinProgramDialog");
            this.context = context;
            this.parentView = parentView;
            instance = this;
            initView();
        }catch(Exception e){
            SlugLog.e(TAG, e);
        }
    }

    private void initView(){
        try{
            SlugLog.i(TAG, "start initView");
            maskLayer = new RelativeLayout(this.context);
            LayoutParams maskLayerLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Black at alpha 64 of 255 across the whole parent dims whatever is behind the dialog.
            maskLayer.setBackgroundColor(Color.argb(64,0,0,0));
            addView(maskLayer, maskLayerLayoutParams);
            // The empty listener makes the mask clickable. Taps on the dimmed area are consumed
            // here instead of reaching views underneath, and they do not close the dialog.
            maskLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The display width in pixels is capped at 686 and then passed to densityPx to set the
            // box width. For example, a 1080-pixel display gives 686, while a 600-pixel display
            // keeps 600.
            int maskWidth = this.context.getResources().getDisplayMetrics().widthPixels;

            dialogWrap = new RelativeLayout(this.context);

            LayoutParams dialogWrapLayoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWrapLayoutParams.leftMargin = SlugUtil.densityPx(this.context, 32);
            dialogWrapLayoutParams.rightMargin = SlugUtil.densityPx(this.context, 32);
            if(maskWidth >= 686){
                maskWidth = 686;
            }
            dialogWrapLayoutParams.width = SlugUtil.densityPx(this.context, maskWidth);

            dialogWrapLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            dialogWrap.setBackground(SlugUtil.getDrawableResource(this.context, "slugsdk_bg_corners_dialog"));

            addView(dialogWrap, dialogWrapLayoutParams);

            // The box's own empty listener consumes taps inside it in the same way.
            dialogWrap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });



            dialogTitle = new TextView(this.context);
            RelativeLayout.LayoutParams dialogTitleLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogTitleLayoutParams.leftMargin = SlugUtil.densityPx(this.context, 64);
            dialogTitleLayoutParams.rightMargin = SlugUtil.densityPx(this.context, 64);
            dialogTitleLayoutParams.topMargin = SlugUtil.densityPx(this.context, 64);
            dialogTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dialogTitle.setTextColor(Color.argb(217,0,0,0));
            dialogTitle.setTextSize(18);
            dialogTitle.setText("提示");
            // The BELOW rules need generated ids: the content is placed under the title, and the
            // footer is placed under the content.
            dialogTitle.setId(generateViewId());
            dialogWrap.addView(dialogTitle,dialogTitleLayoutParams);

            dialogContent = new TextView(this.context);
            RelativeLayout.LayoutParams dialogContentLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogContentLayoutParams.leftMargin = SlugUtil.densityPx(this.context, 64);
            dialogContentLayoutParams.rightMargin = SlugUtil.densityPx(this.context, 64);
            dialogContentLayoutParams.topMargin = SlugUtil.densityPx(this.context, 32);
            dialogContentLayoutParams.bottomMargin = SlugUtil.densityPx(this.context, 64);
            dialogContentLayoutParams.addRule(RelativeLayout.BELOW, dialogTitle.getId());
            dialogContentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dialogContent.setTextColor(Color.argb(166,0,0,0));
            dialogContent.setTextSize(16);
            // Both texts are placeholders, which alert and confirm overwrite only when they are
            // given non-empty strings.
            dialogContent.setText("提示");
            dialogContent.setId(generateViewId());
            dialogWrap.addView(dialogContent,dialogContentLayoutParams);

            RelativeLayout footerWrap = new RelativeLayout(this.context);

            RelativeLayout.LayoutParams footerWrapLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerWrapLayoutParams.height = SlugUtil.densityPx(this.context, 112);
            footerWrapLayoutParams.addRule(RelativeLayout.BELOW, dialogContent.getId());

            footerWrap.setBackground(SlugUtil.getDrawableResource(this.context, "slugsdk_bg_border_top_dialog"));
            dialogWrap.addView(footerWrap,footerWrapLayoutParams);

            // The alert button fills the whole footer, and the cancel and OK buttons share the
            // same footer. All three start INVISIBLE, and alert or confirm decides which ones
            // show.
            btnAlert = new TextView(this.context);
            RelativeLayout.LayoutParams btnAlertLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            btnAlert.setGravity(Gravity.CENTER);
            btnAlert.setText("确定");
            btnAlert.setTextSize(16);
            btnAlert.setTextColor(Color.parseColor("#B49C72"));
            footerWrap.addView(btnAlert,btnAlertLayoutParams);
            btnAlert.setVisibility(View.INVISIBLE);
            btnAlert.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole dialog is hidden first, so a prompt that the callback opens stays.
                    instance.setVisibility(View.INVISIBLE);
                    if(alertCallback != null){
                        alertCallback.callback();
                    }
                }
            });

            btnConfirmCancel = new TextView(this.context);
            RelativeLayout.LayoutParams btnConfirmCancelLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Each confirm button is half the capped width as passed to densityPx. Cancel sits on
            // the left and OK on the right, so a width of 686 gives each button 343.
            btnConfirmCancelLayoutParams.width = SlugUtil.densityPx(this.context,maskWidth/2);
            btnConfirmCancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnConfirmCancel.setGravity(Gravity.CENTER);
            btnConfirmCancel.setText("取消");
            btnConfirmCancel.setTextSize(16);
            btnConfirmCancel.setTextColor(Color.parseColor("#B49C72"));
            btnConfirmCancel.setBackground(SlugUtil.getDrawableResource(this.context, "slugsdk_bg_border_right_dialog"));
            footerWrap.addView(btnConfirmCancel,btnConfirmCancelLayoutParams);
            btnConfirmCancel.setVisibility(View.INVISIBLE);
            btnConfirmCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.setVisibility(View.INVISIBLE);
                    if(confirmCallback != null){
                        confirmCallback.cancelCallback();
                    }
                }
            });

            btnConfirmOK = new TextView(this.context);
            RelativeLayout.LayoutParams btnConfirmOKLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            btnConfirmOKLayoutParams.width = SlugUtil.densityPx(this.context,maskWidth/2);
            btnConfirmOKLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnConfirmOK.setGravity(Gravity.CENTER);
            btnConfirmOK.setText("确定");
            btnConfirmOK.setTextSize(16);
            btnConfirmOK.setTextColor(Color.parseColor("#B49C72"));
            footerWrap.addView(btnConfirmOK,btnConfirmOKLayoutParams);
            btnConfirmOK.setVisibility(View.INVISIBLE);
            btnConfirmOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.setVisibility(View.INVISIBLE);
                    if(confirmCallback != null){
                        confirmCallback.okCallback();
                    }
                }
            });
            // The dialog attaches itself to the parent here and starts hidden, so afterward it is
            // only toggled visible. If an earlier step throws, the catch logs the error and this
            // attach never runs.
            parentView.addView(this);
            this.setVisibility(INVISIBLE);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }

    }


    /**
     * A null or empty title or content, as judged by strNotEmpty, leaves the previous text in
     * place. A null callback returns before the dialog is shown, but any text already changed
     * stays changed.
     */
    public void alert(String title, String content, dialogAlertCallback callback){
        try{
            SlugLog.i(TAG, "start alert");
            if(SlugUtil.strNotEmpty(title)){
                instance.dialogTitle.setText(title);
            }
            if(SlugUtil.strNotEmpty(content)){
                instance.dialogContent.setText(content);
            }
            if(callback == null){
                return;
            }
            instance.alertCallback = callback;
            // Every call sets all three buttons, so one view can serve both modes. Here only the
            // full-width alert button is visible.
            btnConfirmCancel.setVisibility(View.INVISIBLE);
            btnConfirmOK.setVisibility(View.INVISIBLE);
            btnAlert.setVisibility(View.VISIBLE);

            instance.setVisibility(View.VISIBLE);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Follows the same flow as alert. A null callback again leaves the dialog hidden, and a
     * non-null one shows the cancel and OK pair instead of the alert button.
     */
    public void confirm(String title, String content, dialogConfirmCallback callback){
        try{
            SlugLog.i(TAG, "start confirm");
            if(SlugUtil.strNotEmpty(title)){
                instance.dialogTitle.setText(title);
            }
            if(SlugUtil.strNotEmpty(content)){
                instance.dialogContent.setText(content);
            }
            if(callback == null){
                return;
            }
            instance.confirmCallback = callback;
            btnConfirmCancel.setVisibility(View.VISIBLE);
            btnConfirmOK.setVisibility(View.VISIBLE);
            btnAlert.setVisibility(View.INVISIBLE);

            instance.setVisibility(View.VISIBLE);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Called on an alert button press, after the dialog has already hidden itself.
     */
    public interface dialogAlertCallback {
        public void callback();
    }
    /**
     * cancelCallback runs for the left button and okCallback for the right one. Each runs after
     * the dialog has hidden itself.
     */
    public interface dialogConfirmCallback {
        public void cancelCallback();
        public void okCallback();
    }
}
