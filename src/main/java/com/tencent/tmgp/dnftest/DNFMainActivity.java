/*
 * Hosts the Unity player and connects it to Android and several SDKs. At class load it loads a
 * list of native plugins, and onCreate sets up shared state: the static application context, the
 * network and telephony managers, the fold listener, full-screen window flags and the insets
 * listener that fills safeArea. Lifecycle, result and permission callbacks are passed on to the
 * SDKs, and permission outcomes go to Unity through UnitySendMessage. Public methods report
 * permission state, memory, network type and signal level, GPS state, version data and the safe
 * area, and they rely on onCreate having run first.
 */
package com.tencent.tmgp.dnftest;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.belmeno.mgpa.foldscreen.FoldScreenManager;
import com.belmeno.mgpa.foldscreen.OnFoldChangeListener;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.kgvmp.notch.NotchManager;
import com.tencent.mdnf_icreate.recorder.RecordingHelper;
import com.tencent.slugsdk.SlugWebAdapter;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.dnf.gameresume.ForcedTerminationService;
import com.tencent.wx.gamelive.WxGameLifeCycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.vasd.pandora.srp.ScreenRecordAssistant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DNFMainActivity extends UnityPlayerActivity {
    /**
     * Holds the application context and is assigned in onCreate, so it is null before then;
     * OpenAppPermissionSettings, CheckGPSOnOff, InitSlugSDK, CreateNotchSupport, the insets
     * listener and both version getters all read it.
     */
    private static Context context = null;
    static {
        // Runs once when the class is first loaded, before any activity instance exists, so each
        // plugin is loaded ahead of onCreate and in the listed order.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPixUI");
        loadPluginByReflection("CrashSightPlugin");
        loadPluginByReflection("GPM");
        loadPluginByReflection("GVoice");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("grobot");
        loadPluginByReflection("tgpa");
    }

    /**
     * Looks up PluginUtils.loadLibrary by reflection and invokes it with the class object as the
     * receiver. If the class or method is missing, or the invocation throws (wrapped as an
     * exception), the trace is printed and System.loadLibrary is tried with the same name.
     */
    public static void loadPluginByReflection(String name) {
        try {
            Class<?> clz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = clz.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(clz, name);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(name);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Separator used by the varargs SendMsgToUnity to join its parts into one string.
     */
    static String KSEPERATOR = "|||";

    static String KSEPERATORArray = "---";

    /**
     * Marks the settings-screen result in onActivityResult; the caller's own code is kept
     * separately in AppPermissionSettingsRequestCode and sent back to Unity.
     */
    private final int APP_SETTINGS_REQUEST_CODE = 10001;
    private int AppPermissionSettingsRequestCode;
    /**
     * Opens the system details page for this package. Only one caller code is stored, so a second
     * call before the screen returns overwrites the first code.
     */
    public void OpenAppPermissionSettings(int requestCode) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        AppPermissionSettingsRequestCode = requestCode;
        startActivityForResult(i, APP_SETTINGS_REQUEST_CODE);
    }

    /**
     * Requests only entries that are non-null and not yet granted; for example [granted A, null,
     * denied B] requests just B. When nothing is left, no request is made and
     * onRequestPermissionsResult is not called for this code.
     */
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode) {
        if (activity == null || permissions == null) return;
        List<String> denyPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++){
            String permission = permissions.get(i);
            if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denyPermissionList.add(permission);
            }
        }
        if (denyPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, denyPermissionList.toArray(new String[denyPermissionList.size()]), requestCode);
        }
    }

    private final int PermissionRequestCode = 100;
    /**
     * Asks for the two audio permissions and external storage write under PermissionRequestCode
     * (100), going through the same filtering as other requests.
     */
    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS); //修改音频
        permissions.add(Manifest.permission.RECORD_AUDIO); //录音权限
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermission(this, permissions, PermissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: observers are registered by class name before
        // GCloudAppLifecycle.onCreate so they receive it, and context is set before
        // CreateNotchSupport, InitSlugSDK and the insets listener, which read it.
        super.onCreate(savedInstanceState);

        GCloudAppLifecycle.Instance.addObserverByName("com.itop.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        context = getApplicationContext();

        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);//初始化GCloudVoice接口

        //For WIFI & signal strength
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // These managers and the phone listener are used later by getNetworkConnectType and
        // getNetworkSignalLevel, which fail if called before onCreate.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();

        // Must exist before onStart registers it and before onConfigurationChanged calls it
        // directly.
        myFoldChangeListener = new MyFoldChangeListener();

        //不使用标题和隐藏底部虚拟按键
        setFullScreen();

        CreateNotchSupport();
        InitWindowInsetListener();

        //Slug SDK初始化
        InitSlugSDK();

        Tencent.setIsPermissionGranted(true);

        // Started on every onCreate, so a recreated activity issues another startService call.
        startService(new Intent(this, ForcedTerminationService.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();


        // The fold manager is told about the activity start before the listener is registered;
        // onStop sends the matching onActivityStop.
        FoldScreenManager.getInstance().onActivityStart(this);
        Log.i("[FoldDevice]","OnStart");
        FoldScreenManager.getInstance().registerFoldChangeListener(myFoldChangeListener);
        Log.i("[FoldDevice]","registerFoldChangeListener");
        Log.i("[FoldDevice]","isFoldDevice in AndroidStudio: "+FoldScreenManager.getInstance().isFoldDevice());
        Log.i("[FoldDevice]","getFoldStatus in AndroidStudio: "+FoldScreenManager.getInstance().getFoldStatus());
    }

    @Override
    public void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();

        WxGameLifeCycle.onResume(this.getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();

        WxGameLifeCycle.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();

        FoldScreenManager.getInstance().onActivityStop(this);
        Log.i("[FoldDevice]","onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();

        WxGameLifeCycle.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //录屏模块相关的回调
        ScreenRecordAssistant.onRecorderTrigger(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);

        WxGameLifeCycle.onNewIntent(intent);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenRecordAssistant.onRecorderTrigger(hasFocus);

        WxGameLifeCycle.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the settings screen the resultCode is ignored, and Unity receives the caller code
        // stored by OpenAppPermissionSettings. Every result is then forwarded to all SDK handlers
        // whatever its code.
        if(APP_SETTINGS_REQUEST_CODE == requestCode){
            SendPermissionMsgToUnity("OnAppPermissionSettingsChanged", String.valueOf(AppPermissionSettingsRequestCode));
        }
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);

        WxGameLifeCycle.onActivityResult(requestCode, resultCode, data);

        RecordingHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenManager.getInstance().onActivityConfigurationChange(this, newConfig);
        Log.i("[FoldDevice]","onConfigurationChanged");

        // Calls the listener directly with the current status, so a fold state is logged after
        // every configuration change even if the manager sends no callback.
        myFoldChangeListener.onFoldChange(FoldScreenManager.getInstance().getFoldStatus());
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScreenRecordAssistant.onRequestPermissionsResult(requestCode, permissions, grantResults);

        WxGameLifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Sends one message per index, stopping at the shorter array, as
        // "requestCode/grantResult"; for code 7 with one grant and one denial this gives "7/0"
        // then "7/-1" (PERMISSION_GRANTED is 0, DENIED is -1). The permission name is not
        // included, so only order tells entries apart.
        for (int i = 0; permissions.length > i && grantResults.length > i; i++) {
            SendPermissionMsgToUnity("OnRequestPermissionsResult", requestCode + "/" + grantResults[i]);
        }

        RecordingHelper.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True only for state 1 (granted); both 0 and -1 give false.
     */
    public boolean HasPermission(String permission) {
        return 1 == GetPermissionState(permission);
    }

    /**
     * Returns 1 when granted, 0 when the system would show a rationale, and -1 otherwise.
     * shouldShowRequestPermissionRationale is also false for a permission that has never been
     * requested, so that case reports -1 as well.
     */
    public int GetPermissionState(String permission) {
        int permission_state;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            permission_state = 1; //已获权限
        } else {
            // 未获取权限，需动态申请敏感权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permission_state = 0; //下次可询问
            } else {
                permission_state = -1; //不再询问
            }
        }
        return permission_state;
    }

    public boolean ShowToast(String text) {
        LayoutInflater inflater = getLayoutInflater();
        // The activity's lookup of toast_layout_root is passed as the parent. When that lookup is
        // null, the newly inflated layout becomes the toast view, and the text view is searched
        // inside whatever inflate returns.
        View view = inflater.inflate(R.layout.correct_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(text);
        Toast toastStart = new Toast(getApplicationContext());
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setView(view);
        toastStart.show();
        return true;
    }

    /**
     * Joins the parts with "|||", so ("a","b","c") gives "a|||b|||c" and no parts give "". A call
     * with exactly one string after dataType resolves to the two-String overload below, not to
     * this one.
     */
    public static void SendMsgToUnity(String dataType, String... msgs) {
        String dataValue = "";
        for (int i = 0; i < msgs.length; i++) {
            if (i != (msgs.length - 1)) dataValue += msgs[i] + KSEPERATOR;
            else if (i == (msgs.length - 1)) {
                dataValue += msgs[i];
            }
        }
        SendMsgToUnity(dataType, dataValue);
    }

    public static void SendMsgToUnity(String dataType, String dataValue) {
        // Delivers dataValue to the method named dataType on the Unity object "Msdk".
        UnityPlayer.UnitySendMessage("Msdk", dataType, dataValue);
    }

    public static void SendPermissionMsgToUnity(String dataType, String dataValue) {
        // Same delivery, but to the Unity object "PermissionManager", which receives the
        // permission and settings results.
        UnityPlayer.UnitySendMessage("PermissionManager", dataType, dataValue);
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Adds the flags to the current visibility bits rather than replacing them, so flags set
        // earlier are kept.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                // 布局位于状态栏下方
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                // 全屏
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                // 隐藏导航栏
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 允许在刘海区域绘制
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Cutout mode exists only from Android P, hence the version check; short-edges mode
            // lets content extend into the notch area.
            lp.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Null until the first insets dispatch reaches the listener set up in InitWindowInsetListener.
     */
    Rect safeArea;

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private MyPhoneStateListener myPhoneStateListener;
    private int currentApiVersion;

    /**
     * Writes telephonySignalLevel on each signal update. It receives updates only while
     * getNetworkConnectType has it registered, which happens on mobile data.
     */
    class MyPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            // Below Android M the level is computed by hand; from M the platform's getLevel, in
            // the range 0 to 4, is used.
            if (currentApiVersion < Build.VERSION_CODES.M) {
                SetSignalLevel(signalStrength);
            } else {
                SetSignalLevelWithNewAPI(signalStrength);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        public void SetSignalLevelWithNewAPI(SignalStrength signalStrength)
        {
            int level = signalStrength.getLevel();
            telephonySignalLevel = level;
        }

        /**
         * Every branch yields a level from 0 to 4, and 0 is the default when nothing matches.
         */
        public void SetSignalLevel (SignalStrength signalStrength) {
            // Default signal level
            int levels = 0;

            if(signalStrength.isGsm()) {
                int gsmSignal = signalStrength.getGsmSignalStrength();
                // GSM strength is an ASU value from 0 to 31, with 99 meaning unknown. level =
                // asu*5/32, so 31 gives 155/32 = 4 and 12 gives 60/32 = 1.
                if (gsmSignal == 99)
                    levels = 0;
                else
                    levels = gsmSignal * 5 / 32;
                telephonySignalLevel = levels;
            } else {
                int evdoSnr = signalStrength.getEvdoSnr();
                int cdmaDbm = signalStrength.getCdmaDbm();
                int cdmaEcio = signalStrength.getCdmaEcio();
                int level = 0;
                int cdmaLevel = 1;
                // With no EvDo SNR, the dBm level and the Ec/Io level are each bucketed and the
                // lower one is kept. For example -80 dBm gives 3 and Ec/Io -120 gives 2, so the
                // result is 2.
                if (evdoSnr == -1) { // CDMA only
                    if (cdmaDbm >= -75) cdmaLevel = 4;
                    else if (cdmaDbm >= -85) cdmaLevel = 3;
                    else if (cdmaDbm >= -95) cdmaLevel = 2;
                    else if (cdmaDbm >= -100) cdmaLevel = 1;
                    else cdmaLevel = 0;

                    // Ec/Io are in dB*10
                    if (cdmaEcio >= -95) level = 4;
                    else if (cdmaEcio >= -110) level = 3;
                    else if (cdmaEcio >= -130) level = 2;
                    else if (cdmaEcio >= -150) level = 1;
                    else level = 0;

                    levels = (cdmaLevel < level) ? cdmaLevel : level;
                } else {
                    // Use SNR for EvDo
                    if (evdoSnr == 7 || evdoSnr == 8) levels = 4;
                    else if (evdoSnr == 5 || evdoSnr == 6) levels = 3;
                    else if (evdoSnr == 3 || evdoSnr == 4) levels = 2;
                    else if (evdoSnr == 1 || evdoSnr == 2) levels = 1;
                }
                telephonySignalLevel = levels;
            }
        }
    }
    public boolean ShouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public boolean HasPermission_Phone() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Expects "permission/code", for example "android.permission.CAMERA/5", which requests CAMERA
     * with code 5. A non-numeric code is logged and 0 is used, and any input that does not split
     * into exactly two parts is ignored without a message.
     */
    public void RequestPermissionFromUnity(String permission_requestCode_str) {
        List<String> permissions = new ArrayList<>();

        String[] php_code = permission_requestCode_str.split("/");
        if (2 == php_code.length) {
            String permission = php_code[0];
            int requestCode = 0;
            try {
                requestCode = Integer.parseInt(php_code[1]);
            } catch (NumberFormatException e) {
                Log.e("MDNF", "Native RequestPermission:" + e.getMessage());
            }

            permissions.add(permission);
            RequestPermission(this, permissions, requestCode);
        }
    }

    /**
     * Reads only the first line of /proc/meminfo, which is normally "MemTotal: <n> kB". Field 1
     * holds the kB value, and dividing by 1024 gives MB, so 3966420 becomes 3873. A missing line
     * or any parse or index error returns -1.
     */
    public int getMemory() {
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String firstLine = localBufferedReader.readLine();
            if (firstLine == null)
                return -1;
            String[] localStrings = firstLine.split("\\s+");
            if (localStrings == null || localStrings.length < 1)
                return -1;
            int memoryNumber = Integer.valueOf(localStrings[1])
                    .intValue();
            return memoryNumber / 1024;
        } catch (Exception localException) {
            return -1;
        } finally {
            if (localBufferedReader != null)
                try {
                    localBufferedReader.close();
                } catch (IOException localIOException4) {
                    localIOException4.printStackTrace();
                }
        }

    }

    /**
     * Reads the GPS provider state through the static context, so it needs onCreate to have run.
     */
    public boolean CheckGPSOnOff() {
        LocationManager locationManager = (LocationManager) DNFMainActivity.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns 0 for Wi-Fi, 1 for mobile, and -1 when disconnected or on any other network type. It
     * also switches the phone listener off on Wi-Fi and on for mobile, so signal updates only
     * begin after a call made while on mobile.
     */
    public int getNetworkConnectType() throws InterruptedException {
        final int TYPE_WIFI = 0;
        final int TYPE_MOBILE = 1;
        final int TYPE_NONE = -1;

        int netWorkState = TYPE_NONE;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = TYPE_WIFI;
                telephonyManager.listen(myPhoneStateListener,PhoneStateListener.LISTEN_NONE);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkState = TYPE_MOBILE;
                telephonyManager.listen(myPhoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
        return netWorkState;
    }

    private int telephonySignalLevel = 0;
    /**
     * On Wi-Fi the RSSI is bucketed into 5 levels (0 to 4). On mobile it returns the last value
     * stored by the listener, which can still be 0 or stale right after the listener is
     * registered, because callbacks arrive asynchronously. Otherwise it returns 0.
     */
    public int getNetworkSignalLevel() throws InterruptedException {
        int netWorkType = getNetworkConnectType();
        int levels = 0;
        if(netWorkType == 0) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Get the Received signal strength
            int rssi = wifiInfo.getRssi();
            levels = WifiManager.calculateSignalLevel(rssi, 5);
        } else if(netWorkType == 1) {
            levels = telephonySignalLevel;

        }
        return levels;
    }

    public double GetAbleMemory() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        int mb = 1024 * 1024; //1048576
        // availMem is a long, so the division truncates before conversion to double; 1610612736
        // bytes gives 1536.0, and any fraction of a MB is dropped.
        double memory = mi.availMem / mb;
        return memory;
    }

    public double GetTotalMemory() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        int mb = 1048576;
        // Long division as in GetAbleMemory, so the total is in whole MB returned as a double.
        return mi.totalMem / mb;
    }

    /**
     * Concatenates lines without separators, so "12\n" becomes "12".
     */
    private final String readFully(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        Scanner scanner = new Scanner(inputStream);
        while (scanner.hasNextLine()) {
            result.append(scanner.nextLine());
        }
        return result.toString();
    }

    /**
     * Runs cat on the path and parses its standard output as an int. A missing file produces empty
     * output, which fails parsing, and every failure is rethrown wrapped in a plain Exception.
     */
    public int readSystemFileAsInt(String filePath) throws Exception {
        final String path = filePath;
        try {
            // Only standard output is read; error text from cat never reaches the parsed content.
            ProcessBuilder pb = new ProcessBuilder("/system/bin/cat", path);
            Process process = pb.start();
            InputStream in = process.getInputStream();
            String content = readFully(in);
            return Integer.parseInt(content);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Only logs the reported status; it is registered in onStart and also called from
     * onConfigurationChanged.
     */
    class MyFoldChangeListener implements OnFoldChangeListener {

        @Override
        public void onFoldChange(int i) {
            Log.i("[FoldDevice]","OnFoldChangeListener.onFoldChange: " + i);
        }
    }
    private MyFoldChangeListener myFoldChangeListener;

    public void InitSlugSDK() {
        // Uses the static context, which onCreate assigns before calling this.
        SlugWebAdapter.initSlugSDKConfig(context);
    }

    private void CreateNotchSupport() {
        NotchManager.getInstance().createNotchSupport(context);
    }

    public Rect GetSafeArea() {
        // Returns the most recent rectangle computed from window insets, or null before the first
        // dispatch.
        return safeArea;
    }

    private void InitWindowInsetListener() {
        View decorView = getWindow().getDecorView();
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        View contentViewRoot = contentView.getRootView();
        // Attached to the root view; each insets dispatch recomputes safeArea through
        // NotchManager, and the insets are returned unchanged rather than consumed.
        contentViewRoot.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v,
                                                    WindowInsets insets) {
                safeArea = NotchManager.getInstance().getSafeDisplay(context,insets);
                return insets;
            }
        });
    }

    public int GetAndroidVersionCode() {
        int versionCode;
        try {
            // Falls back to 1 when the package cannot be found.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            versionCode = 1;
        }
        return versionCode;
    }

    public String GetAndroidVersionName() {
        String versionName;
        try {
            // Falls back to "0" when the package cannot be found.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            versionName = "0";
        }
        return versionName;
    }
}
