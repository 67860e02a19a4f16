/*
 * Static helpers used across the app: network-type detection, dp/px conversion, resource lookups
 * with fallbacks, text measurement, string and number checks, UTF-8 lead-byte tests, soft-keyboard
 * control and package info. Overloads without a Context use MyApplication.getInstance() in its
 * place, so that instance must exist before they are called. The one piece of shared state is
 * networkType, which getNetworkType recomputes and writes on every call and isNetworkConnected
 * reads back through it.
 */
package com.ixvenex.distributor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.android.walle.WalleChannelReader;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.constant.Constants;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Codes returned by getNetworkType; isNetworkConnected treats NETWORK_PROXY the same as
	 * NETWORK_NONE.
	 */
	public static final int NETWORK_NONE = 0; // 没网络
	public static final int NETWORK_WIFI = 1; // wifi
	public static final int NETWORK_PROXY = 2;// 手机wap代理
	public static final int NETWORK_MOBILE = 3; // 手机网络

	private static final String WIFI_TYPE_NAME = "WIFI";
	/**
	 * Written and read only inside getNetworkType, which recomputes it on every call, so it never
	 * serves an older answer.
	 */
	private static volatile int networkType = NETWORK_NONE;

	/**
	 * True only for wifi or plain mobile; no network, or a mobile connection with a system default
	 * proxy host, gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		int type = getNetworkType(context);
		if (type == NETWORK_NONE || type == NETWORK_PROXY) {
			return false;
		} else {
			return true;
		}
	}


	public static boolean isNetworkConnected() {
		Context context = MyApplication.getInstance();
		return isNetworkConnected(context);
	}

	/**
	 * Queries the active network on each call: absent or unavailable gives NETWORK_NONE, a type
	 * name of exactly "WIFI" gives NETWORK_WIFI, otherwise a set default proxy host gives
	 * NETWORK_PROXY and anything else NETWORK_MOBILE. Synchronized on the class so concurrent
	 * callers do not interleave their writes to networkType.
	 */
	public synchronized static int getNetworkType(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (WIFI_TYPE_NAME.equals(info.getTypeName()))
				networkType = NETWORK_WIFI;
			else if (android.net.Proxy.getDefaultHost() != null)
				networkType = NETWORK_PROXY;
			else
				networkType = NETWORK_MOBILE;
		} else
			networkType = NETWORK_NONE;
		return networkType;
	}

	/**
	 * 转换dp到px
	 */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative input: 10dp at density
		// 2.75 gives 27.5 + 0.5 = 28px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

    /**
     * Same rounding as above, using the application's resources.
     */
    public static int dp2px(float dp) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

	/**
	 * 转换px到dp
	 */
	public static int px2dp(Context context, float px) {
		// Divides by density and rounds the same way: 28px at density 2.75 gives 10.18 + 0.5,
		// truncated to 10dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}


	/**
	 * Each resource getter below treats an id of 0 or less as absent and returns a fallback
	 * without querying: an empty string, 0, Color.WHITE or null.
	 */
	public static String getString(Context context, int resId) {
		return resId > 0 ? context.getResources().getString(resId) : "";
	}

	public static int getDimensionPixelSize(Context context, int resId) {
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getColor(Context context, int resId) {
		return resId > 0 ? context.getResources().getColor(resId) : Color.WHITE;
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		return resId > 0 ? context.getResources().getColorStateList(resId) : null;
	}

	/**
	 * Resolves the same way as getString, so it returns a plain String rather than styled text.
	 */
	public static String getText(Context context, int resId) {
		return resId > 0 ? context.getResources().getString(resId) : "";
	}
	public static Drawable getDrawable(Context context,int resId){
		return resId > 0 ? context.getResources().getDrawable(resId) : null;
	}


	/**
	 * Context-free versions of the getters above, resolved through the application instance.
	 */
	public static String getString(int resId) {
		return resId > 0 ? MyApplication.getInstance().getResources().getString(resId) : "";
	}

	public static int getDimensionPixelSize(int resId) {
		return resId > 0 ? MyApplication.getInstance().getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getColor(int resId) {
		return resId > 0 ? MyApplication.getInstance().getResources().getColor(resId) : Color.WHITE;
	}

	public static ColorStateList getColorStateList(int resId) {
		return resId > 0 ? MyApplication.getInstance().getResources().getColorStateList(resId) : null;
	}

	public static String getText(int resId) {
		return resId > 0 ? MyApplication.getInstance().getResources().getString(resId) : "";
	}
	public static Drawable getDrawable(int resId){
		return resId > 0 ? MyApplication.getInstance().getResources().getDrawable(resId) : null;
	}

	public static int getScreenWidth()
	{
		return MyApplication.getInstance().getScreenWidth();
	}

	public static int getScreenHeight()
	{
		return MyApplication.getInstance().getScreenHeight();
	}

	public static int getStatusBarHeight()
	{

		return MyApplication.getInstance().getStatusBarHeight();

	}


	/**
	 * Null or empty input gives false; otherwise every char must pass Character.isDigit, which
	 * also accepts non-ASCII Unicode digits such as full-width ones.
	 */
	public static boolean isAllDigits(String str)
	{
		if (!TextUtils.isEmpty(str))
		{
			// Scans from the last char toward the first and stops at the first non-digit.
			for (int i = str.length(); --i >= 0; )
			{
				int chr = str.charAt(i);
				if (!Character.isDigit(chr))
				{
					return false;
				}
			}
			return true;
		} else
		{
			return false;
		}
	}



	/**
	 * fontResId is a dimension resource resolved to pixels and used as the text size; empty text
	 * measures 0, while non-empty text that measures 0 is raised to 1.
	 */
	public static float measureTextWidth(String textString, int fontResId) {
		float textWidth = 0;
		if (!TextUtils.isEmpty(textString)) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			float fontSize = getDimensionPixelSize(fontResId);
			paint.setTextSize(fontSize);
			textWidth = paint.measureText(textString);
			if (textWidth == 0)
				textWidth = 1;
		}
		return textWidth;
	}

	/**
	 * Width in pixels of one CJK character at that size, with the same minimum of 1.
	 */
	public static float measureCharWidth(int fontResId) {
		float textWidth;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		float fontSize = getDimensionPixelSize(fontResId);
		paint.setTextSize(fontSize);
		textWidth = paint.measureText("数");
		if (textWidth == 0)
			textWidth = 1;
		return textWidth;
	}

	/**
	 * Integer.toHexString drops leading zeros, so only an 8-digit result has its alpha pair
	 * removed: 0xFF112233 gives "ff112233", then "112233", while 0x00112233 already comes back as
	 * "112233" and 0x000000AB as "ab".
	 */
	public static String colorToHex(int color)
	{
		String hexColor = Integer.toHexString(color);
		if (!TextUtils.isEmpty(hexColor) && hexColor.length() == 8)
		{
			hexColor = hexColor.substring(2);
		}
		return hexColor;
	}

	/**
	 * Expects hex digits without the leading #, which is added here, so "FF0000" gives opaque red;
	 * null, empty or unparsable text returns defaultColor.
	 */
	public static int parseColor(String color, int defaultColor)
	{
		if (!TextUtils.isEmpty(color))
		{
			try
			{
				return Color.parseColor("#" + color);
			} catch (IllegalArgumentException e)
			{

			}
		}
		return defaultColor;
	}

	public static String removeWhitespace(String originalStr)
	{
		// Null input gives an empty string; otherwise every whitespace run is replaced with
		// nothing.
		if (originalStr != null)
		{
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(originalStr);
			return m.replaceAll("");
		}
		return "";
	}




	/**
	 * Dispatches one DEL key-down marked as coming from the soft keyboard and keeping touch mode;
	 * no key-up follows it.
	 */
	public static void sendBackspace(EditText editText)
	{
		KeyEvent downEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(downEvent);
	}

	public static boolean isPhoneNumber(String phone)
	{
		// Accepts exactly 11 digits, the first 1 and the second 3, 5, 8 or 7; matches needs the
		// whole string to fit, so spaces or a country-code prefix fail, and null or empty gives
		// false.
		return !TextUtils.isEmpty(phone) && phone.matches("[1][3587]\\d{9}");
	}

	/**
	 * 判断String是否以四字节的字符开头
	 */
	public static boolean startsWithFourByteChar(String str){
		boolean result=false;
		try {
			byte[] bytes = str.getBytes("utf-8");
			// The first 0 in the lead byte's eight-bit binary string sits after its leading 1 bits.
			// For 0xF0 ("11110000") the index is 4, so lineNum is 3, a four-byte lead; an ASCII byte
			// starts with 0. The string must be non-empty.
			int v = bytes[0] & 0xFF;
			String binaryStr = Integer.toBinaryString(v | 0x100).substring(1);
			int lineOneIndex=binaryStr.indexOf("0");
			// Index 1 means the byte starts with "10", a continuation byte rather than a lead, so
			// the answer is false.
			if(lineOneIndex==1){
				result=false;
			}else {
				int lineNum=lineOneIndex-1;
				if(lineNum==3){
					result=true;
				}else{
					result=false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断String是否以多字节的字符开头
	 */
	public static boolean startsWithMultiByteChar(String str){
		// Uses the same lead-byte test as startsWithFourByteChar but also accepts lineNum 2, so
		// three- and four-byte leads count while two-byte leads do not: 0xE4 ("11100100") has its
		// first 0 at index 3, lineNum 2, true; 0xC3 ("11000011") gives lineNum 1, false. The
		// string must be non-empty.
		boolean result=false;
		try {
			byte[] bytes = str.getBytes("utf-8");
			int v = bytes[0] & 0xFF;
			// OR with 0x100 forces nine binary digits, so substring(1) keeps all eight bits with
			// their leading zeros.
			String binaryStr = Integer.toBinaryString(v | 0x100).substring(1);
			int lineOneIndex=binaryStr.indexOf("0");
			if(lineOneIndex==1){
				result=false;
			}else {
				int lineNum=lineOneIndex-1;
				if(lineNum==3||lineNum==2){
					result=true;
				}else{
					result=false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Focus is requested before the input method is asked to show, forced, for this view;
	 * focusAndShowKeyboard does exactly the same.
	 */
	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}


	/**
	 * 获取焦点同时打开键盘
	 */
	public static void focusAndShowKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Uses an absolute tolerance not scaled to the values' size: true when a and b differ by
	 * strictly less than 0.000001, so 0.1 + 0.2 counts as equal to 0.3.
	 */
	public static boolean isDoubleEqual(double a,double b){
		if (a - b > -0.000001 && a - b < 0.000001)
		{
			return true;
		}
		return false;
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public static void hideKeyboard(Activity act) {
		InputMethodManager inputMgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide from, so nothing happens;
		// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED, as showKeyboard shows it, on
		// screen.
		if (act.getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideKeyboard(Context context, View focusView) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passes flag 0 instead of HIDE_NOT_ALWAYS, and needs a non-null focusView for its window
		// token.
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
	}

	/**
	 * 检测app 是否在后台
	 */
	public static boolean isAppInBackground(Context context) {
		// Looks only at the top running task: true when none is returned or it holds at most one
		// activity, so a foreground app showing a single activity also counts as background.
		ActivityManager serviceManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTask = serviceManager.getRunningTasks(1);
		return null == runningTask || runningTask.size() <= 0 || runningTask.get(0).numActivities <= 1;
	}

    /**
     * 获取APK的渠道
     */
    public static String getChannel() {
        // Reads the channel that Walle stored in the installed APK; a null or empty result falls
        // back to Constants.CHANNEL.
        String channel = WalleChannelReader.getChannel(MyApplication.getInstance());
        return TextUtils.isEmpty(channel) ? Constants.CHANNEL : channel;
    }

	public static String getVersionName() {
		PackageManager manager;
		String versionName = "";
		try {
			// If the package lookup fails, the exception is logged and the empty string is
			// returned.
			manager = MyApplication.getInstance().getPackageManager();
			PackageInfo info = manager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取版本号
	 * @return 版本号
	 */
	public static int getGuidePageVersionCode() {
		int code = 0;
		try {
			ApplicationInfo appInfo = MyApplication.getInstance()
					.getPackageManager()
					.getApplicationInfo(MyApplication.getInstance()
							.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the manifest meta-data key key_guidepage_versioncode and parses its string
			// form; an absent key gives 0, and any exception, such as no meta-data at all or a
			// non-numeric value, is logged and also gives 0.
			Object vCode = appInfo.metaData.get("key_guidepage_versioncode");
			if (vCode != null) {
				code = Integer.parseInt(String.valueOf(vCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public static boolean isInteger(String _str){
		boolean isInt=false;
		try {
			// Succeeds only for a base-10 value in int range, so "3000000000" and "1.0" both give
			// false.
			Integer.parseInt(_str);
			isInt=true;
		}catch (NumberFormatException e){
			isInt=false;
		}
		return isInt;
	}

	public static boolean isDecimal(String _str){
		boolean isFloat=false;
		boolean contains = false;
		try {
			// Both must hold: the text parses as a double and contains a dot, so "1.5" and "2."
			// give true but "1e5" and "7" give false.
			Double aFloat = Double.parseDouble(_str);
			if(_str.contains(".")) {
				contains = true;
			}
			isFloat=contains;
		}catch (NumberFormatException e){
			isFloat=false;
		}
		return isFloat;
	}

	public static boolean isNumber(String _str){
		// Whole numbers pass the first test and dotted decimals the second; "1e5" passes neither.
		return isInteger(_str) || isDecimal(_str);
	}

	/**
	 * Lays the text out at the given width with a spacing multiplier of 1, 1 pixel of extra
	 * spacing per line and no font padding, and returns the total height; null or empty text gives
	 * 0.
	 */
	public static int getTextHeight(CharSequence text,int width, float textSize){
		int textHeight = 0;
		if(!TextUtils.isEmpty(text)) {
			TextPaint paint = new TextPaint();
			paint.setTextSize(textSize);
			DynamicLayout layout = new DynamicLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
			textHeight = layout.getHeight();
		}
		return textHeight;
	}

	/**
	 * Same as above, except that multi is passed as the extra spacing added per line, while the
	 * multiplier stays 1.
	 */
	public static int getTextHeight(CharSequence text,int width, float textSize,float multi){
		int textHeight = 0;
		if(!TextUtils.isEmpty(text)) {
			TextPaint paint = new TextPaint();
			paint.setTextSize(textSize);
			DynamicLayout layout = new DynamicLayout(text,paint,width, Layout.Alignment.ALIGN_CENTER,
					1f, multi,false);
			textHeight = layout.getHeight();
		}
		return textHeight;
	}

	public static <T> boolean isNotEmpty(List<T> data) {
		return !isEmpty(data);
	}

	/**
	 * Null counts as empty.
	 */
	public static <T> boolean isEmpty(List<T> data) {
		return data == null || data.size() == 0;
	}

}
