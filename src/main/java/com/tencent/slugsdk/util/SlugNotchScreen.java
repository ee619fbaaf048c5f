/*
 * Decides whether the device screen has a notch and estimates the notch height in pixels, using
 * probes specific to each manufacturer. isNotchScreen ORs five private probes: a system property
 * read, two reflective calls into vendor classes, a PackageManager feature query and a match on
 * the model string. getNotchHeight instead picks one branch by Build.MANUFACTURER and returns a
 * dimen resource, a reflective size array entry, a fixed value or a density-based value, falling
 * back to 90. Each probe catches its own exceptions, logs them through SlugLog and yields false or
 * the fallback.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * The type Slug notch screen.
 */
public class SlugNotchScreen {
	private static final String TAG = "SlugNotchScreen";

	/**
	 * The constant MANUFACTURER_XIAOMI.
	 */
	public static final String MANUFACTURER_XIAOMI = "Xiaomi";
	private static final String RO_MIUI_NOTCH = "ro.miui.notch";
	private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
	private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
	private static final int VIVO_NOTCH = 0x00000020;
	private static final String VIVO_FTFEATURE = "android.util.FtFeature";
	private static final String MANUFACTURER_HUAWEI = "huawei";
	private static final String MANUFACTURER_OPPO = "oppo";
	private static final String MANUFACTURER_VIVO = "vivo";
	private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
	private static final String METHOD_GETINT = "getInt";
	private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
	private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
	private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";

	/**
	 * 是否是 刘海屏.
	 *
	 * @param mContext the m context
	 * @return the boolean
	 */
	public static boolean isNotchScreen(Context mContext) {
		// Checks run in this order and stop at the first true; the Huawei, Oppo and Vivo probes do
		// not test Build.MANUFACTURER, so they run on any device, and any failure they hit is
		// logged and counts as false.
		return hasNotchAtXiaomi(mContext) || hasNotchAtHuawei(mContext) || hasNotchAtOppo(mContext)
			|| hasNotchAtVivo(mContext) || hasNotchAtOnePlus(mContext);
	}

	////////////////////////////////////////////////////////////
	// ///for Xiaomi///
	/////////////////////////////////////////////////////////////
	/**
	 * 小米手机刘海.
	 *
	 * @param context the context
	 * @return the boolean
	 */
	private static boolean hasNotchAtXiaomi(Context context) {
		int result = 0;
		try {
			// Only a case-insensitive manufacturer match reads the property; otherwise result
			// stays 0 and the method returns false.
			if (MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) { // 小米
				ClassLoader cl = context.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class systemPropertiesClass = cl.loadClass(SYSTEM_PROPERTIES);
				Method getLongMethod = systemPropertiesClass.getMethod(METHOD_GETINT, String.class, int.class);
				// Reads the property through the hidden SystemProperties class by reflection, with
				// 0 as the default when it is unset; only the value 1 counts as a notch.
				result = (int)getLongMethod.invoke(systemPropertiesClass, RO_MIUI_NOTCH, 0);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		boolean ret = false;
		ret = 1 == result;
		return ret;
	}

	////////////////////////////////////////////////////////////
	// ///huawei///
	/////////////////////////////////////////////////////////////
	/**
	 * 华为 刘海判断.
	 *
	 * @param context the context
	 * @return the boolean
	 */
	private static boolean hasNotchAtHuawei(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class hwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
			Method get = hwNotchSizeUtil.getMethod(METHOD_HASNOTCHINSCREEN);
			// The method is static, so the Class object passed as the receiver is ignored by
			// invoke.
			ret = (boolean)get.invoke(hwNotchSizeUtil);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return ret;
	}

	////////////////////////////////////////////////////////////
	// ///OPPO///
	/////////////////////////////////////////////////////////////
	/**
	 * Oppo 刘海判断
	 *
	 * @param context the context
	 * @return the boolean
	 */
	private static boolean hasNotchAtOppo(Context context) {
		try {
			
			// Plain feature query through PackageManager, which returns false when the feature is
			// not declared, so no manufacturer check is needed.
			return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return false;
	}


	////////////////////////////////////////////////////////////
	// ///VIVO///
	/////////////////////////////////////////////////////////////
	/**
	 * vivo 刘海判断
	 *
	 * @param context the context
	 * @return the boolean
	 */
	private static boolean hasNotchAtVivo(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class ftFeature = cl.loadClass(VIVO_FTFEATURE);
			Method get = ftFeature.getMethod(METHOD_ISFEATURESUPPORT, int.class);
			// Same reflective pattern as hasNotchAtHuawei, with VIVO_NOTCH passed as the int
			// argument of isFeatureSupport.
			ret = (boolean)get.invoke(ftFeature, VIVO_NOTCH);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return ret;
	}

	private static boolean hasNotchAtOnePlus(Context context){
		boolean ret = false;

		try {
			SlugLog.i(TAG, "start hasNotchAtOnePlus");
			String model = SlugDevice.getModel();
			//OnePlus
			if(model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")){
				ret = true;
			}

		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}


		return ret;
	}

	public static int getNotchHeight(Context context) {
		// Fallback in pixels, returned when no branch below returns its own value: the Xiaomi
		// branch with a missing resource, a failed Huawei call, or an unmatched manufacturer and
		// model.
		int ret = 90;
		try {
			if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
				// getIdentifier returns 0 when the framework dimen does not exist, which the check
				// below treats as missing and falls through to the fallback 90.
				int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
				if (resourceId > 0) {
					ret = context.getResources().getDimensionPixelSize(resourceId);
					return ret;
				}

			} else if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
				try {
					ClassLoader cl = context.getClassLoader();
					@SuppressWarnings("rawtypes")
					Class HwNotchSizeUtil = cl.loadClass(HW_NOTCHSIZEUTIL);
					Method get = HwNotchSizeUtil.getMethod(METHOD_GETNOTCHSIZE);
					// The second entry of the returned array is taken as the height; an array of
					// one entry or a non-positive height keeps the fallback 90.
					int[] temp = (int[]) get.invoke(HwNotchSizeUtil);
					if(temp.length > 1 && temp[1] > 0){
						ret = temp[1];
						return ret;
					}
				} catch (Exception e) {
					SlugLog.e(TAG, e);
				}

			} else if(MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)){
				ret = 80;
				return ret;
			}else if(MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)){
				// 27 dp converted to pixels, rounded by adding 0.5 before truncation: density 3.0
				// gives 81.5, so 81.
				ret = (int)(context.getResources().getDisplayMetrics().density * 27 + 0.5f);
				return ret;
			}
			//===== oneplus =====//
			else  if(hasNotchAtOnePlus(context)){
				// status bar height; 0 when the resource is missing
				int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
				// This branch is reached only when Build.MANUFACTURER matched none of the names
				// above; there the status bar height stands in for the notch height.
				if (resourceId > 0) {
					ret = context.getResources().getDimensionPixelSize(resourceId);
					return ret;
				}
				return 0;
			}

		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
		return ret;
	}
}
