/*
 * Bridges JavaScript calls from a WebView page to the native live-streaming engine and sends the
 * results back to the same page. IlinkJSBridge.invokeHandler turns a function name into a message
 * code and posts the param, callbackid and handlerid to uiHandler, which calls the engine or
 * IlinkLiveImpl on the handler's thread. Results come back through the IlinkLive.Callback methods,
 * which call invockJsapiCallback; it posts a RESP_FinderH5_Invoke message, and the handler then
 * runs a JavaScript callback in the WebView chosen by handlerid. Image choosing spans several
 * activity results: chooseImage stores its ids and crop flag in fields, the picker or camera and
 * an optional crop follow, and the image is then copied into the tmppic folder. The page receives
 * its path as a prefixed localId, and uploadMediaFile accepts only such paths.
 */
package com.tencent.ilinklive;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.tencent.ilinklive.interfaces.IlinkLive;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mars.ilink.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IlinkLiveJsapiBridge implements IlinkLive.Callback {
    private  final  String TAG = "IlinkLiveImpl";
    /**
     * Request codes passed to OnStartActivityForResult and OnRequestPermission.
     * onReceiveActivityResult and onReceiveRequestPermissionsResult branch on these exact values,
     * so each must stay distinct from the others.
     */
    private  static final int REQUEST_TAKEPHOTO = 2001;
    private  static final int REQUEST_GALLERY = 2002;
    private  static final int REQUEST_CROP = 2003;
    private  static final int REQUEST_CAMERA_PERMISSION = 2004;
    private static final int REQUEST_OVERLAY_PERMISSION = 2005;
    private static final int REQUEST_CAMERA_PERMISSION_AND_JUMP_TO_PICKIMG = 2006;
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION_AND_JUMP_TO_PICKIMG = 2007;

    public  static final String m_local_file_prefix_ = "https://ilinklivelocal";
    /**
     * Value returned to the page by getJsapiVersion as {"version":2}.
     */
    private static final int m_jsapi_version_ = 2;
    /**
     * Used only by getRealPathFromURI. Every other path gets its context from
     * IlinkLiveImpl.getInstance().getContext().
     */
    private Context m_context_;

    /**
     * The object exposed to page JavaScript. It is created once per bridge, and GetJsBridge hands
     * out this same instance.
     */
    private IlinkJSBridge m_jbridge_ =null;

    /**
     * State of the chooseImage request in progress. The activity and permission results carry no
     * Bundle, so the reply ids and crop choice are kept here. A second chooseImage overwrites
     * them, so only the latest request gets an answer.
     */
    private int m_chooseimage_webview_handlerId_ = 0;
    private long m_chooseimage_taskid_;
    private String m_photo_livefile_;
    private String m_crop_file_;
    private boolean m_disable_crop_ = false;

    /**
     * Values for msg.what on uiHandler. They share one switch with 0, MSG_ILINKLINK_LOIN_COMPLETE
     * (1) and RESP_FinderH5_Invoke (10), so the range 11 to 30 must not overlap those.
     */
    private  static  final  int REQ_FinderH5_ExtTransfer = 11;
    private  static  final  int REQ_FinderH5_Init = 12;
    private  static  final  int REQ_FinderH5_PrepareLive = 13;
    private  static  final  int REQ_FinderH5_CreateLive = 14;
    private  static  final  int REQ_FinderH5_CloseLive =15;
    private  static  final  int REQ_FinderH5_JoinLive = 16;
    private  static  final  int REQ_FinderH5_SetAnchorStatus = 17;
    private  static  final  int REQ_FinderH5_CloseWebView = 18;
    private  static  final  int REQ_FinderH5_HideWebView = 19;
    private  static  final  int REQ_FinderH5_Log = 20;
    private  static  final  int REQ_FinderH5_ChooseImage = 21;
    private  static  final  int REQ_FinderH5_uploadMediaFile = 22;
    private  static  final  int REQ_FinderH5_getJsapiVersion = 23;
    private  static  final  int REQ_FinderH5_switchToHardwareCamera = 24;
    private  static  final  int REQ_FinderH5_switchToFrontCamera = 25;
    private  static  final  int REQ_FinderH5_switchToBackCamera = 26;
    private  static  final  int REQ_FinderH5_sendAppRequest = 27;
    private  static  final  int REQ_FinderH5_autoLogin = 28;
    private  static  final  int REQ_FinderH5_requireAuthorize = 29;
    private  static  final  int REQ_FinderH5_logout = 30;

    private  static final int RESP_FinderH5_Invoke = 10;
    private static final int MSG_ILINKLINK_LOIN_COMPLETE = 1;
    /**
     * Maps page function names to message codes. It is filled once in the static block and only
     * read afterwards, including from the JavaScript interface thread.
     */
    private static final Map<String, Integer> m_h5funcname_to_num ;
    static {
        m_h5funcname_to_num  = new HashMap<String, Integer>();
        m_h5funcname_to_num.put("finderH5ExtTransfer", REQ_FinderH5_ExtTransfer);
        m_h5funcname_to_num.put("finderH5Init", REQ_FinderH5_Init);
        m_h5funcname_to_num.put("finderH5PrepareLive", REQ_FinderH5_PrepareLive);
        m_h5funcname_to_num.put("finderH5CreateLive", REQ_FinderH5_CreateLive);
        m_h5funcname_to_num.put("finderH5CloseLive", REQ_FinderH5_CloseLive);
        m_h5funcname_to_num.put("finderH5JoinLive", REQ_FinderH5_JoinLive);
        m_h5funcname_to_num.put("finderH5SetAnchorStatus", REQ_FinderH5_SetAnchorStatus);
        m_h5funcname_to_num.put("finderH5CloseWebView", REQ_FinderH5_CloseWebView);
        m_h5funcname_to_num.put("finderH5HideWebView", REQ_FinderH5_HideWebView);
        m_h5funcname_to_num.put("log", REQ_FinderH5_Log);
        m_h5funcname_to_num.put("chooseImage", REQ_FinderH5_ChooseImage);
        m_h5funcname_to_num.put("uploadMediaFile", REQ_FinderH5_uploadMediaFile);
        m_h5funcname_to_num.put("getJsapiVersion", REQ_FinderH5_getJsapiVersion);
        m_h5funcname_to_num.put("switchToHardwareCamera",REQ_FinderH5_switchToHardwareCamera);
        m_h5funcname_to_num.put("switchToFrontCamera", REQ_FinderH5_switchToFrontCamera);
        m_h5funcname_to_num.put("switchToBackCamera", REQ_FinderH5_switchToBackCamera);
        m_h5funcname_to_num.put("sendAppRequest", REQ_FinderH5_sendAppRequest);
        m_h5funcname_to_num.put("autoLogin", REQ_FinderH5_autoLogin);
        m_h5funcname_to_num.put("requireAuthorize", REQ_FinderH5_requireAuthorize);
        m_h5funcname_to_num.put("logout", REQ_FinderH5_logout);
    }

    /**
     * Stores the context and creates the interface object. Because uiHandler is a field
     * initializer, it is bound to the looper of the thread running this constructor.
     */
    public IlinkLiveJsapiBridge(Context context)
    {
        m_context_ = context;

        m_jbridge_ = new IlinkJSBridge();
    }

    /**
     * Asks the engine for the bridge script in pieces of chunksize and decodes the bytes with the
     * platform default charset.
     */
    public String GetJsbridgeScript(int chunksize)
    {
        return new String(IlinkliveInstance.getInstance().ilinklive.getJsBridgeData(chunksize));
    }

    public IlinkJSBridge GetJsBridge()
    {
        return m_jbridge_;
    }

    /**
     * Drops every queued message, which includes pending page requests and replies not yet
     * delivered. Anything posted afterwards is still handled.
     */
    public  void StopJsapiBridge()
    {
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handler() with no argument uses the looper of the constructing thread. Page calls arrive on
     * the WebView's JavaScript thread, and posting to this handler moves all engine and UI calls
     * onto that looper in arrival order.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.d(TAG, "开始handleMessage");
                // Every sender in this class puts a Bundle in msg.obj. Missing keys read as 0 or
                // null rather than throwing.
                Bundle argsBundle = (Bundle)msg.obj;

                switch (msg.what) {
                    // No method here posts what 0. When it arrives, it answers callbackid with a
                    // fixed JSON object in WebView 0.
                    case 0: {
                        Log.d(TAG, "functionname:" + argsBundle.getString("functionname"));
                        Log.d(TAG, "Callbackid:" + argsBundle.getInt("callbackid"));
                        invockJsapiCallback(argsBundle.getInt("callbackid"), "{\"key\":\"hello\"}", 0);
                    } break;

                    // Carries only errcode. The callbackid given to onAutoLoginComplete and
                    // onThirdAppLoginComplete is not forwarded, so no page callback is answered
                    // from here.
                    case MSG_ILINKLINK_LOIN_COMPLETE: {
                        Log.d(TAG, "Receive login complete:" + argsBundle.getInt("errcode"));
                        IlinkLiveImpl.getInstance().OnLoginComplete(argsBundle.getInt("errcode"), 0,"");
                    } break;
                    case RESP_FinderH5_Invoke: {
                        // callbackid is formatted with %d, and param is pasted raw with %s, so
                        // param must be valid JavaScript such as JSON text. For example, id 5 and
                        // {"localIds":[]} produce "... invokeCallbackHandler(5, {"localIds":[]})".
                        // The typeof guard makes the script do nothing when the page has no bridge
                        // object.
                        String ret_cb_js = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)", argsBundle.getLong("callbackid"), argsBundle.getString("param"));
                        // handlerid selects the WebView that issued the request, so the reply
                        // reaches that page and not another.
                        IlinkLiveImpl.getInstance().InvockJsScript(ret_cb_js, argsBundle.getInt("handlerid"));
                    } break;

                    // The engine calls in this group receive callbackid and handlerid. Its
                    // matching Callback method passes them back to invockJsapiCallback, which
                    // answers the right page callback.
                    case REQ_FinderH5_logout: {
                        IlinkliveInstance.getInstance().ilinklive.jsLogout(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"));
                    } break;

                    case REQ_FinderH5_autoLogin: {
                        IlinkliveInstance.getInstance().ilinklive.jsAutoLogin(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"));
                    } break;

                    case REQ_FinderH5_requireAuthorize: {
                        IlinkLiveImpl.getInstance().OnRequireAuthorize(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"));
                    } break;

                    case REQ_FinderH5_sendAppRequest: {
                        IlinkliveInstance.getInstance().ilinklive.jsSendAppRequest(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;

                    case REQ_FinderH5_ExtTransfer: {

                        IlinkliveInstance.getInstance().ilinklive.sendTransferRequest(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;

                    case REQ_FinderH5_Init: {

                        IlinkliveInstance.getInstance().ilinklive.finderInit(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"));
                    } break;

                    case REQ_FinderH5_PrepareLive: {

                        IlinkliveInstance.getInstance().ilinklive.finderLivePrepare(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;
                    case REQ_FinderH5_CloseLive: {
                        // Local publishing is stopped first, before the engine closes the live
                        // session and replies through onFinderCloseLiveComplete.
                        IlinkLiveImpl.getInstance().OnPublishStop();
                        IlinkliveInstance.getInstance().ilinklive.finderCloseLive(argsBundle.getLong("callbackid"),argsBundle.getInt("handlerid"),argsBundle.getString("param"));
                    }break;

                    case REQ_FinderH5_CreateLive: {
                        IlinkliveInstance.getInstance().ilinklive.finderCreateLive(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;
                    case REQ_FinderH5_JoinLive: {
                        IlinkliveInstance.getInstance().ilinklive.finderJoinLive(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;

                    case REQ_FinderH5_SetAnchorStatus: {
                        IlinkliveInstance.getInstance().ilinklive.finderSetAnchorStatus(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), argsBundle.getString("param"));
                    } break;

                    // The request is passed to IlinkLiveImpl, and no JavaScript callback is sent
                    // back for it.
                    case REQ_FinderH5_CloseWebView: {
                        Log.w(TAG,"h5 require to close webview" );
                        IlinkLiveImpl.getInstance().OnRequestCloseWebView(argsBundle.getInt("handlerid"));
                    }break;

                    case REQ_FinderH5_HideWebView: {
                        Log.w(TAG,"h5 require to hide webview" );
                        IlinkLiveImpl.getInstance().OnRequestHideWebView(argsBundle.getInt("handlerid"));
                    }break;

                    case REQ_FinderH5_ChooseImage: {
                        // The ids are saved for the later reply that comes from
                        // onReceiveActivityResult or ChooseImageFailedCallback.
                        m_chooseimage_taskid_ = argsBundle.getLong("callbackid");
                        m_chooseimage_webview_handlerId_ = argsBundle.getInt("handlerid");
                        try {
                            JSONObject job = new JSONObject(argsBundle.getString("param"));
                            // getBoolean throws when disable_crop is missing or is not a boolean.
                            // The catch then leaves cropping enabled.
                            m_disable_crop_ = job.getBoolean("disable_crop");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m_disable_crop_ = false;
                        }

                        // From API 29 the gallery opens at once. Below that,
                        // WRITE_EXTERNAL_STORAGE is requested first with code 2007, and
                        // onReceiveRequestPermissionsResult opens the gallery only if the first
                        // result is granted. Otherwise this class sends no reply.
                        if (Build.VERSION.SDK_INT >= 29) {
                            pickImageFromGallery();
                        } else {
                            IlinkLiveImpl self = IlinkLiveImpl.getInstance();
                            boolean hasWriteExternalStoragePermission = self.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                            if (!hasWriteExternalStoragePermission) {
                                //从相册选图前先申请WRITE_EXTERNAL_STORAGE权限，授权后再打开相册
                                String permList[] = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                self.OnRequestPermission(permList, REQUEST_EXTERNAL_STORAGE_PERMISSION_AND_JUMP_TO_PICKIMG);
                            } else {
                                pickImageFromGallery();
                            }
                        }
                    } break;

                    case REQ_FinderH5_Log: {
                        String log_str = argsBundle.getString("param");
                        JSONObject job;
                        try {
                            job = new JSONObject(log_str);
                            // A missing "level" or "msg" throws a JSONException, which is caught
                            // below, and nothing is logged.
                            String level_name = job.getString("level");
                            // An unknown level name leaves -1, which falls to verbose. For
                            // example, {"level":"warn","msg":"x"} logs x at warn, while
                            // {"level":"trace","msg":"x"} logs x at verbose.
                            int level_value = -1;
                            switch (level_name){
                                case "debug": level_value=0;break;
                                case "info": level_value =1;break;
                                case "warn": level_value =2;break;
                                case "error": level_value=3;break;
                            }
                            switch (level_value){
                                case 0:Log.d("H5",  job.getString("msg"));break;
                                case 1:Log.i("H5",job.getString("msg"));break;
                                case 2:Log.w("H5",job.getString("msg"));break;
                                case 3:Log.e("H5",job.getString("msg"));break;
                                default:Log.v("H5",job.getString("msg"));break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }break;

                    // This is answered locally without the engine. InvockJsScript is called
                    // directly because this code already runs on the handler thread.
                    case REQ_FinderH5_getJsapiVersion: {
                        JSONObject job = new JSONObject();
                        try {
                            job.put("version",m_jsapi_version_);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String ret_cb_js = String.format("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.invokeCallbackHandler(%d, %s)", argsBundle.getLong("callbackid"), job.toString());
                        IlinkLiveImpl.getInstance().InvockJsScript(ret_cb_js, argsBundle.getInt("handlerid"));

                    }break;
                    case REQ_FinderH5_uploadMediaFile: {
                        // Two checks run before the engine sees the path: it must carry the local
                        // prefix, and its canonical form must lie inside tmppic. Either failure,
                        // or bad JSON, replies {"err_msg":"get filepath err","mediaUrl":""}.
                        String filepath = "";
                        try {
                            JSONObject job = new JSONObject(argsBundle.getString("param"));
                            filepath = job.getString("localId");
                            if (!filepath.startsWith(m_local_file_prefix_)) {
                                UploadImageFailedCallback(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), "get filepath err");
                                // This break leaves the switch case from inside the try, so the
                                // upload is skipped.
                                break;
                            }
                            filepath = filepath.substring(m_local_file_prefix_.length());
                            Log.d(TAG, "upload file path: " + filepath);
                            if (!isInImageDir(filepath)) {
                                UploadImageFailedCallback(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), "get filepath err");
                                break;
                            }
                            IlinkliveInstance.getInstance().ilinklive.uploadMediaFile(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), filepath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            UploadImageFailedCallback(argsBundle.getLong("callbackid"), argsBundle.getInt("handlerid"), "get filepath err");
                        }
                    }break;
                    case REQ_FinderH5_switchToHardwareCamera: {
                        // Unlike the front and back switches, this case makes no camera permission
                        // check.
                        IlinkLiveImpl.getInstance().OnSwitchToHardwareCamera();
                    }break;

                    case REQ_FinderH5_switchToFrontCamera: {
                        // If CAMERA is missing, the permission is requested with
                        // REQUEST_CAMERA_PERMISSION instead. onReceiveRequestPermissionsResult has
                        // no branch for that code, so the switch does not happen after a grant;
                        // the page must call again.
                        if (IlinkLiveImpl.getInstance().getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            IlinkLiveImpl.getInstance().OnSwitchToFrontCamera();
                        } else {
                            String permList[] = {
                                    Manifest.permission.CAMERA
                            };
                            IlinkLiveImpl.getInstance().OnRequestPermission(permList, REQUEST_CAMERA_PERMISSION);
                        }
                    }break;

                    case REQ_FinderH5_switchToBackCamera: {
                        if (IlinkLiveImpl.getInstance().getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            IlinkLiveImpl.getInstance().OnSwitchToBackCamera();
                        } else {
                            String permList[] = {
                                    Manifest.permission.CAMERA
                            };
                            IlinkLiveImpl.getInstance().OnRequestPermission(permList, REQUEST_CAMERA_PERMISSION);
                        }
                    }break;

                    default: {
                        Log.e(TAG, "unknown msg");
                    } break;

                }
            } catch (NullPointerException ex) {
                // Only NullPointerException is caught here, for example from a null Bundle value.
                // Any other runtime exception from a case goes up to the looper.
                Log.e(TAG, "Exception: " + ex.toString() );
            }
        }
    };

    /**
     * Builds a path of the form <sdkdir>/tmppic/<timestamp>.jpg and creates the folder if needed,
     * but not the file. The timestamp goes down to milliseconds, and hh is the 12-hour clock.
     */
    private  String createImageFilePath() throws IOException {
        String path =IlinkLiveImpl.getInstance().getSdkdir();
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS").format(new Date());
        File storageDir = new File(path,"tmppic");
        if (!storageDir.exists()){
            storageDir.mkdirs();
        }
        String absolutePath =storageDir.toString() +File.separator+timeStamp+".jpg";
        return absolutePath;
    }

    /**
     * Canonicalizes both paths and requires the target to start with the folder plus a separator.
     * This rejects the folder itself and look-alike siblings: /sdk/tmppic2/a.jpg does not start
     * with /sdk/tmppic/. Any IOException counts as outside.
     */
    static boolean isInImageDir(String filepath) {
        try {
            String base = new File(IlinkLiveImpl.getInstance().getSdkdir(), "tmppic").getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text after the last '/', or null when there is no '/'. For example, "/a/b.jpg"
     * gives "b.jpg" and "b.jpg" gives null. The result is used as the MediaStore display name, so
     * a null name flows into those queries.
     */
    public String getFileName(String pathandname){
        int start=pathandname.lastIndexOf("/");
        if (start!=-1){
            return pathandname.substring(start+1);
        } else{
            return null;
        }
    }

    /**
     * Builds only a path of the form <public Pictures folder>/<timestamp>.jpg. Below API 29 it
     * becomes the crop output file; from 29 only its name is used.
     */
    private  String createCropImageFilePath() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS").format(new Date());
        String path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator+timeStamp+".jpg";
        return path;
    }

    /**
     * Inserts a MediaStore image row named after the file-name part of m_crop_file_, and returns
     * its URI as the crop output. m_crop_file_ must be set before this call, and
     * copyFile_android_R later finds the row by this same display name.
     */
    private  Uri createCropImageFileAndroidQ() {
        String newpath_fliename = getFileName(m_crop_file_);
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, newpath_fliename);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return (IlinkLiveImpl.getInstance().getContext().getContentResolver().
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv));
    }

    /**
     * Reached in the code shown only from a grant of
     * REQUEST_CAMERA_PERMISSION_AND_JUMP_TO_PICKIMG. The path is kept in m_photo_livefile_ so
     * onReceiveActivityResult can rebuild the same URI.
     */
    void pickImageFromCamera(){
        // 创建拍照意图
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            m_photo_livefile_ = createImageFilePath();
            Log.i(TAG, "photo file path: " + m_photo_livefile_);
            Uri file_uri;
            if (Build.VERSION.SDK_INT >= 24) {
                file_uri = Uri.parse("content://" + IlinkLiveImpl.getInstance().getContext().getPackageName() + ".ilink.fileprovider" + m_photo_livefile_);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                file_uri = Uri.fromFile(new File(m_photo_livefile_));
            }
            i.putExtra(MediaStore.EXTRA_OUTPUT, file_uri);
            IlinkLiveImpl self = IlinkLiveImpl.getInstance();
            self.OnStartActivityForResult(i, REQUEST_TAKEPHOTO);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Can not create image file!");
            // If the file path cannot be made, the page gets {"localIds":[]} for the stored
            // chooseImage ids.
            ChooseImageFailedCallback();
        }
    }

    void pickImageFromGallery(){
        // The picker returns its choice as a content URI in the result intent's data, which
        // onReceiveActivityResult reads under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        IlinkLiveImpl self = IlinkLiveImpl.getInstance();
        self.OnStartActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * URIs from the one provider authority tested here are copied byte by byte into a new tmppic
     * file, and a URI for the copy is returned: a provider URI from API 24, a file URI below. Any
     * other URI is returned unchanged. A read or write failure throws IOException to the caller.
     */
    Uri checkAndConvertUri(Uri uri) throws IOException {
        if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
            Log.i(TAG, "chose from google photo:" + uri.toString());
            String newpath;
            newpath = createImageFilePath();
            InputStream inputStream = IlinkLiveImpl.getInstance().getContext().getContentResolver().openInputStream(uri);
            FileOutputStream fs = new FileOutputStream(newpath);
            byte[] buffer = new byte[1024];
            int byteRead = 0;
            int bytesum = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                bytesum += byteRead;
                fs.write(buffer, 0, byteRead);
            }
            inputStream.close();
            fs.close();
            Log.i(TAG, "finish copy file: " + uri.toString() + ", new:" + newpath + ", size:" + bytesum);
            if (Build.VERSION.SDK_INT >= 24) {
                uri = Uri.parse("content://" + IlinkLiveImpl.getInstance().getContext().getPackageName() + ".ilink.fileprovider" + newpath);
                Log.i(TAG, "final conver file path: " + newpath);
                return uri;
            } else {
                return Uri.fromFile(new File(newpath));
            }
        }
        return uri;
    }

    void cropImageRequest(Uri source_uri) {
        try {
            // The order matters: the source is converted first, then m_crop_file_ is set, because
            // createCropImageFileAndroidQ reads m_crop_file_ to name its MediaStore row.
            source_uri = checkAndConvertUri(source_uri);
            m_crop_file_ = createCropImageFilePath();
            Uri out_uri;
            if (Build.VERSION.SDK_INT >= 29) {
                out_uri = createCropImageFileAndroidQ();
            } else {
                out_uri = Uri.fromFile(new File(m_crop_file_));
            }

            final String CROP_ACTION = "com.android.camera.action.CROP";
            Intent intent = new Intent(CROP_ACTION);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Log.i(TAG, "crop to save: " + m_crop_file_);
            intent.setDataAndType(source_uri, "image/*");
            // The aspect ratio 768:1024 is 3:4, and the output is 768 by 1024 pixels. With
            // return-data false, the crop app writes to EXTRA_OUTPUT and does not return a bitmap
            // in the intent.
            intent.putExtra("aspectX", 768);
            intent.putExtra("aspectY", 1024);
            intent.putExtra("outputX", 768);
            intent.putExtra("outputY", 1024);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, out_uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            IlinkLiveImpl self = IlinkLiveImpl.getInstance();
            self.OnStartActivityForResult(intent, REQUEST_CROP);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException in conversion or path creation answers the stored chooseImage
            // callback with an empty localIds array.
            ChooseImageFailedCallback();
        }
    }

    /**
     * Finds the MediaStore image whose display name equals the file name of oldPath and copies its
     * content to newPath. If several rows match, the loop keeps the last one. It returns false
     * without copying when the query gives no cursor or no row.
     */
    public boolean copyFile_android_R(String oldPath, String newPath,boolean isremoveold) throws IOException {
        boolean isOk=false;
        InputStream inputStream;
        String filename =getFileName(oldPath);
        Log.d(TAG, "filename:" + filename+"   oldPath: "+oldPath);
        //Android10 统一只能用url访问，
        Uri downloadUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String [] projection={MediaStore.MediaColumns._ID};
        Cursor cursor = IlinkLiveImpl.getInstance().getContext().getContentResolver().query(downloadUri, projection,MediaStore.Images.Media.DISPLAY_NAME+ "= ?", new String[]{filename},null);
        if (cursor==null){
            Log.e(TAG, "cursor not found match: " + oldPath);
            return isOk;
        }
        int columnId = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        Uri uri=null;
        while (cursor.moveToNext()){
            Log.d(TAG, "corsor move to next" );
            long id= cursor.getLong(columnId);
            uri= ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id);
        }
        if (uri==null){
            Log.e(TAG, "contentUri not found: " + oldPath);
            return isOk;
        }else{
            Log.i(TAG,"uri:"+uri);
        }
        inputStream=IlinkLiveImpl.getInstance().getContext().getContentResolver().openInputStream(uri);
        FileOutputStream fs = new FileOutputStream(newPath);
        byte[] buffer = new byte[1024];
        int byteRead = 0;
        int bytesum = 0;
        while ((byteRead = inputStream.read(buffer)) != -1) {
            bytesum += byteRead;
            fs.write(buffer, 0, byteRead);
        }
        inputStream.close();
        fs.close();
        // Deletes every MediaStore image row with that display name as well as the file at
        // oldPath, so the crop output in Pictures is removed after the copy.
        if (isremoveold) {
            Log.i(TAG, "going to delete old file!");
            String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
            String[] selectionArgs = {filename};
            IlinkLiveImpl.getInstance().getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            File file = new File(oldPath);
            file.delete();
        }
        Log.i(TAG, "finish copy file old: " + oldPath + ", new:" + newPath + ", size:" + bytesum);
        isOk=true;
       return  isOk;
    }

    /**
     * Acts as a move when isremoveold is true: the source is deleted once the copy finishes.
     * Returns false without creating newPath if the source does not exist.
     */
    public boolean copyFile(String oldPath, String newPath, boolean isremoveold) throws IOException {
        // The copy runs in 1024-byte chunks until read returns -1.
        InputStream inputStream = null;
        boolean isOk = false;
        File oldfile = new File(oldPath);
        Log.i(TAG, "going to copy file old: " + oldPath + ", new:" + newPath);
        if (oldfile.exists()) {
            inputStream = new FileInputStream(oldPath);
        }else{
            Log.e(TAG, "old file not exit: " + oldPath);
            return isOk;
        }
        // FileOutputStream creates newPath, or truncates it if it already exists.
        FileOutputStream fs = new FileOutputStream(newPath);
        byte[] buffer = new byte[1024];
        int byteRead = 0;
        while ((byteRead = inputStream.read(buffer)) != -1) {
            fs.write(buffer, 0, byteRead);
        }
        inputStream.close();
        fs.close();
        if (isremoveold) {
            oldfile.delete();
        }
        isOk=true;
        return isOk;
    }

    /**
     * Replies to the stored chooseImage ids with {"localIds":[]}. This has the same shape as
     * success, so the page can tell a failure only by the empty array.
     */
    private void ChooseImageFailedCallback (){
        JSONObject job = new JSONObject();
        JSONArray localIds = new JSONArray();
        try {
            job.put("localIds", localIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        invockJsapiCallback(m_chooseimage_taskid_, job.toString(), m_chooseimage_webview_handlerId_);
    }
    /**
     * Sent for rejected or unreadable upload paths, with the same keys the page reads from an
     * upload reply, and mediaUrl left empty.
     */
    private void UploadImageFailedCallback(long callbackid, int handlerid, String errmsg) {
        JSONObject job = new JSONObject();
        try {
            job.put("err_msg", errmsg);
            job.put("mediaUrl","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invockJsapiCallback(callbackid, job.toString(), handlerid);
    }

    class IlinkJSBridge
    {
        @JavascriptInterface
        public void invokeHandler(String functionname, String param, long callbackid, int handlerid)
        {
            // An unknown name is answered at once through invockJsapiCallback. For example, "foo"
            // gets {"err_code":-1,"err_msg":"Not supported this function yet:foo"}.
            if (m_h5funcname_to_num.containsKey(functionname)) {
                Message msg = new Message();
                // The map value is unboxed here. The containsKey check above keeps it from being
                // null.
                msg.what = m_h5funcname_to_num.get(functionname);
                Bundle data = new Bundle();
                data.putString("param", param);
                data.putLong("callbackid", callbackid);
                data.putInt("handlerid", handlerid);
                msg.obj = data;
                uiHandler.sendMessage(msg);
            } else {
                //回调错误给web，返回不支持该函数
                JSONObject job = new JSONObject();
                try {
                    job.put("err_code", -1);
                    job.put("err_msg", "Not supported this function yet:"+functionname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                invockJsapiCallback(callbackid, job.toString(), handlerid);
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. If the query returns no cursor, it falls
     * back to the URI's own path. It is used only when cropping is disabled.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = m_context_.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String copyPath = cursor.getString(index);
            cursor.close();
            return copyPath;
        }
    }

    /**
     * Results are told apart only by request code. The camera and gallery results need RESULT_OK,
     * while a crop result is handled whatever its result code.
     */
    protected void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "Receive onActivityResult: " + requestCode + ", resultcode: " + resultCode);
        // The photo always goes to the crop step, whatever m_disable_crop_ says. The URI is
        // rebuilt from the stored path the same way pickImageFromCamera built it.
        if (requestCode == REQUEST_TAKEPHOTO && resultCode == Activity.RESULT_OK) {
            Uri origin_uri;
            if (Build.VERSION.SDK_INT >= 24) {
                origin_uri = Uri.parse("content://" + IlinkLiveImpl.getInstance().getContext().getPackageName() + ".ilink.fileprovider" + m_photo_livefile_);
            } else {
                origin_uri = Uri.fromFile(new File(m_photo_livefile_));
            }
            cropImageRequest(origin_uri);
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            // With no result intent, no reply is sent to the page.
            if (data != null) {
                Uri selectedImage = data.getData();
                Log.d(TAG, selectedImage.toString());
                if (!m_disable_crop_) {
                    cropImageRequest(selectedImage);
                }else{
                    // With cropping disabled, the picked image is copied as-is into tmppic. Below
                    // API 29 this goes through copyFile, which leaves the source in place.
                    m_crop_file_ = getRealPathFromURI(selectedImage);
                    try {
                        String out_path = createImageFilePath();
                        Log.i(TAG, "===copy crop file:" + m_crop_file_ + ", to self path:" + out_path);
                        boolean _iscopy=false;
                        if (Build.VERSION.SDK_INT >= 29) {
                            Log.i(TAG, "running on android sdk >= 29");
                            // Passing false keeps the user's gallery image; only the crop output
                            // is deleted after copying.
                            _iscopy=copyFile_android_R(m_crop_file_, out_path,false);
                        } else {
                            _iscopy=copyFile(m_crop_file_, out_path, false);
                        }
                        JSONObject job = new JSONObject();
                        JSONArray localIds = new JSONArray();
                        // A failed copy still replies, but with an empty localIds array, which
                        // matches ChooseImageFailedCallback.
                        if (_iscopy){
                            localIds.put(m_local_file_prefix_ + out_path);
                        }

                        job.put("localIds",localIds);
                        String callback_info = job.toString();
                        Log.i(TAG, "going to invoke h5 callback:" + m_chooseimage_taskid_ + ", with:" + callback_info);
                        invockJsapiCallback(m_chooseimage_taskid_, callback_info, m_chooseimage_webview_handlerId_);
                    } catch (IllegalArgumentException e) {
                        System.out.println(e);
                        Log.e(TAG, "catch IllegalArgumentException exception");
                        ChooseImageFailedCallback();
                    } catch (IOException e) {
                        System.out.println(e);
                        Log.e(TAG, "catch file IOException exception");
                        ChooseImageFailedCallback();
                    } catch (JSONException e) {
                        System.out.println(e);
                        Log.e(TAG, "catch file JSONException exception");
                        ChooseImageFailedCallback();
                    }
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            try {
                String out_path = createImageFilePath();
                Log.i(TAG, "copy crop file:" + m_crop_file_ + ", to self path:" + out_path);
                boolean _iscopy=false;
                if (Build.VERSION.SDK_INT >= 29) {
                    Log.i(TAG, "running on android sdk >= 29");
                    // Passing true removes the crop output in Pictures, plus its MediaStore rows
                    // from API 29, once it has been copied into tmppic.
                    _iscopy=copyFile_android_R(m_crop_file_, out_path,true);
                } else {
                    _iscopy=copyFile(m_crop_file_, out_path, true);
                }
                JSONObject job = new JSONObject();
                JSONArray localIds = new JSONArray();
                if (_iscopy){
                    // The page receives the tmppic path with the local prefix. uploadMediaFile
                    // accepts exactly this form.
                    localIds.put(m_local_file_prefix_ + out_path);
                }

                job.put("localIds",localIds);
                String callback_info = job.toString();
                Log.i(TAG, "going to invoke h5 callback:" + m_chooseimage_taskid_ + ", with:" + callback_info);
                invockJsapiCallback(m_chooseimage_taskid_, callback_info, m_chooseimage_webview_handlerId_);
            } catch (IllegalArgumentException e) {
                System.out.println(e);
                Log.e(TAG, "catch IllegalArgumentException exception");
                ChooseImageFailedCallback();
            } catch (IOException e) {
                System.out.println(e);
                Log.e(TAG, "catch file IOException exception");
                ChooseImageFailedCallback();
            } catch (JSONException e) {
                System.out.println(e);
                Log.e(TAG, "catch file JSONException exception");
                ChooseImageFailedCallback();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            Log.i(TAG, "REQUEST_CAMERA_PERMISSION Callback resultcode:" + resultCode);
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            Log.i(TAG, "REQUEST_OVERLAY_PERMISSION Callback resultcode:" + resultCode);
        }
    }

    protected void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onReceiveRequestPermissionsResult: " + requestCode);
        // Only the first grant result is checked, which matches the single-permission arrays
        // requested in this class. A denial does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION_AND_JUMP_TO_PICKIMG && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImageFromCamera();
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION_AND_JUMP_TO_PICKIMG && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery();
        }

    }

    /**
     * Posts instead of running the script directly, so callers on any thread hand the reply to the
     * handler's looper, in order behind any earlier messages.
     */
    public void invockJsapiCallback (long callbackid, String param, int ownerHandlerId){
        Message msg = new Message();
        msg.what = RESP_FinderH5_Invoke;
        Bundle data = new Bundle();
        data.putLong("callbackid", callbackid);
        data.putInt("handlerid", ownerHandlerId);
        data.putString("param", param);
        msg.obj = data;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onAutoLoginComplete(long callbackid,int errcode) {
        Message msg = new Message();
        msg.what = MSG_ILINKLINK_LOIN_COMPLETE;
        Bundle data = new Bundle();
        data.putInt("errcode",errcode);
        msg.obj = data;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onThirdAppLoginComplete(long callbackid,int errcode) {
        Message msg = new Message();
        msg.what = MSG_ILINKLINK_LOIN_COMPLETE;
        Bundle data = new Bundle();
        data.putInt("errcode",errcode);
        msg.obj = data;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onLogoutComplete(long callbackid, int errcode) {
        Log.i(TAG, "onLogoutComplete:" + errcode);
        IlinkLiveImpl.getInstance().OnLogoutComplete();
    }

    @Override
    public void onFinderInitComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderInit");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onFinderLivePrepareComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderLivePrepare");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onFinderCreateLiveComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderCreateLiveComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onFinderJoinLiveComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderJoinLiveComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onFinderCloseLiveComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderCloseLiveComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onFinderSetAnchorStatusComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onFinderSetAnchorStatusComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onSendTransferRequestComplete(long callbackid, int ownerHandlerId, String json) {
        Log.i(TAG, "onSendTransferRequestComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onRtmpUrlUpdateEvent(String rtmp_url) {
        Log.v(TAG, "onRtmpUrlUpdateEvent:"+rtmp_url);
        IlinkLiveImpl.getInstance().OnLiveRtmpUrlUpdate(rtmp_url);
    }

    @Override
    public void onLiveStartEvent() {
        Log.v(TAG, "onOnLiveStartEvent");
        IlinkLiveImpl.getInstance().OnLiveStart();
    }

    @Override
    public void onLiveStopEvent() {
        Log.v(TAG, "onOnLiveStopEvent");
        IlinkLiveImpl.getInstance().OnLiveStop();
    }

    @Override
    public void onUploadMediaFileProgress(long callbackid, int ownerHandlerId, long uploadedBytes, long totalBytes) {
        Log.v(TAG, "onUploadMediaFileProgress");
    }

    @Override
    public void onUploadMediaFileComplete(long callbackid, int ownerHandlerId, String json) {
        Log.v(TAG, "onUploadMediaFileComplete");
        invockJsapiCallback(callbackid, json, ownerHandlerId);
    }

    @Override
    public void onRequestUploadLogfilesEvent(byte[] notifyContent) {
        // Only logged; nothing is done on the Java side.
        Log.i(TAG, "onRequestUploadLogfilesEvent already handle on c++");
    }

    @Override
    public void onRtmpStateNotifyEvent(int events) {
        Log.i(TAG, "onRtmpStateNotifyEvent events:" + events);
        IlinkLiveImpl.getInstance().OnRtmpStateNotifyEven(events);
    }

    @Override
    public void onVideoBitrateAdjustEvent(int bitrate) {
        Log.i(TAG, "onVideoBitrateAdjustEvent bitrate:" + bitrate);
        IlinkLiveImpl.getInstance().OnVideoBitrateAdjustEvent(bitrate);
    }

    @Override
    public void onVideoEncodeAdjustEvent(byte[] config) {
        Log.i(TAG, "onVideoEncodeAdjustEvent");
        // The config bytes are decoded with the platform default charset before being passed on.
        IlinkLiveImpl.getInstance().OnVideoEncodeAdjustEvent(new String(config));
    }

    @Override
    public void onRtmpReportDataEvent(byte[] jsondata) {
        Log.i(TAG, "onRtmpReportDataEvent");
        IlinkLiveImpl.getInstance().OnRtmpReportDataEvent(new String(jsondata));
    }

    @Override
    public void onAuthorizationExpiredEvent() {
        IlinkLiveImpl.getInstance().OnAuthorizationExpiredEvent();
    }

    @Override
    public void onJsAutoLoginComplete(long callbackid, int ownerHandlerId, String result) {
        invockJsapiCallback(callbackid, result, ownerHandlerId);
    }

    @Override
    public void onJsThirdAppLoginComplete(long callbackid, int ownerHandlerId, String result) {
        invockJsapiCallback(callbackid, result, ownerHandlerId);
    }

    @Override
    public void onJsLogoutComplete(long callbackid, int ownerHandlerId, String result) {
        invockJsapiCallback(callbackid, result, ownerHandlerId);
    }

    @Override
    public void onJsSendAppRequestComplete(long callbackid, int ownerHandlerId, String result) {
        invockJsapiCallback(callbackid, result, ownerHandlerId);
    }

    @Override
    public void onFinderGetCommentDetailComplete(long reqctx, String json) {
        IlinkLiveImpl.getInstance().OnFinderGetCommentDetailComplete(reqctx, json);
    }

    @Override
    public void onFinderUserPageComplete(long reqctx, String json) {
        IlinkLiveImpl.getInstance().OnFinderUserPageComplete(reqctx, json);
    }

    @Override
    public void onUploadLogCompleteEvent(int retCode) {
        // The result code is passed on unchanged, and no page callback is sent.
        IlinkLiveImpl.getInstance().OnUploadLogComplete(retCode);
    }
}
