/*
 * Drives the app side of a screen recording. It holds an Activity or Fragment, asks for the
 * overlay and runtime permissions, and opens the system screen-capture consent screen. When that
 * screen returns, it starts the recording service and passes the consent result and settings as
 * intent extras. The host must forward its onRequestPermissionsResult and onActivityResult calls
 * here, because the flow only moves on through them: start(), then the permission result with code
 * 100, then the capture result with code 128. Setters must run before the capture result arrives,
 * since that is when their values are copied into the service intent.
 */
package com.tencent.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tencent.screenrecorder.config.GTAudioConfig;
import com.tencent.screenrecorder.config.GTVideoConfig;
import com.tencent.screenrecorder.core.StatusConst;
import com.tencent.screenrecorder.interfaces.LaunchStatusListener;
import com.tencent.screenrecorder.utils.PermissionUtils;

public class GTScreenRecorderManager{
    private static final String TAG = "ScreenRecorder";
    private final Class<?> screenRecordServiceClass;
    /**
     * The Activity or Fragment given to the constructor; every startActivityForResult goes through
     * it, so results come back to that host.
     */
    private final Object refContainer;
    private final GTVideoConfig videoConfig;
    private final Context context;

    //Configuration of audio.
    private GTAudioConfig audioConfig;

    //No audio if set it, system default is false.
    private boolean noAudio = false;

    //need show floating window, default is true.
    private boolean showFloatView = true;

    //pause or continue, default is true.
    private boolean openContinue = true;

    private LaunchStatusListener statusListener;

    /**
     * Rejects a null service class and any container that is not an AndroidX Fragment, a framework
     * Fragment or an Activity. For fragments the context is getActivity(), which is null for a
     * fragment not yet attached.
     */
    public GTScreenRecorderManager(final Object container,
                                   final Class<?> screenRecordServiceClass,
                                   final Boolean openContinue,
                                   final GTVideoConfig videoConfig) {
        this.screenRecordServiceClass = screenRecordServiceClass;
        this.refContainer = container;
        this.openContinue = openContinue;
        this.videoConfig = videoConfig;
        if(screenRecordServiceClass == null){
            throw new RuntimeException("Init GTScreenRecorderManager must be with a ScreenRecordService");
        }

        if (container instanceof Fragment || container instanceof android.app.Fragment || container instanceof Activity) {
            if (container instanceof Activity) {
                this.context = (Activity) container;
            } else if (container instanceof Fragment) {
                this.context = ((Fragment) container).getActivity();
            } else {
                this.context = ((android.app.Fragment) container).getActivity();
            }
            // Registers the container and context with PermissionUtils so its later requests have
            // them.
            PermissionUtils.setContext(refContainer, context);
        } else {
            throw new RuntimeException("Container must be Activity/Fragment.");
        }
    }

    public GTScreenRecorderManager(final Object container,
                                   final GTVideoConfig videoConfig){
        // Uses the library's own GTScreenRecorderService.
        this(container, GTScreenRecorderService.class, videoConfig);
    }

    public GTScreenRecorderManager(final Object container,
                                   final Class<?> mClazz,
                                   final GTVideoConfig videoConfig) {
       // openContinue defaults to true, so the service shows pause and continue buttons.
       this(container, mClazz, true, videoConfig);
    }

    public void setNoAudio(final boolean mNoAudio) {
        this.noAudio = mNoAudio;
    }

    public void setShowFloatView(final boolean mNeedShowFloatView) {
        this.showFloatView = mNeedShowFloatView;
    }
    public void setAudioConfig(final GTAudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public void setStatusListener(final LaunchStatusListener launchStatusListener) {
        this.statusListener = launchStatusListener;
    }

    /**
     * Only asks for permissions; the capture consent screen opens later, from
     * onRequestPermissionsResult.
     */
    public void start() {
        //request overlay permission first, then the runtime permissions.
        requestDrawOverLays();
        PermissionUtils.requestPermissions(noAudio, refContainer);
    }

    /**
     * Receives the overlay settings result (code 101) and the capture result (code 128). A null
     * data ends the flow with ERROR_NULL whatever the code, and only code 128 starts the service.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data == null) {
            if(statusListener != null){
                statusListener.onError(StatusConst.ERROR_NULL,"Not granted screen capture." + requestCode);
            }
            return;
        }

        //if can not show show float view, set showFloatView false.
        if (StatusConst.IsOverVersionM) {
            // Checked again here because the user may have refused overlays on the settings
            // screen; the float view is then turned off for the service as well.
            if (!Settings.canDrawOverlays(context)) {
                showFloatView = false;
                if (statusListener != null) statusListener.onFloatStatus(FloatStatus.NO_OPEN);
            }
        }

        // SUCCESS_OPEN is sent only when the float view is still enabled after the check above.
        if(showFloatView && statusListener != null){
            statusListener.onFloatStatus(FloatStatus.SUCCESS_OPEN);
        }

        //start screen record service.
        if (requestCode == 128) {
            // Every setting travels as an extra that GTScreenRecorderService.onStartCommand reads
            // by these same keys, so a renamed key here needs the same change there.
            Intent intent = new Intent(context, screenRecordServiceClass);
            // The service reads only the extras, never this action.
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            intent.putExtra("no_audio", noAudio);
            intent.putExtra("open_continue", openContinue);
            intent.putExtra("show_float_view", showFloatView);
            intent.putExtra("video_config", videoConfig);
            intent.putExtra("audio_config", audioConfig);
            // From Android O a background start must be a foreground service; the service calls
            // startForeground in its onCreate to meet that.
            if (StatusConst.IsOverVersionO) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Code 101 is only logged. For code 100, any denied entry stops the flow with an error;
     * otherwise the capture consent screen is requested. An empty grantResults counts as all
     * granted.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        if(requestCode == 101){
            Log.d(TAG, "onRequestPermissionsResult: requestCode == OVERLAY_REQUEST_CODE");
            return;
        }

        if(requestCode == 100){
            boolean havePermissionGranted = false;
            for (int permissionGrant : grantResults) {
                if (permissionGrant != PackageManager.PERMISSION_GRANTED) {
                    // Permission request was denied.
                    startToLaunchScreenCaptureIntent(false);
                    // Marks that a denial was seen, so the granted branch below is skipped.
                    havePermissionGranted = true;
                    break;
                }
            }
            if(!havePermissionGranted){
                startToLaunchScreenCaptureIntent(true);
            }
        }
    }

    /**
     * Before launching with code 128, checks that the projection service exists and that some
     * activity can handle its consent intent. onSuccess means the consent screen was launched, not
     * that recording began.
     */
    private void startToLaunchScreenCaptureIntent(final boolean mIsGranted){
        if(!mIsGranted){
            if (statusListener != null) statusListener.onError(StatusConst.ERROR_PERMISSION_TYPE_OTHER, "Permission must be granted. error:" + StatusConst.ERROR_PERMISSION_TYPE_OTHER);
            return;
        }

        //request to record and launch real record service.
        final Object object = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (!(object instanceof MediaProjectionManager)) {
            if (statusListener != null) statusListener.onError(StatusConst.ERROR_UNSUPPORTED,"Unsupported device. error:" + StatusConst.ERROR_UNSUPPORTED);
            return;
        }

        final Intent captureIntent = ((MediaProjectionManager) object).createScreenCaptureIntent();
        // some devices have no activity to handle the screen capture intent
        if (context.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            if (statusListener != null) statusListener.onError(StatusConst.ERROR_UNSUPPORTED,"Unsupported device. error:" + StatusConst.ERROR_UNSUPPORTED);
            return;
        }

        startActivityForResult(captureIntent, 128);
        if (statusListener != null) statusListener.onSuccess();
    }

    /**
     * Goes through the container so the result reaches the host's onActivityResult, which must
     * forward it here. Anything that is not an Activity or AndroidX Fragment is cast to the
     * framework Fragment, and the constructor allows no other kind.
     */
    private void startActivityForResult(final Intent intent, final int type){
        if(refContainer instanceof Activity){
            ((Activity)refContainer).startActivityForResult(intent, type);
        }else if(refContainer instanceof Fragment){
            ((Fragment)refContainer).startActivityForResult(intent, type);
        }else{
            ((android.app.Fragment)refContainer).startActivityForResult(intent, type);
        }
    }

    /**
     * Opens the system overlay settings for this package only when the float view is wanted and
     * the permission is missing; the answer is read later in onActivityResult.
     */
    public void requestDrawOverLays() {
        if(showFloatView){
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, 101);
            }
        }
    }
}
