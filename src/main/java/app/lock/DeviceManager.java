/*
 * Reads this device's transfer settings from its own SharedPreferences file. It also holds two
 * static fields that the transfer screens share for the life of the process: the connected
 * device's name and the resolved devices. Nothing here writes those fields to storage.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * This device's transfer settings, and the devices known to the transfer screens.
 */
public class DeviceManager {
    public enum Setting {
        DEVICE_NAME
    }

    /** The name of the device a transfer is connected to, "" when none. */
    public static String connectedDevice = "";
    /** Resolved devices by service name. */
    public static Map<String, DeviceInfo> deviceMap = new HashMap<>();

    private final SharedPreferences prefs;

    public DeviceManager(Context context) {
        prefs = context.getSharedPreferences("DeviceManager", Context.MODE_PRIVATE);
    }

    /** The stored value; the device name defaults to the model name. */
    public String getSetting(Setting setting) {
        // The enum constant's name is the key, so renaming a constant loses its stored value;
        // Build.MODEL is the fallback for every setting.
        return prefs.getString(setting.name(), Build.MODEL);
    }
}
