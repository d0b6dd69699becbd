/*
 * Backs a list of scanned Bluetooth devices, with rssi, name and type kept in maps keyed by
 * device. addDevice adds a device once and stores all three values together, so getView can rely
 * on each listed device having them. getView reuses row views through a ViewHolder tag and maps
 * signal strength to one of three icons. It sets a type icon only for type "1741".
 */
package com.jalribex.teethcare.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.teethcare.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDeviceAdapter extends BaseAdapter {
    /**
     * Shown rows in arrival order; the maps are looked up with these devices.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private HashMap<BluetoothDevice,Integer> rssis;
    private HashMap<BluetoothDevice,String> names;
    private HashMap<BluetoothDevice,String> devTypes;
    private LayoutInflater mInflator;

    Context context;
    /**
     * The list starts empty and is filled only through addDevice.
     */
    public ScanDeviceAdapter(Context context,ArrayList<BluetoothDevice> device) {
        this.mInflator = LayoutInflater.from(context);
        this.rssis=new HashMap<>();
        this.names=new HashMap<>();
        this.devTypes=new HashMap<>();
        this.context=context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    public String getName(BluetoothDevice dev){
        return names.get(dev);
    }

    public String getDeviceType(BluetoothDevice dev){
        return devTypes.get(dev);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.iv_rssi=(ImageView)view.findViewById(R.id.device_rssi);
            viewHolder.iv_icon=(ImageView)view.findViewById(R.id.device_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = devices.get(position);
        final String deviceName = names.get(device);
        // Null or empty names fall back to a fixed placeholder text.
        if (deviceName != null && deviceName.length() > 0)
            viewHolder.deviceName.setText(deviceName);
        else
            viewHolder.deviceName.setText("Unkown Device");
        viewHolder.deviceAddress.setText(device.getAddress());
        // Safe to unbox because addDevice stores an rssi for every device it lists.
        int rssi=rssis.get(device);

        // Signal bands in dBm: above -65 shows icon_rssi3, below -95 shows icon_rssi1, and -95
        // through -65 shows icon_rssi2, so -80 gives icon_rssi2.
        if(rssis.get(device)>-65){
            viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rssi3));
        }else if(rssis.get(device)<-95){
            viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rssi1));
        }else{
            viewHolder.iv_rssi.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_rssi2));
        }

        // deviceType must be non-null here, since it is lower-cased before the match.
        String devType=devTypes.get(device).toLowerCase();

        // Only "1741" sets an icon; other types keep whatever icon the layout or a recycled row
        // already shows.
        switch(devType){
            case "1741":
                viewHolder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_tb));
                break;
        }
        return view;
    }

    /**
     * Empties the list without notifyDataSetChanged and keeps the three maps, whose entries
     * addDevice overwrites if the device is found again.
     */
    public void clear(){
        this.devices.clear();
    }

    /**
     * A device already listed, by BluetoothDevice equality, is ignored, so later scan results do
     * not update its rssi or name.
     */
    public void addDevice(BluetoothDevice device, int rssi,String name,String deviceType){
        if(!this.devices.contains(device)){
            this.devices.add(device);
            this.rssis.put(device,rssi);
            this.names.put(device,name);
            this.devTypes.put(device,deviceType);
            notifyDataSetChanged();

        }
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        ImageView iv_rssi;
        ImageView iv_icon;
    }
}
