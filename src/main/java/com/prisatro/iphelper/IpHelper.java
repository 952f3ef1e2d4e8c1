/*
 * Static helpers that report device, locale, carrier, network and display facts, mostly by filling
 * a byte array supplied by the caller. String results go through getCStr, which writes a UTF-8
 * copy ending in a zero byte and cuts it to fit the buffer; getString reads such a buffer back.
 * Methods that query system services or resources use the context stored by updateContext, so it
 * must be called first, and removeFromPreviousContext clears it again. getDevID tries three
 * identifier sources in turn and uses the buffer's first byte to tell whether the previous source
 * wrote anything.
 */
package com.prisatro.iphelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisatro.util.Log;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class IpHelper {
	private static String logTag = "IPHELPER";
	
	/**
	 * Shared by every method that uses a system service or resources. It is null before
	 * updateContext and after removeFromPreviousContext; then methods without a try block throw
	 * NullPointerException, and the others log or print the error and return defaults.
	 */
	private static Context s_appContext;
	
    public static void updateContext(Context context) {
        Log.e(logTag, "updateContext " + context);
        s_appContext = context;
    }
    
    private final static boolean TANGO_ALLOW_LINKING = false;

	/**
	 * Returns the first bytes.length/4 IPv4 addresses that are not loopback addresses.
	 * @return returns the number of IPv4 addresses added to the byte array.
	 */
	public static int getLocalIpv4Address(byte[] bytes) {
		// Counts the addresses written so far; address n occupies bytes[4n] to bytes[4n+3].
		int IPv4Index = 0;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAdress = enumIpAddr.nextElement();
					if (inetAdress.isLoopbackAddress()) {
						continue;
					}
					// filter only IPv4
					if(inetAdress.getAddress().length != 4)
					{
						continue;
					}
					
					bytes[IPv4Index * 4 + 0] =inetAdress.getAddress()[0];
					bytes[IPv4Index * 4 + 1] =inetAdress.getAddress()[1];
					bytes[IPv4Index * 4 + 2] =inetAdress.getAddress()[2];
					bytes[IPv4Index * 4 + 3] =inetAdress.getAddress()[3];
					
					++IPv4Index;
					
					// stop when the next address would not fit
					if((IPv4Index + 1) * 4 > bytes.length){
						// Example: with a 12-byte buffer, after the second address (2+1)*4 = 12 is
						// not greater than 12, so scanning continues. After the third, 16 > 12 and
						// 3 is returned.
						return IPv4Index;
					}
				}
			}
		} catch (SocketException ex) {
			// A failure while listing interfaces still returns the count of addresses already
			// written.
			Log.e(logTag, ex.toString());
		}
		return IPv4Index;
	}

    /**
     * Reads densityDpi from the default display's metrics; any exception, including a missing
     * context, gives 0.
     */
    public static int getDpi() {
    	try{
    		DisplayMetrics metrics = new DisplayMetrics();  
	        WindowManager wm = (WindowManager) s_appContext.getSystemService(Context.WINDOW_SERVICE);  
	        wm.getDefaultDisplay().getMetrics(metrics);
	        return metrics.densityDpi;
    	}
    	catch(Exception e){
    		Log.e(logTag, e.toString());
    	}
    	return 0;
    }
	
    /**
     * Width in pixels from the application resources' display metrics, or 0 if anything throws;
     * getScreenHeight below works the same way for height.
     */
    public static int getScreenWidth() {
		try {
			return s_appContext.getApplicationContext().getResources()
					.getDisplayMetrics().widthPixels;
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
		return 0;
	}

    public static int getScreenHeight() {
		try {
			return s_appContext.getApplicationContext().getResources()
					.getDisplayMetrics().heightPixels;
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
		return 0;
	}
    
    public static void getDevName(byte[] bytes)
    {
	        // Model and product are joined by an underscore, and the result is truncated to fit
	        // the buffer.
	        String strNewName = Build.MODEL + "_" + Build.PRODUCT;
	        try{
	        	getCStr(bytes,strNewName);
	        }catch (Exception e) {
				e.printStackTrace();
			}
    }
    
    public static void getOsVersion(byte[] bytes) {
    	String osVer = Build.VERSION.RELEASE;
    	try{
    		getCStr(bytes,osVer);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static int getSdkInt(){
    	return Build.VERSION.SDK_INT;
    }
    
    public static boolean needPersistentConnection(){
    	// True only on API level 7 or lower.
    	return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1; //API 7 is Android 2.1
    }

    public static void getLocale(byte[] bytes){    
		try{
			// Language and country are joined by an underscore, so a locale with no country gives
			// something like "en_".
			getCStr(bytes,Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry() );
		}catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Copies at most bytes.length-1 bytes and then writes 0 at the index where copying stopped, so
     * the text ends with a zero inside the buffer. Bytes after that zero are left untouched.
     * Example: "abcdef" into a 4-byte buffer gives 'a','b','c',0. Because the cut is by byte, a
     * multi-byte character can be split.
     */
    private static void getCStr(byte[] bytes, String strToConvert) throws Exception{
    	try{
    		byte[] tmpbytes = strToConvert.getBytes("UTF-8");
    		// Copy the tmpbytes array to the original bytes(arrgh...java)
    		int i=0;
			for(i=0;i<tmpbytes.length && i<bytes.length-1;++i)
			{
				bytes[i]=tmpbytes[i];
			}
			// null terminate
			bytes[i]=0;
		}catch (Exception e) {
			throw e;
		} 
    }
    
    /**
     * Counts bytes up to the first zero or the end of the array and decodes only that prefix as
     * UTF-8, so it reverses getCStr.
     */
    private static String getString(byte[] bytes) throws Exception{
    	int size = 0;
    	while((size<bytes.length)&&(bytes[size]!='\0')){
    		++size;
    	}
		return new String(bytes,0,size,"UTF-8");
    }

    public static String getDevIDBase64(){        	        			    	
    	// Stays null if any step throws, and null is then returned.
    	String strRes = null;
    	try{
    		// A fresh array is all zeros, which is what getDevID's first-byte check relies on.
    		byte[] bytes = new byte[256];
			getDevID(bytes);
			// The text read back is re-encoded with the platform default charset and then
			// Base64-encoded without line breaks.
			strRes  = Base64.encodeToString( getString(bytes).getBytes(),Base64.NO_WRAP);
    	}catch (Exception e) {
    		Log.e(logTag, "Error performing getString: ", e);
		} 
    	return strRes;
    }
    
    public static void getDevID(byte[] bytes) {  
    	Log.v(logTag,"getDevID");
    	// first try the telephony device id
    	int SDKVer = Build.VERSION.SDK_INT;
    	getAndroidDeviceID(bytes);
    	// getAndroidDeviceID leaves the buffer unchanged when it finds no usable ID, so a zero
    	// first byte means it wrote nothing. This only works if the caller's buffer starts with a
    	// zero first byte.
    	if(bytes[0] == 0)
		{
			if(SDKVer >= Build.VERSION_CODES.GINGERBREAD)
			{
				// Android 2.3 and up, get serial number
				Class c;
				try {
					// Build.SERIAL is read by reflection. The argument to get is ignored because
					// the field is static. A missing field, a null or empty value, or a copy
					// failure all fall through to the Android ID.
					c = Class.forName("android.os.Build");
					Field serial = c.getField("SERIAL");
					String strSerialId = (String)serial.get(serial);
		            if (strSerialId != null && strSerialId.length() > 0) {
		            	try{
		            		getCStr(bytes,strSerialId);
		            		return;
		            	}catch (Exception e) {
		            		Log.e(logTag, "Error performing getCStr: ", e);
						} 
		            }
				} catch (Exception e) {
					Log.e(logTag, "Unable to get build serial information");
				}
			}
			//If all else fails, fall back to the Android Id
			getAndroidID(bytes);
		}
	}    
	
	/**
	 * Writes the MAC address of the current Wifi connection. With no Wifi service, no connection
	 * info, or an empty address, nothing is written.
	 */
	public static void getMACAddr(byte[] bytes) {
		Log.v(logTag,"getMACAddr");
		WifiManager wifiManager = (WifiManager) s_appContext
				.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String macAdress = "";
				try {
					macAdress = wifiInfo.getMacAddress();
				} catch (NullPointerException e) {
					// ignored; the address stays empty
				}
	            if (!TextUtils.isEmpty(macAdress)) {
	            	try{
	            		getCStr(bytes,macAdress);
	            		return;
	            	}catch (Exception e) {
	            		Log.e(logTag, "Error performing getCStr: ", e);
					} 
	            }
			}
		}
	}
	
	/**
	 * Writes the Android ID from secure settings. If the ID is null or empty, or copying throws,
	 * only an error is logged.
	 */
	public static void getAndroidID(byte[] bytes) {
		Log.v(logTag,"getAndroidID");
		String android_id = Settings.Secure.getString(
				s_appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (android_id != null && android_id.length() > 0) {
			try
			{
				getCStr(bytes,android_id);
				return;
			} 
			catch (Exception e) {
				Log.e(logTag, "Error performing getCStr: ", e);
			} 
		}
		Log.e(logTag, "Unable to retrieve a valid Android id");
		return;
	}
	
	/**
	 * Writes the telephony device ID unless it is null, empty or "0". In those cases the buffer is
	 * left untouched so getDevID can detect the miss.
	 */
	public static void getAndroidDeviceID(byte[] bytes) {
		Log.v(logTag,"getAndroidDeviceID");
		TelephonyManager telephonyManager = (TelephonyManager) s_appContext
				.getSystemService(Context.TELEPHONY_SERVICE); //try telephony

		if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
			String did = telephonyManager.getDeviceId();
			if (did != null && did.length() > 0 && !"0".equals(did)) {
				try {
					getCStr(bytes,did);
				} 
				catch (Exception e) {
					Log.e(logTag, "Error performing getCStr: ", e);
				}
			}
		}
		return ;
	}

	/**
	 * Writes the network's ISO country code in upper case. Any failure, such as a missing context
	 * or telephony service, only prints a stack trace; the SIM and locale variants below behave
	 * the same.
	 */
	public static void getNetworkCountryCode(byte[] bytes){
       	try{
    		TelephonyManager telephonyManager = (TelephonyManager) s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
    		String networkCountry = telephonyManager.getNetworkCountryIso();
    		networkCountry = networkCountry.toUpperCase();
    		getCStr(bytes,networkCountry);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static void getSIMCountryCode(byte[] bytes){    
    	try{
    		TelephonyManager telephonyManager = (TelephonyManager) s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
    		String SIMCountry = telephonyManager.getSimCountryIso();
    		SIMCountry = SIMCountry.toUpperCase();
    		getCStr(bytes,SIMCountry);
    	}catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    public static void getLocaleCountryCode(byte[] bytes){    
		try{
			String localeCountry = Locale.getDefault().getCountry();
    		localeCountry = localeCountry.toUpperCase();
    		getCStr(bytes,localeCountry);
		}catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    public static void getLanguageCode(byte[] bytes){    
		try{
			getCStr(bytes,Locale.getDefault().getLanguage() );
		}catch (Exception e) {
			e.printStackTrace();
		}    	
    }

    
    //The MCCMNC codes uniquely identify the country and mobile network operator to which the phone is currently subscribed. 
    //The first three digits of the MCCMNC (3 digit Mobile Country Codes, or MCCs) identify the country of the network operator, 
    //and the last two or three digits (two digits for GSM, three digits for CDMA) are the Mobile Network Code (MNC) 
    //and uniquely identify the network operator.
    public static void getCarrierInfo(byte[] bytes) {        
    	try{
    		TelephonyManager telephonyManager = (TelephonyManager) s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
			// An operator code is read only when the SIM state is READY. In any other state the
			// empty string is written, which stores a single zero byte.
			if(TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
			    String operatorCode = telephonyManager.getSimOperator();
			    if(operatorCode != null)
			    {
			        // Splitting at three characters and joining again gives back the same text,
			        // for example "12345" stays "12345". A code shorter than three characters
			        // makes substring throw, and the catch below leaves the buffer unchanged.
			        String strTmp = operatorCode.substring(0,3) + operatorCode.substring(3);
			        getCStr(bytes,strTmp);
			    }
			}
			else
			{	
				getCStr(bytes,"");
			}
    	}catch (Exception e) {
			e.printStackTrace();
		}    	
	}
    
    public static boolean isTelephonyAndSMSCapable(){
   		return true;
    }
	public static boolean isTelephonyCapable() {
	   PackageManager pkManager = s_appContext.getPackageManager();
	   TelephonyManager telephonyManager = (TelephonyManager) s_appContext.getSystemService(Context.TELEPHONY_SERVICE); 
	   // True only when some default activity handles ACTION_CALL for a tel: URI and the phone
	   // type is not PHONE_TYPE_NONE.
	   return !pkManager.queryIntentActivities(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")), PackageManager.MATCH_DEFAULT_ONLY).isEmpty()
	           && (telephonyManager != null)
	           && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isSMSCapable(){	
		PackageManager pkManager = s_appContext.getPackageManager();
		// True when some default activity handles ACTION_SENDTO for an smsto: URI.
		return !pkManager.queryIntentActivities((new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
   
    public static void getUserAgent(byte[] bytes){
		try{
			String UserAgentString;
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				//Only after API 17, we are able to get this value without having a Webview constructed before this call.
				UserAgentString = WebSettings.getDefaultUserAgent(s_appContext);
			}
			else
			{
				// Before API 17 a WebView is created just to read its user agent; any exception
				// from that is printed by the catch below.
				UserAgentString = new WebView(s_appContext).getSettings().getUserAgentString();
			}
    		getCStr(bytes,UserAgentString );
		}catch (Exception e) {
			e.printStackTrace();
		}    	
    }
		
	public static boolean isSmartPhone() {
		  // The masked size class is compared with LARGE, so SMALL, NORMAL and UNDEFINED (0) count
		  // as a phone, while LARGE and XLARGE do not.
		  return (s_appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		         < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void removeFromPreviousContext() {
		// Later calls that need the context fail until updateContext runs again.
		s_appContext = null;
	}


}
