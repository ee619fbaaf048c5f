/*
 * Sends diagnostic messages as a single form-encoded HTTP POST, either on the caller's thread or
 * on a newly started thread. Every public entry point first checks the enableReport flag from
 * SlugConfig, and the shorter overloads delegate with null error and uri. The three-argument
 * report does the work: it drops empty messages, appends game id and SDK version, percent-encodes
 * the parts, joins them with device details from SlugDevice into one pipe-separated data field and
 * logs the response code. All failures are logged and swallowed.
 */
package com.tencent.slugsdk.util;

import com.tencent.slugsdk.config.SlugConfig;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SlugReport {
	private static final String TAG = "SlugReport";
	
	private static String reportUrl = "https://report.example/sdk/report";

	private static boolean getEnableReport() {
		try {
			// Any exception while reading the config turns reporting off.
			return SlugConfig.getInstance().isEnableReport();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return false;
	}
	
	public static void report(final String message) {
		try {
			if (!getEnableReport()) {
				SlugLog.i(TAG, "enableReport is false");
				return;
			}
			// The delegate checks the flag again before sending.
			report(message, null, null);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	public static void reportInNewThread(final String message) {
		try {
			if (!getEnableReport()) {
				SlugLog.i(TAG, "enableReport is false");
				return;
			}
			reportInNewThread(message, null, null);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	public static void reportInNewThread(final String message, final String error, final String uri) {
		try {
			if (!getEnableReport()) {
				SlugLog.i(TAG, "enableReport is false");
				return;
			}
			
			// Each call starts a new thread so the blocking HTTP request in report does not run on
			// the caller's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
				
					report(message, error, uri);
				}
			}).start();
			
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	public static void report(String message, String error, String uri) {
		OutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		
		try {
			if (!getEnableReport()) {
				SlugLog.i(TAG, "enableReport is false");
				return;
			}
			if (SlugUtil.strIsEmpty(message)) {
				SlugLog.i(TAG, "message is empty");
				return;
			}
			
			// A null error becomes empty so it still fills its slot in the pipe-separated data
			// field.
			error = (null == error ? "" : error);

			String deviceBrand = SlugDevice.getDeviceBrand();
			String deviceModel = SlugDevice.getDeviceModel();
			String systemVersion = SlugDevice.getSystemVersion();
			
			message = message + ";game:" + SlugConfig.getInstance().getGameId() + ";sdkVertion" + SlugConfig.getInstance().getSdkVersion();
			
			if(null != uri){
				//enconde content of param
				int index = uri.indexOf("?");
				if(index > -1){
					// Only the part from '?' onward is encoded so its '&' and '=' do not split the
					// form body: 'a/b?x=1&y=2' becomes 'a/b' followed by '%3Fx%3D1%26y%3D2'.
					uri = uri.substring(0, index) + URLEncoder.encode(uri.substring(index), "UTF-8");
				}
			}else{
				uri = "";
			}
			
			error = URLEncoder.encode(error, "UTF-8");
			message = URLEncoder.encode(message, "UTF-8");
			
			// Five '|'-separated slots: uri, error, message, brand and model joined by a space,
			// system version; the device values are not encoded.
			String param = "business=sdk&data=" + uri + "|" + error + "|" + message + "|" + deviceBrand + " " + deviceModel + "|" + systemVersion;
			
			URL url = new URL(reportUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Only the connect time is limited here; no read timeout is set.
			con.setConnectTimeout(2000);
			con.setUseCaches(false); //取消缓存  
			con.setRequestProperty("connection", "keep-alive");
			con.setRequestProperty("encoding", "UTF-8");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.connect();
			outputStream = con.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			bufferedWriter = new BufferedWriter(outputStreamWriter);
			bufferedWriter.write(param);
			bufferedWriter.flush();
			// getResponseCode waits for the server reply, which completes the request; the logged
			// message is the encoded form.
			SlugLog.i(TAG, "report result, code:" + con.getResponseCode() + "; message:" + message);
		} catch (Exception e) {
			SlugLog.e(TAG, "report error " + e.getMessage() + "; message:" + message);
		} finally {
			// Writers are closed outermost first, each in its own try so one failing close does
			// not skip the others.
			if (null != bufferedWriter) {
				try {
					bufferedWriter.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
			if (null != outputStreamWriter) {
				try {
					outputStreamWriter.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}
			}
		}
	}
}
