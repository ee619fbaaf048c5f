/*
 * Shows toasts on the main thread, cancelling the one shown last before building the next. A toast
 * uses either an inflated custom layout, with the message put into one of its text views, or the
 * system's plain text toast. The short show overloads all end in the nine-argument show with both
 * resource ids set to -1, the default gravity and immediate display. On API 24 and 25 only,
 * reflectTNHandlerIfNeeded reads the toast's private mTN object and replaces its mHandler with
 * ProxyTNHandler. That handler runs the TN object's own handleShow and handleHide through
 * reflection and logs any exception they throw instead of letting it propagate.
 */
package com.tencent.mdnf_icreate.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.tencent.videocut.utils.thread.ThreadUtils
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ToastUtils {
    private const val TAG: String = "ToastUtils"

    /**
     * When the gravity passed in equals this value, setGravity is skipped, so the toast keeps its
     * own position and the x and y offsets are ignored.
     */
    private const val GRAVITY_DEFAULT = Gravity.CENTER or Gravity.BOTTOM
    /**
     * Pass -1 for either resource id to mean "none"; with no layout, the plain system toast is
     * used.
     */
    const val SYS_TOAST_RES_ID = -1

    /**
     * Holds the last toast built so the next show can cancel it; it is read and written only
     * inside the main-thread block.
     */
    private var mToast: Toast? = null
    fun show(
        context: Context?, message: CharSequence?, toastViewResId: Int, msgTextViewResId: Int,
        duration: Int, gravity: Int, xOffset: Int, yOffset: Int, immediately: Boolean
    ) {
        ThreadUtils.runInMainThread {
            if (mToast != null) {
                mToast?.cancel()
            }
            var mContext = context
            // The application context is used to inflate and build the toast, but the caller's
            // original context is what goes to the proxy handler.
            mContext = getGlobalContext(mContext)
            val toastView = createToastView(mContext, toastViewResId,msgTextViewResId, message)

            val toast = createToast(
                toastView, mContext, message, duration
            )

            // The handler swap happens before show() so that the proxy is already in place when
            // the toast is displayed.
            reflectTNHandlerIfNeeded(context, toast)

            if (gravity != GRAVITY_DEFAULT) {
                toast?.setGravity(gravity, xOffset, yOffset)
            }

            // If immediately is false, the toast is built and stored but not shown, and the next
            // show call cancels it.
            if (immediately) {
                toast?.show()
            }

            mToast = toast
        }


    }

    private fun createToastView(
        context: Context?,
        toastViewResId: Int,
        msgTextViewResId: Int,
        message: CharSequence?
    ): View? {
        var toastView: View? = null
        // Example: toastViewResId of -1 leaves toastView null, and createToast then falls back to
        // Toast.makeText.
        if (toastViewResId != -1) {
            val inflater = LayoutInflater.from(context)
            toastView = inflater.inflate(toastViewResId, null, false)
        }
        var msgTextView:TextView? = null
        // With no inflated layout the safe call skips findViewById, so the message is not placed
        // anywhere.
        if(msgTextViewResId != -1){
            msgTextView = toastView?.findViewById(msgTextViewResId)
            msgTextView?.let {
                it.text = message
            }
        }
        return toastView
    }

    private fun createToast(
        toastView: View?,
        context: Context?,
        message: CharSequence?,
        duration: Int
    ): Toast {
        val toast: Toast
        // A custom view gets only its duration set here, since its text was filled in by
        // createToastView.
        if (toastView != null) {
            toast = Toast(context)
            toast.view = toastView
            toast.duration = duration
        } else {
            toast = Toast.makeText(context, message, duration)
        }
        return toast
    }

    private fun getGlobalContext(context: Context?): Context? {
        var mContext = context
        // A null context stays null and is passed on as it is.
        context?.let {
            mContext = context.applicationContext
        }
        return mContext
    }

    fun show(context: Context?, message: String?, duration: Int) {
        show(
            context,
            message,
            SYS_TOAST_RES_ID,
            SYS_TOAST_RES_ID,
            duration,
            GRAVITY_DEFAULT,
            0, 0,
            true
        )
    }

    fun show(context: Context?,msgId:Int){
        show(context,msgId, Toast.LENGTH_SHORT)
    }

    fun show(context: Context?,msg:String){
        show(context,msg, Toast.LENGTH_SHORT)
    }

    /**
     * With a null context, getString is never called and a null message is shown.
     */
    fun show(context: Context?, msgId: Int, duration: Int) {
        show(
            context,
            context?.getString(msgId),
            duration
        )
    }

    @SuppressLint("PrivateApi")
    fun reflectTNHandlerIfNeeded(context: Context?, toast: Toast?) {
        // The range check allows SDK_INT of 24 or 25 only, that is N up to but not including O.
        if (null == toast || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            /**
             * 仅在Android 7.x上替换TN对象的Handler
             */
            return
        }
        try {
            // Reads the Toast's private mTN object and then the mHandler field on it. If a lookup
            // throws, the error is logged and the original handler stays.
            val mTNField = toast::class.java.getDeclaredField("mTN") ?: return
            mTNField.isAccessible = true
            val mTNObject = mTNField[toast] ?: return
            val mHandleField = mTNObject.javaClass.getDeclaredField("mHandler") ?: return
            Logger.d(TAG, "TN class is:" + mTNObject.javaClass)

            mHandleField.isAccessible = true
            mHandleField[mTNObject] = ProxyTNHandler(context, mTNObject, toast)
        } catch (e: NoSuchFieldException) {
            Logger.e(TAG, e.toString())
        } catch (e: IllegalAccessException) {
            Logger.e(TAG, e.toString())
        }
    }

    /**
     * Because the constructor does not pass a Looper, it uses Handler's no-argument constructor,
     * which binds to the current thread's looper. Here that is the main thread, since show runs
     * inside runInMainThread.
     */
    private class ProxyTNHandler : Handler {
        private val context: Context?
        private var mHandleShowMethod: Method? = null
        private var mHandleHideMethod: Method? = null
        private var mNextView: Field? = null
        private var mNotificationServiceObject: Any? = null
        private var mCancelToastMethod: Method? = null
        private val tnObject: Any?

        constructor(contextObj: Context?, tnObject: Any, toast: Toast?) {
            this.tnObject = tnObject
            context = contextObj
            // All reflective lookups are done once here and run in order. The first failure skips
            // the rest and leaves those members null, which is why every later use checks for null
            // first.
            try {
                mHandleShowMethod =
                    tnObject.javaClass.getDeclaredMethod("handleShow", IBinder::class.java)
                if (mHandleShowMethod != null) {
                    mHandleShowMethod!!.isAccessible = true
                }
                Logger.d(TAG, "handleShow method is:$mHandleShowMethod")
                mHandleHideMethod = tnObject.javaClass.getDeclaredMethod("handleHide")
                if (mHandleHideMethod != null) {
                    mHandleHideMethod!!.isAccessible = true
                }
                Logger.d(TAG, "handleHide method is:$mHandleHideMethod")
                // getField finds only public fields, including inherited ones, unlike
                // getDeclaredField used elsewhere.
                mNextView = tnObject.javaClass.getField("mNextView")
                if (toast != null) {
                    // The object returned by getService is kept so that handleCancel can later
                    // call its cancelToast method, which takes a String and the TN type.
                    val mGetServiceMethod = toast::class.java.getMethod("getService")
                    mGetServiceMethod.setAccessible(true)
                    mNotificationServiceObject = mGetServiceMethod.invoke(toast)
                    mCancelToastMethod = mNotificationServiceObject?.javaClass?.getMethod(
                        "cancelToast", *arrayOf<Class<*>>(
                            String::class.java,
                            tnObject.javaClass
                        )
                    )
                    mCancelToastMethod?.setAccessible(true)
                }
            } catch (e: NoSuchMethodException) {
                Logger.e(TAG, e.toString())
            } catch (e: NoSuchFieldException) {
                Logger.e(TAG, e.toString())
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            } catch (e: NullPointerException) {
                Logger.e(TAG, e.toString())
            }
        }


        /**
         * Codes 0, 1 and 2 go to show, hide and cancel, and any other code is ignored. The base
         * handleMessage still runs for every message.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW -> handleShow(msg)
                HIDE -> handleHide()
                CANCEL -> handleCancel()
                else -> {}
            }
            super.handleMessage(msg)
        }

        private fun handleShow(msg: Message) {
            // A message whose obj is not an IBinder throws ClassCastException here, outside the
            // try block.
            val binderToken = msg.obj as IBinder
            Logger.d(TAG, "handleMessage() - token is: $binderToken")
            try {
                if (mHandleShowMethod != null) {
                    // The token from the message is handed to TN's own handleShow. Failures are
                    // logged, so a bad token does not crash the app.
                    mHandleShowMethod!!.invoke(tnObject, binderToken)
                }
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            } catch (e: WindowManager.BadTokenException) {
                Logger.e(TAG, e.toString())
            }
        }

        private fun handleHide() {
            Logger.d(TAG, "handleHide")
            try {
                if (mHandleHideMethod != null) {
                    mHandleHideMethod!!.invoke(tnObject)
                }
                // After hiding, mNextView is set to null so the TN object no longer holds the
                // toast's view.
                mNextView?.isAccessible = true
                mNextView?.set(tnObject, null)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

        private fun handleCancel() {
            Logger.d(TAG, "handleMessage() - cancel")
            try {
                if (mHandleHideMethod != null) {
                    mHandleHideMethod!!.invoke(tnObject)
                }
                mNextView?.isAccessible = true
                mNextView?.set(tnObject, null)
                // Cancelling does the same hide and clearing, then calls the cancelToast method
                // cached in the constructor, but only if that lookup succeeded.
                if (mCancelToastMethod != null) {
                    mCancelToastMethod!!.invoke(mNotificationServiceObject, context, tnObject)
                }
            } catch (e: IllegalAccessException) {
                Logger.e(TAG, e.toString())
            } catch (e: InvocationTargetException) {
                Logger.e(TAG, e.toString())
            }
        }

        companion object {
            /**
             * The values handleMessage switches on to pick show, hide or cancel.
             */
            private const val SHOW: Int = 0
            private const val HIDE: Int = 1
            private const val CANCEL: Int = 2
        }
    }
}
