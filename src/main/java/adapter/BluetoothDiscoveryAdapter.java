/*
 * Lists discovered Bluetooth devices and, when one is tapped, hands its address back to the
 * hosting activity as the "MacAddress" extra with RESULT_OK and finishes that activity. Binding
 * shows name and address on two lines and tags the row with its Device, while the click reads the
 * device from items by adapter position.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrario.R;

import entity.Device;

import java.util.ArrayList;

public class BluetoothDiscoveryAdapter extends RecyclerView.Adapter<BluetoothDiscoveryAdapter.ViewHolder> {

    /**
     * Each adapter keeps its own items and activity, and its holders read them, so nothing holds
     * the activity once it and its list are gone.
     */
    BluetoothDiscoveryAdapter adapter;
    private ArrayList<Device> items;
    Activity context ;

    public BluetoothDiscoveryAdapter(ArrayList<Device> items, Activity ctx) {
        this.items = items;
        this.adapter = this;
        this.context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bluetooth_discovery_item, parent, false);
        // View inflated here
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        Device device = items.get(i);

        viewHolder.tv_DeviceName.setText(device.getName() + "\n" + device.getAddress());
        viewHolder.itemView.setTag(device);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_DeviceName;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_DeviceName = itemView.findViewById(R.id.tv_DeviceName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that was removed or is waiting for layout reports NO_POSITION, and
                    // items.get would fail on it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The activity's own launching intent is reused as the result data.
                    Intent returnIntent = context.getIntent();
                    returnIntent.putExtra("MacAddress", items.get(getAdapterPosition()).getAddress());
                    context.setResult(Activity.RESULT_OK, returnIntent);
                    context.finish();
                }
            });
        }

    }


}
