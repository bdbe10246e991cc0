package com.priterel.kistvue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 네트워트 유틸 클래스
 */
public class clsNetworkUtil {
	
	/**
	 * 연결 상태 타입 값
	 */
	public static int	TYPE_WIFI			= 1;
	public static int	TYPE_MOBILE			= 2;
	public static int	TYPE_NOT_CONNECTED	= 0;
	/**
	 * TYPE_NONE means the status has not been read yet. getConnectivityStatus never returns it.
	 */
	public static int	TYPE_NONE			= -1;
	
	public static String DEFAULT_LOCAL_IP	= "192.168.2.1";
	public static String DEFAULT_LOCAL_PORT	= "80";
	
	/**
	 * 네트워트 정보
	 */
	public static int	net_status			= TYPE_NONE;
	public static String net_ssid			= null;
	public static int	net_rssi			= 0;
	public static String	net_local_ip		= null;
	public static String	net_loacl_port		= null;
	public static String	net_public_ip		= null;
	public static String	net_public_port		= null;
	public static String	net_nick_name		= null;
	public static String	net_model			= null;
	public static String	net_serial			= null;
	public static int		net_broadcast		= 0;
	
	
	/**
	 * Clears the cached network fields. net_rssi keeps its last value.
	 */
	public static void initNetworkUtil() {
		net_status		= TYPE_NONE;
		net_ssid		= null;
		
		net_local_ip	= null;
		net_loacl_port	= null;
		net_public_ip	= null;
		net_public_port	= null;		
		net_nick_name	= null;
		net_model		= null;
		net_serial		= null;
		net_broadcast	= 0;
	}
	
	/**
	 * 현재 연결 상태
	 * @param context
	 * @return TYPE_WIFI, TYPE_MOBILE, TYPE_NOT_CONNECTED
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) { 
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return TYPE_WIFI;
			}

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return TYPE_MOBILE;
			}
		} 
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * 현재 연결 상태 (toString())
	 * @param context
	 * @return 상태 문자열, null(error)
	 */
	public static String getConnectivityStatusString(Context context) {
		int conn = clsNetworkUtil.getConnectivityStatus(context);
		String status = null;
		// Any value other than the three known types leaves status null.
		if (conn == clsNetworkUtil.TYPE_WIFI) {
			status = "Wifi enabled";
		} else if (conn == clsNetworkUtil.TYPE_MOBILE) {
			status = "Mobile data enabled";
		} else if (conn == clsNetworkUtil.TYPE_NOT_CONNECTED) {
			status = "Not connected to Internet";
		} 
		return status;
	}
	
	/**
	 * 현재 연결 WifiInfo
	 * @param context
	 * @return null(error), WifiInfo
	 */
	public static WifiInfo getConnectivityWifiInfo(Context context) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return (mgr == null ? null : mgr.getConnectionInfo());
	}
	
	/**
	 * 현재 연결 SSID
	 * @param context
	 * @return null(error), SSID
	 */
	public static String getConnectivitySSIDString(Context context) {
		WifiInfo info = getConnectivityWifiInfo(context);
		return (info == null ? null : info.getSSID());
	}
	
	/**
	 * 현재 연결 BSSID
	 * @param context
	 * @return null(error), BSSID
	 */
	public static String getConnectivityBSSIDString(Context context) {
		WifiInfo info = getConnectivityWifiInfo(context);
		return (info == null ? null : info.getBSSID());
	}
	
	/**
	 * 현재 연결 RSSI
	 * @param context
	 * @return -200(error), RSSI
	 */
	public static int getConnectivityRssi(Context context) {
		WifiInfo info = getConnectivityWifiInfo(context);
		// -200 stands for no Wi-Fi info because it lies outside the usual dBm range of real
		// readings.
		return (info == null ? -200 : info.getRssi());
	}
	
	/**
	 * 현재 연결 Linkspeed
	 * @param context
	 * @return -1(error), Linkspeed
	 */
	public static int getConnectivityLinkSpeed(Context context) {
		WifiInfo info = getConnectivityWifiInfo(context);
		return (info == null ? -1 : info.getLinkSpeed());
	}
	
	/**
	 * 현재 연결 MacAddress
	 * @param context
	 * @return null(error), MacAddress
	 */
	public static String getConnectivityMacAddress(Context context) {
		WifiInfo info = getConnectivityWifiInfo(context);
		return (info == null ? null : info.getMacAddress());
	}
	
	/**
	 * 현재 연결 DhcpInfo
	 * @param context
	 * @return null(error), DhcpInfo
	 */
	public static DhcpInfo getConnectivityDhcpInfo(Context context) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return (mgr == null ? null : mgr.getDhcpInfo());
	}
	
	/**
	 * WifiConfiguration
	 * @param context
	 * @param ssid
	 * @return null(error), WifiConfiguration
	 */
	public static WifiConfiguration getConnectivityConfiguredNetworks(Context context, String ssid) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(mgr != null) {
			List<WifiConfiguration> wifis_config = mgr.getConfiguredNetworks();
			// With Wi-Fi off the manager may have no list.
			if(wifis_config == null) return null;
			for(WifiConfiguration config : wifis_config) {
				if(config != null && config.SSID != null) {
					// Stored configurations normally keep the SSID in double quotes, so the raw
					// and the quoted forms are both accepted. For example, MyAp matches a stored
					// "MyAp".
					String re_ssid	= "\"" + ssid + "\"";
					if(config.SSID.equals(ssid) || config.SSID.equals(re_ssid)) {
						return config;
					}
				}
			}
		} return null;
	}
	
	/**
	 * 연결 시도 enableNetwork(network_id, true) + reconnect()
	 * @param context
	 * @param wfc - addNetwork
	 * @return true, false(error)
	 */
	public static boolean connectNetwork(Context context, WifiConfiguration wfc) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// When the add succeeds, the id is replaced by that of the first stored configuration with
		// the same SSID, if one is found. wfc.SSID from the builders below is already quoted, so
		// it matches through the plain comparison.
		int networkID	= mgr.addNetwork(wfc);
		if(networkID != -1) {
			WifiConfiguration wfc2	= getConnectivityConfiguredNetworks(context, wfc.SSID);
			if(wfc2 != null)
				networkID	= wfc2.networkId;
		}
		if(!mgr.enableNetwork(networkID, true)) return false;
		if(!mgr.reconnect())	return false;
		return true;
	}
	
	/**
	 * 설정된 Network disableNetwork
	 * @param context
	 * @param network_id
	 * @return true, false(error)
	 */
	public static boolean disableNetworkNetwork(Context context, int network_id) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return (mgr.disableNetwork(network_id));
	}
	
	/**
	 * 설정된 Network removeNetwork
	 * @param context
	 * @param network_id
	 * @return true, false(error)
	 */
	public static boolean fotgetNetwork(Context context, int network_id) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// The cached fields are cleared only when both the removal and the save succeed.
		if(mgr.removeNetwork(network_id)) {
			if(mgr.saveConfiguration()) {
				initNetworkUtil();
				return true;
			}
		} return false;
	}
	
	/**
	 * 현재 연결된 Network disconnect
	 * @param context
	 * @return true, false(error)
	 */
	public static boolean disconnectNetwork(Context context) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// The cached fields are cleared only when the disconnect succeeds.
		if(mgr.disconnect()) {
			initNetworkUtil();
			return true;
		} return false;
	}
	
	/**
	 * 현재 연결된 Network reassociate
	 * @param context
	 * @return true, false(error)
	 */
	public static boolean reassociateNetwork(Context context) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return (mgr.reassociate());
	}
	
	/**
	 * 설정된 Network re-enablenetwork
	 * @param context
	 * @param network_id
	 * @return true, false(error)
	 */
	public static boolean reconnectNetwork(Context context, int network_id) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// The cached fields are cleared only if the disconnect succeeds. enableNetwork is
		// attempted either way, and its result is what gets returned.
		if(mgr.disconnect())
			initNetworkUtil();
		return (mgr.enableNetwork(network_id, true));
	}
	
	/**
	 * 와이파이 on / off
	 * @param context
	 * @param enable
	 * @return true, false(error)
	 */
	public static boolean setWifiEnabled(Context context, boolean enable) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(mgr == null)
			return false;
		// Returns true without a call when Wi-Fi is already in the requested state. Otherwise it
		// returns true whatever setWifiEnabled reports.
		if(mgr.isWifiEnabled() && enable)
			return true;
		if(!mgr.isWifiEnabled() && !enable)
			return true;
		mgr.setWifiEnabled(enable);
		return true;
	}
	
	/**
	 * 와이파이 켜있는지 아닌지
	 * @param context
	 * @return true or false
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return (mgr == null ? false : mgr.isWifiEnabled());
	}
	
	/**
	 * 현재 와이파이 연결되어있는지 아닌지
	 * @param context
	 * @return true or false
	 */
	public static boolean isConnectedNetwork(Context context) {
		boolean	connected	= false;
		ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(mgr != null) {
			NetworkInfo network = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(network != null) {
				if(network.isConnected())
					connected	= true;
			}
		}
		return connected;
	}
	
	/**
	 * Poor network avoidance 설정 여부
	 * @param context
	 * @return true or false
	 */
	@SuppressLint("NewApi")
	public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
		boolean enabled									= true;
	    android.content.ContentResolver resolver	= context.getContentResolver();
		int result = -1;
		
        // Poor network avoidance was not introduced until ICS MR1
        // check android version
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
	    	result	= android.provider.Settings.Global.getInt(
    				resolver,
    				"wifi_watchdog_poor_network_test_enabled", -1);
	        
	    } else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
	    	result	= android.provider.Settings.Secure.getInt(
	    				resolver,
	    				"wifi_watchdog_poor_network_test_enabled",	-1);
	           
	    } else {
	        // Before API 15 the setting does not exist, so false is returned straight away.
	        MainActivity.MessageBox("Poor network avoidance not introduced until ICS MR1");
	        return false;
	    }

        // Allow the check if the settings exists
        // otherwise use the default
        if (result != -1) {
            MainActivity.MessageBox("check android version");
            enabled = (result == 1);
        } else {
        	// On API 17 and later with no stored setting, the framework default is read by
        	// reflection. Any reflection failure leaves the result false.
        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
	            enabled = false;
        		try {
        			Class<?> stateMachine	= Class.forName("android.net.wifi.WifiWatchdogStateMachine");
        			Field	field	= stateMachine.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
        			if(!field.isAccessible()) {
        				field.setAccessible(true);
        			}
        			
        			enabled = field.getBoolean(null);
        		} catch (IllegalAccessException e) {
        		} catch (NoSuchFieldException e) {
        		} catch (ClassNotFoundException e) {
        		} catch (IllegalArgumentException e) {
        		}
        	} else {
	            // Below API 17 with no stored setting, avoidance is assumed to be on.
	            MainActivity.MessageBox("check android version && disabled");
	            enabled = true;
        	}
        }
	    return enabled;
	}
	
	/**
	 * open 인증
	 * @param ssid
	 * @param bssid
	 * @return WifiConfiguration
	 */
	public static WifiConfiguration connectOpenCapabilites(String ssid, String bssid) {
		WifiConfiguration	wfc	=	new WifiConfiguration();
		// The SSID is wrapped in double quotes so WifiConfiguration reads it as text rather than
		// hex.
		wfc.SSID	=	"\"".concat(ssid).concat("\"");
		wfc.priority=	40;
		wfc.BSSID	=	bssid;
		// The network starts out disabled. connectNetwork enables it after adding it.
		wfc.status	=	WifiConfiguration.Status.DISABLED;
		
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);		//  WPA2
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);		//  WPA
		
		wfc.allowedAuthAlgorithms.clear();
		
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		return wfc;
	}
	
	/**
	 * wep 인증
	 * @param ssid
	 * @param pass
	 * @return WifiConfiguration
	 */
	public static WifiConfiguration connectWEP(String ssid, String bssid, String pass) {
		WifiConfiguration	wfc	=	new WifiConfiguration();
		wfc.SSID	=	"\"".concat(ssid).concat("\"");
		wfc.priority=	40;
		wfc.BSSID	=	bssid;
		wfc.status	=	WifiConfiguration.Status.DISABLED;
		
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		
		wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		 
		int length = pass.length(); 
		// A key of 10, 26 or 58 hex digits is passed raw as a hex WEP key. Anything else is quoted
		// as an ASCII key, so "0123456789" stays raw while "abcde" becomes "\"abcde\"".
		if ((length == 10 || length == 26 || length == 58) && pass.matches("[0-9A-Fa-f]*")){ 
			wfc.wepKeys[0] = pass; 
		} else { 
			wfc.wepKeys[0] = "\"" + pass + "\""; 
		}
		return wfc;
	}

	/**
	 * wpa 인증
	 * @param ssid
	 * @param pass
	 * @return WifiConfiguration
	 */
	public static WifiConfiguration connectWPA(String ssid, String bssid, String pass) {
		WifiConfiguration	wfc	=	new WifiConfiguration();
		wfc.SSID	=	"\"".concat(ssid).concat("\"");
		wfc.priority=	40;
		wfc.status	=	WifiConfiguration.Status.ENABLED;
		
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);		//  WPA2
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);		//  WPA

		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		
		
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// The quotes mark the value as an ASCII passphrase rather than a raw hex PSK.
		wfc.preSharedKey = "\"".concat(pass).concat("\""); 
		return wfc;
	}
}
