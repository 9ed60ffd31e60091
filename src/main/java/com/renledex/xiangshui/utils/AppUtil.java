/*
 * Static helpers for an Android app: a main-thread check, version lookup, byte-to-hex conversion,
 * running-service and soft-keyboard handling, and measuring the top inset for a status bar or
 * screen notch. The inset path runs through getBrowsHeight, which first asks hasNotchScreen and
 * then tries vendor probes in a fixed order: Huawei, OPPO, Vivo, then the API 28 display cutout.
 * If none of them gives a height, it falls back to getStatusBarHeight. Vendor probes use
 * reflection or system-feature checks and swallow failures, so on other devices they yield false,
 * zero or a default instead of throwing. The Huawei, Vivo and OPPO probes take their class loader
 * or package manager from the application singleton, so they need that instance to exist.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renledex.xiangshui.SleepaceApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class AppUtil {
	/**
	 * A single shared generator, so repeated getRandomNumber calls draw from one sequence.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Passed to the Huawei LayoutParamsEx addHwFlags call in
	 * setFullScreenWindowLayoutInDisplayCutout.
	 */
	public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
	
	/**
	 * 在主线程中
	 * @return
	 */
	public static boolean isOnMainThread(){
		// Compares threads, so this is true only on the thread that owns the main Looper.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
	
	/**
	 * 获得版本名称
	 * @param mContext
	 * @return
	 */
	public static String getVerName(Context mContext){
		// An empty string is returned if the package lookup throws.
		String versioncode = "";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versioncode = pi.versionName;
			
		} catch (Exception e) {
		}
		return versioncode;
	}
	
	/**
	 * 获得版本号
	 * @param context
	 * @return
	 */
	public static int getVerCode(Context context){
		// -1 marks a failed lookup; only NameNotFoundException is caught.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return code;
	}
	
	/**
	 * 字节数组转为两位十六进制字符串数组
	 * @param bytes
	 * @return
	 */
	public static String[] byteArrTo16Radix(byte[] bytes) {
		// A null array yields an empty result instead of throwing.
		int len = bytes == null ? 0 : bytes.length;
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			// %02x pads to two lowercase digits and prints a negative byte as unsigned, e.g. 10
			// gives 0a and -1 gives ff.
			result[i] = String.format("%02x", bytes[i]);
		}
		return result;
	}
	
	public static int getBrowsHeight(Context context) {
		// A notched MIUI device (ro.miui.notch == 1) skips the vendor branches and gets the status
		// bar height below.
		if (hasNotchScreen(context) && getInt("ro.miui.notch", context) != 1) {
			if (hasNotchAtHuawei()) {
				int[] size = getNotchSize(context);
				// Huawei returns {width, height}. A zero height, including the {0, 0} default from
				// a failed reflection call, falls through to the status bar height.
				if (size[1] > 0) {
					return size[1];
				}
			} else if (hasNotchAtOPPO()) {
				// A fixed 80 pixels for OPPO notches, not scaled by density.
				return 80;
			} else if (hasNotchAtVivo()) {
				// 27dp converted to pixels for the current density, e.g. 81 px at density 3.0.
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27f, context.getResources().getDisplayMetrics());
			} else if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutout displayCutout = isAndroidP(context);
				if (displayCutout != null) {
					// The safe inset top is the cutout depth in pixels from the top edge.
					return displayCutout.getSafeInsetTop();
				}
			}
		}
		return getStatusBarHeight(context);
	}
	
	public static int[] getNotchSize(Context context) {
		// This default is returned when the Huawei class or method is absent.
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			// getNotchSize is invoked as a static method, so the receiver argument is ignored.
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (Throwable t) {
		}
		return ret;
	}
	
	
	/**
	 * 获取status bar高度
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the framework's status_bar_height dimension by name; the result stays 0 if the
		// identifier is not found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static boolean hasNotchScreen(Context context) {
		// Stops at the first check that reports a notch; the cutout query runs last.
		return getInt("ro.miui.notch", context) == 1 || hasNotchAtHuawei()
				|| hasNotchAtOPPO() || hasNotchAtVivo() || isAndroidP(context) != null;
	}
	
	public static DisplayCutout isAndroidP(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			View decorView = new View(context);
			WindowInsets windowInsets = decorView.getRootWindowInsets();
			// Null insets make the method return null, which both callers treat as having no
			// cutout.
			if (windowInsets != null) {
				DisplayCutout displayCutout = windowInsets.getDisplayCutout();
				return displayCutout;
			}
		}
		return null;
	}
	
    public static int getInt(String key, Context context) {
        int result = 0;
        // Only Xiaomi-branded devices query the property; all others get 0.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = {String.class, int.class};
                // Looks up the two-argument getInt(String, int) through reflection.
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {new String(key), new Integer(0)};
                // A static invocation with 0 as the property default; any reflection failure is
                // printed and leaves the result at 0.
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 检测是否有刘海
     *
     * @return true → 有
     */
    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = SleepaceApplication.getInstance().getApplicationContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any Throwable, including a missing class on non-Huawei devices, leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable t) {
        }
        return ret;
    }
    
    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader cl = SleepaceApplication.getInstance().getApplicationContext().getClassLoader();
            Class c = cl.loadClass("android.util.FtFeature");
            Method get = c.getMethod("isFeatureSupport", int.class);
            // Queries the Vivo feature check with VIVO_NOTCH; any failure leaves ret false.
            ret = (boolean) get.invoke(c, VIVO_NOTCH);
        } catch (Throwable t) {
        }
        return ret;
    }
    
    /**
     * vivo
     */
    public static final int VIVO_FILLET = 0x00000008;
    
    /**
     * vivo
     */
    public static final int VIVO_NOTCH = 0x00000020;
    
    /**
     * 检测是否有刘海
     *
     * @return true → 有
     */
    public static boolean hasNotchAtOPPO() {
        // Asks the package manager for an OPPO system feature, with no reflection needed.
        return SleepaceApplication.getInstance().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
	
    //hardware
    private final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	public static boolean isXiaomi() {
        // This case-insensitive brand match decides whether getInt reads the property at all.
        return Build.BRAND.equalsIgnoreCase("xiaomi");
    }
	
	  /**
     * Adds the Huawei notch support flag to the window's layout params.
     *
     * @param window the specified Window.
     */
	public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // Wraps the window's current LayoutParams so that the Huawei flag is added through
            // that object. On builds without the class this throws, and the exception is ignored.
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, AppUtil.FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
            // ignore
        }
    }
	 /**
     *   判断服务是否在运行
     *
     * **/
    public static boolean isServiceRunning(Context mContext, String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 500 running services.
        ArrayList<ActivityManager.RunningServiceInfo> seviceList = (ArrayList) activityManager.getRunningServices(500);
        int listSize = (seviceList == null) ? 0 : seviceList.size();
        // The loop does not stop at the first match; the result is true if any entry's class name
        // equals className exactly.
        for (int i = 0; i < listSize; i++) {
            if (seviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
    
    /**随机数, 包含min和max
     * @param min
     * @param max
     * @return
     */
    public static int getRandomNumber(int min, int max) {
    	// The bound is max - min + 1, so min=3 and max=5 gives nextInt(3), which is 0..2 shifted
    	// to 3..5. max must be at least min, otherwise nextInt rejects the bound.
    	return RANDOM.nextInt((max - min) + 1) + min;
    }
    
    /**
	   * 判断键盘要不要隐藏，若触摸点不在EditText上，就使键盘消失
	   */
	  public static void hideKeyboard(MotionEvent event, View view, Activity activity) {
	    try {
	      // Acts only when the view is an EditText; any exception is printed and swallowed.
	      if (view != null && view instanceof EditText) {
	        int[] location = { 0, 0 };
	        // The view's window coordinates and size give the rectangle that the touch is compared
	        // against.
	        view.getLocationInWindow(location);
	        int left = location[0], top = location[1], right = left + view.getWidth(), bottom = top + view.getHeight();
	        // 判断是否在EditText区域上
	        if (event.getRawX() < left || event.getRawX() > right || event.getY() < top
	            || event.getRawY() > bottom) {
	          // A touch outside that rectangle hides the keyboard for this view's window.
	          IBinder token = view.getWindowToken();
	          InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	          imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	      }
	    } catch (Exception e) {
			e.printStackTrace();
		}

	  }
	  
	  /**
	   * 隐藏输入法
	   */
	  public static void hideKeyboard(EditText editText, Context context) {
	    // Uses the EditText's window token. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
	    // with SHOW_FORCED.
	    IBinder token = editText.getWindowToken();
	    InputMethodManager imm = (InputMethodManager) context
	        .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	  }

}
