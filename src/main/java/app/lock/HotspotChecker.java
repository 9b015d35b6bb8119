/*
 * Reports whether the Wi-Fi hotspot is on by calling a WifiManager method through reflection.
 */
package app.lock;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.weldelix.myplayit.CommanClass.Appcontroller;

public class HotspotChecker {
    /** Whether this device's Wi-Fi hotspot is on; the platform offers this only as a hidden call. */
    public static boolean isEnabled() {
        WifiManager manager = (WifiManager) Appcontroller.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // Any failure, such as a missing method, refused access or an exception thrown by the
            // call, counts as the hotspot being off.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(manager);
        } catch (Exception e) {
            return false;
        }
    }
}
