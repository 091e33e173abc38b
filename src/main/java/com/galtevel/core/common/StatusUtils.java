/*
 * Collects device, OS, telephony and network details each time an instance is constructed, and
 * exposes them through getters. The constructor runs init, which reads TelephonyManager, Build and
 * system properties, finds a local IPv4 address and the stored language. init writes every result
 * into static fields. Because the fields are static, all instances share them, and each new
 * instance overwrites the values the others return.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class StatusUtils {
    private Context mContext = null;

    private static String phone_number = "";
    private static String operator = "";
    private static String deviceid = "";
    private static String model = "";
    private static String os_version = "";
    private static String firmware_version = "";
    private static String ip = "";
    private static String country = "";
    private static String manufacturer = "";
    private static String language_name = "";
    private static String carrier_code = "";

    public StatusUtils(Context context) {
        mContext = context;

        init();
    }

    private void init() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);


        // Falls back to Build.SERIAL when the telephony device id is null or empty.
        String deviceID = tm.getDeviceId();
        if (deviceID == null || deviceID.equals(""))
        {
            deviceID = Build.SERIAL;
        }

        String number = tm.getLine1Number();
        if (number == null) {
            number = "";
        }

        // The SIM operator name is used only when the network name is null; an empty network name
        // is kept as is.
        String oper = tm.getNetworkOperatorName();
        if (oper == null) {
            oper = tm.getSimOperatorName();
            if (oper == null) {
                oper = "";
            }
        }

        phone_number = number;
        deviceid = deviceID;
        operator = oper;
        // The ISO country code is upper-cased, for example "kr" becomes "KR".
        country = tm.getNetworkCountryIso().toUpperCase();


        firmware_version = System.getProperty("os.version");
        os_version = Build.VERSION.RELEASE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        ip = getLocalIpAddressString();

        // The network operator is the numeric MCC plus MNC, such as "45005". A non-null
        // CoreConstants.NATION_CODE replaces it.
        carrier_code = tm.getNetworkOperator();

        if (CoreConstants.NATION_CODE != null) {
            carrier_code = CoreConstants.NATION_CODE;
        }

        // Read from the shared preferences, so this is "en" unless Common.setLanguageName stored
        // "ko" or "zh".
        language_name = Common.getLanguageName(mContext);
    }

    /**
     * Returns the first non-loopback address across all interfaces that passes the IPv4 checks
     * below. It returns "" when none does or when enumeration throws.
     */
    private String getLocalIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // ipv6 validation check
                        if (!inetAddress.getHostAddress().contains(":")) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        } else {
                            if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Every getter returns the static value set by the most recently constructed instance, which
     * is not necessarily this one.
     */
    public String getPhoneNumber(){
        return phone_number;
    }

    public String getOperator(){
        return operator;
    }

    public String getDeviceID(){
        return deviceid;
    }

    public String getModel(){
        return model;
    }

    public String getOSVersion(){
        return os_version;
    }

    public String getFirmwareVersion(){
        return firmware_version;
    }

    public String getIP() {
        return ip;
    }

    public String getCountry(){
        return country;
    }

    public String getManufacturer(){
        return manufacturer;
    }

    public String getCarrierCode(){
        return carrier_code;
    }

    public String getLanguageName(){return language_name;}
}
