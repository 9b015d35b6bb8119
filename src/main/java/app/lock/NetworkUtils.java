/*
 * Checks Wi-Fi connectivity through ConnectivityManager.
 */
package app.lock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldelix.myplayit.CommanClass.Appcontroller;

public class NetworkUtils {
    /** Whether Wi-Fi is connected. */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) Appcontroller.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi counts here: mobile data or Ethernet gives false, and a null result means the
        // device reports no Wi-Fi network.
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
