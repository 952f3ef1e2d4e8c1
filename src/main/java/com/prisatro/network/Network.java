/*
 * Keeps the active network and current Wifi access point in static state and tells native code
 * about connection changes through sendNetworkChangeMessage. updateContext must run first to get
 * the connectivity and Wifi managers. Until then onReceive ignores broadcasts and the status
 * getters return -1. enforce3GWhileInCall and restoreCustomerWifiSettingAfterCall bracket a call:
 * the first saves whether Wifi was on and may switch it off, the second puts it back to the saved
 * state. Static methods lock the class object, while onReceive and isSameWifiAccessPoint lock the
 * receiver instance.
 */
package com.prisatro.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prisatro.util.Log;

public class Network extends BroadcastReceiver {

    private static final String TAG = "com.prisatro.network.Network";
    private static ConnectivityManager s_connectivityManager;
	private static WifiManager m_wifiManager;
	/**
	 * Last connected network, set by updateContext and replaced on each connected broadcast;
	 * onReceive does not clear it on disconnect.
	 */
	private static NetworkInfo m_networkInUse = null;
	/**
	 * Wifi on/off state to restore after a call.
	 */
	private static boolean m_customWifiSetting = false;
	/**
	 * Set once Wifi has been switched off for a call, so repeated enforce calls keep the first
	 * saved setting.
	 */
	private static boolean m_beingEnforced = false;
	/**
	 * Connection info of the current Wifi access point, or null when the last connected network
	 * was not Wifi.
	 */
	private static WifiInfo m_wifiInUse = null;


    public synchronized static void updateContext(Context context) {
    	// Each early return logs and skips the rest, so fields assigned further down keep their
    	// earlier values.
    	if(context == null){
    		Log.e(TAG,"FATAL: updateContext(context = null)");
    		return;
    	}
        s_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(s_connectivityManager == null){
        	Log.e(TAG,"FATAL: getSystemService() = null");
        	return;
        }
        m_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(m_wifiManager == null){
        	Log.e(TAG,"FATAL: getSystemService() = null");
        	return;
        }
        // Records the current Wifi state as the one to restore after a call.
        m_customWifiSetting = getCustomerWifiSetting();
        m_networkInUse = s_connectivityManager.getActiveNetworkInfo();
        if(m_networkInUse != null){
        	String logMsg = "Connectivity Manager set " + (m_networkInUse==null?"null":m_networkInUse.toString()) + " ";
        	if(m_networkInUse.getType() == ConnectivityManager.TYPE_WIFI 
        			&& m_wifiManager.getConnectionInfo() != null){
        			m_wifiInUse = m_wifiManager.getConnectionInfo();
        			logMsg += "Wifi " + (m_wifiInUse==null?"null":m_wifiInUse.getBSSID());
        	}
        	Log.i(TAG,logMsg);
        }
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // Before updateContext has run both managers are unset, and m_wifiManager is used further
        // down.
        if (s_connectivityManager == null) {
            Log.i(TAG, "Ignoring pre-init network event (normal during reboot)");
            return;
        }
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.v(TAG, "Handling CONNECTIVITY_ACTION");
            NetworkInfo networktInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
           // Only a connected network replaces the stored one and triggers the native
           // notification. Disconnects are only logged, so the previous network stays recorded.
           if(networktInfo != null && networktInfo.isConnected() == true){
        	   if(m_networkInUse != null){
        		   Log.v(TAG,"old network " + (m_networkInUse == null ? "null" : m_networkInUse.toString()));
        	   }
        	   String log = "send network changed " + (m_networkInUse == null ? "null" : m_networkInUse.toString()) + " ";
        	   m_networkInUse = networktInfo;
        	   if(m_networkInUse.getType() == ConnectivityManager.TYPE_WIFI){
        		   m_wifiInUse = m_wifiManager.getConnectionInfo();
        		   log += "Wifi " + (m_wifiInUse == null ? "null" : m_wifiInUse.getBSSID()) + " ";
        	   }else {
        		   m_wifiInUse = null;
        	   }
        	   Log.v(TAG, log);
        	   sendNetworkChangeMessage();
           }
           else{
        	   String log = "ignored unconnected network change ";
        	   if(networktInfo != null){
        		   log += (m_networkInUse == null? "null" : m_networkInUse.toString());
        	   }
        	   Log.v(TAG, log);
           }
        }
    }


    public synchronized boolean isSameWifiAccessPoint(WifiInfo wifiInfo){
    	// Matches only when both BSSIDs are non-null and equal as strings.
    	return wifiInfo != null 
    			&& wifiInfo.getBSSID() != null
    			&& m_wifiInUse != null
    			&& m_wifiInUse.getBSSID() != null
    			&& m_wifiInUse.getBSSID().compareTo(wifiInfo.getBSSID()) == 0;
    }

    /**
     * Returns the ConnectivityManager type of the active network when it is available. Otherwise
     * it returns -1, which also covers a missing manager or no active network; getNetworkSubtype
     * follows the same rules.
     */
    public synchronized static int getNetworkStatus(){
    	if(s_connectivityManager == null){
    		Log.e(TAG,"FATAL: s_connectivityManager() = null");
    		return -1;
    	}
		NetworkInfo info = s_connectivityManager.getActiveNetworkInfo();
		if(info == null){
    		Log.e(TAG,"FATAL: getActiveNetworkInfo() = null");
			return -1;
		}
		if(info.isAvailable()){			
			return info.getType();
		}
		return -1;
    }
    public synchronized static int getNetworkSubtype(){
    	if(s_connectivityManager == null){
    		Log.e(TAG,"FATAL: s_connectivityManager() = null");
    		return -1;
    	}
		NetworkInfo info = s_connectivityManager.getActiveNetworkInfo();
		if(info == null){
    		Log.e(TAG,"FATAL: getActiveNetworkInfo() = null");
			return -1;
		}
		if(info.isAvailable()){			
			return info.getSubtype();
		}
		return -1;
    }
	
    public synchronized static String getNetworkBSSID(){
    	// Returns an empty string when no Wifi access point is recorded; the stored BSSID itself
    	// may still be null.
    	if(m_wifiInUse == null){
    		Log.e(TAG,"FATAL: m_wifiInUse() = null");
    		return "";
    	}
    	return m_wifiInUse.getBSSID();
    }
    
    public synchronized static boolean enforce3GWhileInCall(){
    	// remember the user's Wifi setting, then disable Wifi while a call is running
    	if(!m_beingEnforced){
	        m_customWifiSetting = getCustomerWifiSetting();
	        if(s_connectivityManager == null || m_wifiManager == null){     
	    		// Without the managers nothing can be changed; true is returned here as on every
	    		// path.
	    		return true;
	        }
	        // Wifi is switched off only when a non-Wifi network is active. Otherwise
	        // m_beingEnforced stays false, so the next call saves the setting again.
	        if(m_networkInUse != null && m_networkInUse.getType() != ConnectivityManager.TYPE_WIFI){//only disable if the active network isn't Wifi
	        	try{
					m_wifiManager.setWifiEnabled(false);
					m_beingEnforced = true;
					Log.i(TAG,"enforce3GInCall disabled Wifi");
				}catch(RuntimeException e){
					Log.e(TAG,"Caught RuntimeException exception on disable Wifi service: ",e);
				} 
	       }
    	}
		return true;
    }

    public synchronized static boolean restoreCustomerWifiSettingAfterCall(){
    	// The flag is cleared first so that the next call saves a fresh setting. Wifi is then
    	// changed only if its current state differs from the saved one.
    	m_beingEnforced = false;
		if (m_wifiManager != null && m_wifiManager.isWifiEnabled() != m_customWifiSetting){
			try{
				m_wifiManager.setWifiEnabled(m_customWifiSetting);
				Log.v(TAG, "restore CustomerWifiSettingAfterCall() to " + m_customWifiSetting);
			}catch(RuntimeException e){
				Log.e(TAG,"Caught RuntimeException exception on restoring Wifi service: ",e);
			}
		} 		
		return true;
    }

    public synchronized static boolean getCustomerWifiSetting(){
		// Wifi counts as on when it is enabled or its state is ENABLED or ENABLING; without a
		// manager the answer is false.
		return (m_wifiManager == null) ? false : 
			m_wifiManager.isWifiEnabled()||m_wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED||m_wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLING;
    }    
    
    /**
     * Implemented in native code and called after each connected network change.
     */
    public native void sendNetworkChangeMessage();
}
