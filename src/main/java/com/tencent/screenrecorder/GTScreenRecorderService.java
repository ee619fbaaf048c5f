/*
 * Runs a screen recording as a foreground service. It enters the foreground with an ongoing
 * notification, and each start intent supplies the capture consent result and settings. From these
 * it builds a MediaProjection and a ScreenRecorderImpl that records to the video config's save
 * path. Pause, continue, stop and close arrive as app-private broadcasts from notification buttons
 * or as clicks on the optional floating window. Each of them changes the shared isPause and isStop
 * flags, rebuilds the notification, and stops or restarts the recorder. Continuing starts a new
 * recorder on a new file rather than resuming the old one, and onDestroy tears down the recorder,
 * the float view and the projection.
 */
package com.tencent.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mdnf_icreate.R;
import com.tencent.screenrecorder.config.GTAudioConfig;
import com.tencent.screenrecorder.config.GTVideoConfig;
import com.tencent.screenrecorder.core.ScreenRecorderImpl;
import com.tencent.screenrecorder.core.VirtualDisplayCache;
import com.tencent.screenrecorder.core.StatusConst;
import com.tencent.screenrecorder.interfaces.RecorderStatusListener;
import com.tencent.screenrecorder.utils.GTScreenUtils;
import com.tencent.screenrecorder.utils.Logger;
import com.tencent.screenrecorder.utils.PermissionUtils;
import com.tencent.screenrecorder.view.GTScreenRecorderFloatView;

import java.io.Serializable;

/**
 * Full screen record service.
 * Show screen recording notification.
 * Can pause, continue, stop, back to app.
 */
public class GTScreenRecorderService extends Service {

    // ======================================================================================
    // region: Const
    private static final String TAG = "GTScreenRecorderService";
    /**
     * Shared by startForeground and notify, so updateNotification replaces the service's own
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 207705;
    /**
     * Serves as both the channel id and its visible name.
     */
    private static final String CHANNEL_ONE_ID = "com.tencent.screenRecorder.service";
    private static final String ACTION_STOP = "Action.Stop"; //停止
    private static final String ACTION_PAUSE = "Action.Pause"; //暂停
    private static final String ACTION_CONTINUE = "Action.Continue"; //继续
    private static final String ACTION_CLOSE = "Action.Close"; //关闭
    private static final String ACTION_BACK = "Action.Back"; //回到应用
    // endregion

    // ======================================================================================
    // region: Parameters
    //NotificationManager
    private NotificationManager notificationManager;
    private Notification notification;

    //MediaProjection & ScreenRecorderImpl
    private MediaProjection mediaProjection;
    /**
     * Replaced by a new instance on every continue; onlyStopRecorder stops whichever one is
     * current.
     */
    private ScreenRecorderImpl screenRecorderImpl;
    private boolean noAudio;
    //floatView New
    private GTScreenRecorderFloatView screenRecorderFloatView;

    //Pause or stop vars.
    private boolean isPause = false;
    /**
     * Recording means both flags are false, paused means isPause alone, and stopped means both are
     * true; the notification and float view are drawn from these.
     */
    private boolean isStop = false;

    //need show floating window, read from the start intent.
    private boolean showFloatView = false;

    //pause or continue
    private boolean openContinue = false;

    //ScreenRecorder Status Listener
    private RecorderStatusListener recorderStatusListener;

    //Receive Action from Common Notification Controller/Float Controller.
    private final BroadcastReceiver receiverAction = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Hands each of the five registered actions to its handler and ignores any other
            // action.
            switch (intent.getAction()) {
                case ACTION_STOP:
                    stopRecorder();
                    break;
                case ACTION_CONTINUE:
                    continueRecorder();
                    break;
                case ACTION_PAUSE:
                    pauseRecorder();
                    break;
                case ACTION_CLOSE:
                    closeNotionAndFloat();
                    break;
                case ACTION_BACK:
                    backApp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fires when the projection ends. It is reported as ERROR_NO_DISPLAY only once a recorder
     * exists and a listener is set, so an end before recording starts stays silent.
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (recorderStatusListener != null && screenRecorderImpl != null) {
                recorderStatusListener.onError(StatusConst.ERROR_NO_DISPLAY, "have another Screen Recorder");
            }
        }
    };

    private GTVideoConfig videoConfig;
    private GTAudioConfig audioConfig;
    // endregion

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before startForeground, so the notification buttons work from
        // the first display. startForeground must follow soon after the manager's
        // startForegroundService.
        final IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(ACTION_STOP);
        actionFilter.addAction(ACTION_PAUSE);
        actionFilter.addAction(ACTION_CONTINUE);
        actionFilter.addAction(ACTION_CLOSE);
        actionFilter.addAction(ACTION_BACK);

        Logger.e(TAG, "onCreate");
        ContextCompat.registerReceiver(this, receiverAction, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // enter the foreground right away with the recording notification.
        if (StatusConst.IsOverVersionO) {
            startForeground(NOTIFICATION_ID, createNotification());
        } else {
            startForeground(NOTIFICATION_ID, createNotificationUnderVersionO());
        }
    }

    /**
     * Nothing in this service sets the listener itself; a caller holding the service instance
     * must.
     */
    public void setRecorderStatusListener(final RecorderStatusListener recorderStatusListener) {
        this.recorderStatusListener = recorderStatusListener;
    }

    /**
     * Creates and starts a new recorder on the current projection. Without a projection or a video
     * config it shows a toast and leaves screenRecorderImpl unchanged. When noAudio is false and
     * no audio config was given, a default GTAudioConfig is used; when noAudio is true, the given
     * config, possibly null, is passed as it is.
     */
    private void initScreenRecorder(final GTVideoConfig videoConfig, final GTAudioConfig audioConfig) {
        //This device not support screen record.
        if (mediaProjection == null) {
            Toast.makeText(GTScreenRecorderService.this, "This phone not support screen record.", Toast.LENGTH_LONG).show();
            return;
        }

        if (videoConfig == null) {
            if (recorderStatusListener != null) {
                recorderStatusListener.onError(StatusConst.ERROR_NULL, "Error config, must has a video config.");
            }
            Toast.makeText(GTScreenRecorderService.this, "Error config.", Toast.LENGTH_LONG).show();
            return;
        }

        //new screen record Instance let's do it.
        final GTAudioConfig realAudioConfig;
        if (!noAudio && audioConfig == null) {
            realAudioConfig = new GTAudioConfig();
        } else {
            realAudioConfig = audioConfig;
        }

        screenRecorderImpl = new ScreenRecorderImpl(videoConfig, realAudioConfig, recorderStatusListener);
        screenRecorderImpl.startRecordImpl(mediaProjection);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Nothing to start from. Every path returns START_NOT_STICKY, so the system does not
        // recreate the service without fresh consent data.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        final Serializable mPendingVideoConfig = intent.getSerializableExtra("video_config");
        // Replaced only when the extra is present with the right type, so a later start without
        // configs keeps the previous ones.
        if (mPendingVideoConfig instanceof GTVideoConfig) {
            this.videoConfig = (GTVideoConfig) mPendingVideoConfig;
        }

        final Serializable mPendingAudioConfig = intent.getSerializableExtra("audio_config");
        if (mPendingAudioConfig instanceof GTAudioConfig) {
            this.audioConfig = (GTAudioConfig) mPendingAudioConfig;
        }

        noAudio = intent.getBooleanExtra("no_audio", false);
        // The notification built in onCreate used the field defaults; these values appear only
        // once updateNotification rebuilds it. A missing open_continue means false here, unlike
        // the manager's default of true.
        showFloatView = intent.getBooleanExtra("show_float_view", true);
        openContinue = intent.getBooleanExtra("open_continue", false);

        final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final Intent data = intent.getParcelableExtra("data");
        if (data == null) {
            if (recorderStatusListener != null) {
                recorderStatusListener.onError(StatusConst.ERROR_NULL, "mResultData == null");
            }
            return START_NOT_STICKY;
        }
        // The consent result code defaults to 0 when missing, and a null projection ends the start
        // quietly.
        final MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(intent.getIntExtra("code", 0), data);
        this.mediaProjection = mediaProjection;
        if (this.mediaProjection == null) {
            return START_NOT_STICKY;
        }

        // new Handler() ties the callback to the thread running onStartCommand, which is the main
        // thread.
        this.mediaProjection.registerCallback(mProjectionCallback, new Handler());
        initScreenRecorder(videoConfig, audioConfig);

        //if is Android M or above, show float window
        if (StatusConst.IsOverVersionM && showFloatView) {
            showFloatingWindow();
        }

        return START_NOT_STICKY;
    }

    /**
     * All actions share request code 0 yet stay distinct PendingIntents because their actions
     * differ. setPackage keeps each broadcast inside this app, where the non-exported receiver can
     * get it.
     */
    private PendingIntent getPendingSelfIntent(final String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is stopped before the projection it captures from is ended below.
        unregisterReceiver(receiverAction);
        onlyStopRecorder();
        if (screenRecorderFloatView != null) {
            screenRecorderFloatView.dismiss();
            screenRecorderFloatView = null;
        }
        if (mediaProjection != null) {
            // Unregistered before stop(), so ending the projection here is not reported as another
            // recorder taking over.
            mediaProjection.unregisterCallback(mProjectionCallback);
            // The cached display belongs to this projection and dies with it.
            VirtualDisplayCache.getInstance().release();
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    protected void backApp() {
        recorderStatusListener.backApp();
    }

    protected void continueRecorder() {
        // Takes a new path from the video config so the next segment does not overwrite the
        // previous file.
        continueRecorder(videoConfig.createDefaultContinueVideoPath());
    }

    /**
     * Stops the current recorder, points the config at filePath, clears the pause flags, refreshes
     * the notification and float view, then records again. Any exception is logged, and the
     * service closes when PermissionUtils.requestPermissions(noAudio) returns true.
     */
    protected void continueRecorder(final String filePath) {
        try {
            // A running recorder ends its own file first.
            onlyStopRecorder();
            videoConfig.setSaveVideoPath(filePath);
            startContinue();
            updateNotification();
            initScreenRecorder(videoConfig, audioConfig);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            if (PermissionUtils.requestPermissions(noAudio)) {
                closeNotionAndFloat();
            }
        }
    }

    private void startContinue() {
        isPause = false;
        isStop = false;
        if (videoConfig == null) {
            return;
        }
        // Reports the new file path to the listener before recording restarts.
        recorderStatusListener.onContinue(videoConfig.getSaveVideoPath());
    }

    /**
     * Full shutdown: tells the listener, stops recording (which also calls backApp), removes the
     * float view and leaves the foreground. stopSelf then leads to onDestroy.
     */
    protected void closeNotionAndFloat() {
        if (recorderStatusListener != null) {
            recorderStatusListener.closeService();
        }
        stopRecorder();
        if (screenRecorderFloatView != null) {
            screenRecorderFloatView.dismiss();
            screenRecorderFloatView = null;
        }

        Logger.e(TAG, "closeNotionAndFloat");
        stopForeground(true);
        stopSelf();
    }

    protected void pauseRecorder() {
        // The flags change before updateNotification so the rebuilt views show the paused state.
        // The float view is kept but not re-shown, since it is only created or shown while not
        // paused.
        isPause = true;
        isStop = false;
        updateNotification();
        onlyStopRecorder();
    }

    /**
     * Like pause, but it also sets isStop and asks the listener to return to the app.
     */
    protected void stopRecorder() {
        isPause = true;
        isStop = true;
        updateNotification();
        onlyStopRecorder();
        if (recorderStatusListener != null) {
            recorderStatusListener.backApp();
        }
    }

    protected void onlyStopRecorder() {
        if (screenRecorderImpl != null) {
            screenRecorderImpl.stopRecorder();
        }
    }

    /**
     * Rebuilds the RemoteViews from the current flags and reposts them on O and later; below O
     * only the contentView field changes. It then syncs the float view and, while recording with
     * showFloatView on, creates or shows it.
     */
    private void updateNotification() {
        final RemoteViews view = createNotificationView();
        notification.contentView = view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        if (screenRecorderFloatView != null) {
            screenRecorderFloatView.updateStatus(isPause, isStop);
        }

        if (showFloatView) {
            if (!isPause) {
                if (screenRecorderFloatView == null) {
                    screenRecorderFloatView = createScreenRecorderFloatView();
                }

                if (screenRecorderFloatView.getVisibility() != View.VISIBLE) {
                    screenRecorderFloatView.showFloatingWindow();
                }
            }
        }
    }

    protected Bundle createBundle(){
        return new Bundle();
    }

    /**
     * Built once and cached; later changes go through updateNotification.
     */
    protected Notification createNotificationUnderVersionO(){
        if (notification != null) {
            return notification;
        }

        //Create Notification
        notification = new NotificationCompat
                .Builder(this, CHANNEL_ONE_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_recording)
                .setPriority(Notification.PRIORITY_MIN)
                .setCustomContentView(createNotificationView())
                .build();
        return notification;
    }

    /**
     * Also creates the NotificationManager used by updateNotification and the low-importance
     * channel, before startForeground posts the notification.
     */
    protected Notification createNotification() {
        if (notification != null) {
            return notification;
        }

        //Create Notification
        final Notification.Builder builder = new Notification.Builder(this, CHANNEL_ONE_ID);
        notification = builder.setCustomContentView(createNotificationView())
                .setSmallIcon(R.drawable.ic_recording)
                .setOngoing(true)
                .build();
        // Assigning flags replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        //Create NotificationChannel
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel channelOne = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_ID, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channelOne);
        return notification;
    }

    /**
     * Fills the header with the app icon and name, and leaves the layout's own values if the
     * package lookup fails. The chronometer base is the current time, so each rebuild restarts the
     * timer at zero.
     */
    protected RemoteViews createNotificationView() {
        final RemoteViews view = new RemoteViews(getPackageName(), R.layout.layout_notion);
        try {
            PackageManager pb = getPackageManager();
            PackageInfo pi = pb.getPackageInfo(getPackageName(), 0);
            Drawable icon = pi.applicationInfo.loadIcon(pb);
            String title = pi.applicationInfo.loadLabel(pb).toString();
            view.setImageViewBitmap(R.id.iv_logo, GTScreenUtils.drawableToBitmap(icon));
            view.setTextViewText(R.id.tv_name, title);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("PackageManager error", e.getMessage());
            e.printStackTrace();
        }

        //timer only runs while recording
        view.setChronometer(R.id.timer_counter, SystemClock.elapsedRealtime(), "%s", !isPause);

        // With openContinue off, neither pause nor continue shows; otherwise exactly one of them
        // does, chosen by isPause.
        if (!openContinue) {
            view.setViewVisibility(R.id.btn_continue, View.GONE);
            view.setViewVisibility(R.id.btn_pause, View.GONE);
        } else {
            view.setViewVisibility(R.id.btn_continue, isPause ? View.VISIBLE : View.GONE);
            view.setViewVisibility(R.id.btn_pause, isPause ? View.GONE : View.VISIBLE);
            bindPauseIntent(view, R.id.btn_pause);
            bindContinueIntent(view, R.id.btn_continue);
        }

        // The stop button sends ACTION_CLOSE, so it shuts the whole service down rather than only
        // stopping the recording.
        bindCloseIntent(view, R.id.btn_stop);
        return view;
    }

    // region : Set Listener
    public void bindPauseIntent(final RemoteViews view, final int id) {
        view.setOnClickPendingIntent(id, getPendingSelfIntent(ACTION_PAUSE));
    }

    public void bindContinueIntent(final RemoteViews view, final int id) {
        view.setOnClickPendingIntent(id, getPendingSelfIntent(ACTION_CONTINUE));
    }

    public void bindCloseIntent(final RemoteViews view, final int id) {
        view.setOnClickPendingIntent(id, getPendingSelfIntent(ACTION_CLOSE));
    }

    public void bindStopIntent(final RemoteViews view, final int id) {
        view.setOnClickPendingIntent(id, getPendingSelfIntent(ACTION_STOP));
    }

    public void bindBackIntent(final RemoteViews view, final int id) {
        view.setOnClickPendingIntent(id, getPendingSelfIntent(ACTION_BACK));
    }
    // endregion

    private void showFloatingWindow() {
        // An existing float view is refreshed through updateNotification instead of being created
        // twice.
        if (screenRecorderFloatView != null) {
            updateNotification();
            return;
        }

        screenRecorderFloatView = createScreenRecorderFloatView();
        screenRecorderFloatView.showFloatingWindow();
    }

    /**
     * Either pause button toggles on isPause, continuing into a new file when paused and pausing
     * otherwise. Either stop button closes the whole service.
     */
    protected GTScreenRecorderFloatView createScreenRecorderFloatView(){
        final GTScreenRecorderFloatView floatView = new GTScreenRecorderFloatView(this, recorderStatusListener);
        floatView.setOnClickListener(view -> {
            final int id = view.getId();
            if (id == R.id.ll_float_pause_right || id == R.id.ll_float_pause_left) {
                if (isPause) {
                    continueRecorder();
                } else {
                    pauseRecorder();
                }
            } else if (id == R.id.ll_float_stop_right || id == R.id.ll_float_stop_left) {
                closeNotionAndFloat();
            }
        });
        return floatView;
    }
}
