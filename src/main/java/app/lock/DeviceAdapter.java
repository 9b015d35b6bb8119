/*
 * Lists the network services found by discovery. Each row shows a service's name through
 * NameRowAdapter, and a tapped row's position goes to the listener.
 */
package app.lock;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices found on the network, by service name.
 */
public class DeviceAdapter extends NameRowAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds a private copy: neither the constructor nor updateList keeps or changes the caller's
     * list.
     */
    private final List<NsdServiceInfo> devices = new ArrayList<>();
    private final ItemClickListener listener;

    public DeviceAdapter(Context context, List<NsdServiceInfo> devices, ItemClickListener listener) {
        this.devices.addAll(devices);
        this.listener = listener;
    }

    public void updateList(List<NsdServiceInfo> list) {
        devices.clear();
        devices.addAll(list);
        // Redraws every row because the new list can differ at any place.
        notifyDataSetChanged();
    }

    @Override
    protected String nameAt(int position) {
        return devices.get(position).getServiceName();
    }

    @Override
    protected void onRowClick(int position) {
        // The position indexes this adapter's copy, which matches the last list passed in.
        listener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
