/*
 * Base dialog whose constructor turns its window into an untitled, fullscreen, immersive surface
 * that extends into display cutouts, then lets subclasses build their content through initView and
 * initData. Callers show and hide it through showCustomDialog and dismissCustomDialog, which log
 * exceptions instead of throwing them. Dismissing runs the destoryView hook before dismiss, and
 * the back key goes through the same path.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.ViewUtils;
import com.tencent.up.nb.core.utils.TLog;

public abstract class SafeDialog extends Dialog {
	/**
	 * Set only when the constructor reaches the init hooks; stays null when the given context is
	 * not a live Activity.
	 */
	protected Context context;


	public SafeDialog(Context context) {
		this(context, 0);
	}

	public SafeDialog(Context context, int normalStyle) {
		super(context, normalStyle);
		try {
			Window window = getWindow();
			if (window != null) {
				// Requested here because initView runs later in this constructor, and Android
				// rejects window features requested after content has been added.
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// API 28+ 让内容铺满水滴屏/刘海屏
				if (Build.VERSION.SDK_INT >= 28) {
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					window.setAttributes(lp);
				}

				View decorView = window.getDecorView();
				if (decorView != null) {
					int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
					uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
					decorView.setSystemUiVisibility(uiOptions);
				}
			}
			// 非Activity或Activity已经关闭时，不初始化视图
			if (!(context instanceof Activity) || ((Activity) context).isFinishing()
					|| ((Activity) context).isDestroyed()) {
				// Returning here skips assigning context and both init hooks, so no content is
				// built for a non-Activity context or for a finishing or destroyed Activity.
				return;
			}
		} catch (Exception e) {
			// If any step above throws, the Activity check is skipped and the assignment and init
			// hooks below still run.
			TLog.d("TGClubDialog", ".isFinishing " + e);
		}
		this.context = context;
		initView();
		initData();
	}

	/**
	 * Copies the screen size into the window's current layout params object; with false nothing
	 * changes.
	 */
	public void setFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			WindowManager.LayoutParams lp1 = getWindow().getAttributes();
			Point screenSize = ViewUtils.getScreenSize(context);
			lp1.width = screenSize.x;
			lp1.height = screenSize.y;
		}
	}

	protected abstract void initView();

	protected void destoryView() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so that destoryView is also called on back presses.
		dismissCustomDialog();
	}

	protected void initData() {
	}

	public void showCustomDialog() {
		try {
			// Checking isShowing first keeps repeated calls from showing an already visible dialog
			// again.
			if (!isShowing()) {
				show();
			}
		} catch (Exception e) {
			TLog.e("TGClubVDialog", "mDialog.show();" + e);
		}
	}

	public void dismissCustomDialog() {
		try {
			TLog.d("TGClubVDialog", "dismissCustomDialog");
			// The hook runs before dismiss; if the hook throws, dismiss is skipped and the
			// exception is only logged.
			destoryView();
			dismiss();
		} catch (Exception e) {
			TLog.e("TGClubVDialog", "mDialog.dismiss();" + e);
		}
	}


}
