/*
 * Shows a centered, non-cancelable loading dialog whose caption reports download progress as a
 * percentage and which can carry an optional tip icon. The layout is inflated in onCreateView, and
 * onViewCreated looks up the caption and icon views into lateinit fields, so setTipIcon,
 * setContentVisibility and updateProgress must run only after that step. updateProgress turns a
 * fraction into the caption text.
 */
package com.tencent.icreate.render_register.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.tencent.mdnf_icreate.R
import java.util.Locale

class DefaultDownloadingDialog(context: Context) : DialogWrapper<Any>(context) {

    private lateinit var descriptionTv: TextView
    private lateinit var ivTipIcon: ImageView

    override fun onCreateView(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.layout_light_render_loading, null)
    }

    override fun onViewCreated(rootView: View) {
        initView(rootView)
    }

    override fun onShow() {
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    private fun initView(rootView: View) {
        descriptionTv = rootView.findViewById<TextView>(R.id.description_tv)!!
        ivTipIcon = rootView.findViewById<ImageView>(R.id.iv_tip_icon)!!
    }

    override fun onClick(v: View?) {
    }

    override fun onBindData(data: Any?) {
    }

    override fun setupWindow(dialog: Dialog) {
        // Requesting no title must happen before the dialog's content is set, because Android
        // rejects window features after that point.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.CENTER
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Writing the attributes back is what applies the gravity and wrap-content size
            // changes.
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.DefaultLightLoadingAnimation)

        }
        // The back key and outside touches cannot close the dialog.
        dialog.setCancelable(false)
    }

    //动态设置文案，更新content数据
    private fun setContent(currentContent: String) {
        // An empty string hides the caption instead of leaving a blank line.
        descriptionTv.visibility =
            if (currentContent.isNotEmpty()) View.VISIBLE else View.GONE
        descriptionTv.text = currentContent
    }

    fun setTipIcon(resId:Int){
        ivTipIcon.visibility = View.VISIBLE
        ivTipIcon.setImageResource(resId)
    }

    fun setContentVisibility(isShow : Boolean){
        descriptionTv.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    //外部动态设置进度
    override fun updateProgress(progress: Float) {
        // The value is truncated, not rounded: 0.456 gives 45, shown as 45% because %% prints a
        // literal percent sign.
        var persent = (100 * progress).toInt()
        val currentContent = String.format(Locale.ROOT, "渲染资源下载中%d%%", persent)
        setContent(currentContent)
    }

}
