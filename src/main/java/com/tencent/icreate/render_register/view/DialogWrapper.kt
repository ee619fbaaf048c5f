/*
 * A base for panels shown in a Dialog. The first show builds the dialog, runs the subclass hooks
 * in a fixed order and caches it; later calls only show or dismiss that same dialog.
 */
package com.tencent.icreate.render_register.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * A dialog panel: subclasses make its view and window. The Dialog is built on the first show(),
 * because the wrapper may be made on a thread without a Looper.
 */
abstract class DialogWrapper<T>(protected val context: Context) : IDownloadingPanel, View.OnClickListener {
    /**
     * Null until the first show, so a dismiss before that returns false.
     */
    private var dialog: Dialog? = null

    protected abstract fun onCreateView(layoutInflater: LayoutInflater): View

    protected abstract fun onViewCreated(rootView: View)

    protected abstract fun onShow()

    protected abstract fun onBindData(data: T?)

    protected abstract fun setupWindow(dialog: Dialog)

    protected open fun onDismiss() {}

    override fun show(): Boolean {
        val d = dialog ?: Dialog(context).also { created ->
            setupWindow(created)
            // setupWindow has already run, because window features must be requested before
            // setContentView adds content.
            val root = onCreateView(LayoutInflater.from(context))
            created.setContentView(root)
            // onViewCreated receives the root after it is attached to the dialog, so child views
            // can be found and wired.
            onViewCreated(root)
            // Runs onDismiss for every dismissal of the dialog, not only those made through
            // dismiss().
            created.setOnDismissListener { onDismiss() }
            dialog = created
        }
        // When the dialog is already showing, there is no second onShow and the call returns
        // false.
        if (d.isShowing) return false
        d.show()
        onShow()
        return true
    }

    override fun dismiss(): Boolean {
        val d = dialog ?: return false
        if (!d.isShowing) return false
        d.dismiss()
        return true
    }
}
