/*
 * Holds a transfer target's name, id, address and port, and can pass through a Parcel between
 * screens. writeToParcel and the Parcel constructor must use the same order: name, id, raw address
 * bytes, port. The address travels as its raw bytes and is rebuilt with InetAddress.getByAddress,
 * so reading it does no name lookup.
 */
package app.lock;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A device to send files to: its name and where it listens.
 */
public class DeviceInfo implements Parcelable {
    private final String name;
    private final String id;
    private final InetAddress host;
    private final int port;

    public DeviceInfo(String name, String id, InetAddress host, int port) {
        this.name = name;
        this.id = id;
        this.host = host;
        this.port = port;
    }

    protected DeviceInfo(Parcel in) {
        name = in.readString();
        id = in.readString();
        InetAddress address = null;
        try {
            // getByAddress accepts only 4 or 16 bytes; any other length throws, and host stays
            // null while the other fields still read in order.
            address = InetAddress.getByAddress(in.createByteArray());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        host = address;
        port = in.readInt();
    }

    /**
     * Parcel and Intent extras use this to rebuild instances and arrays.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public InetAddress getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        // Writes the address as raw bytes so the reading side can rebuild it without DNS.
        dest.writeByteArray(host.getAddress());
        dest.writeInt(port);
    }
}
