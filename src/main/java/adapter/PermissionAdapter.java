/*
 * Shows a list of permissions as rows of a label and a checkbox, and writes each checkbox change
 * straight back into the bound Permission as access "1" or "0". The list sits in a static field,
 * so the static ViewHolder's listener and the adapter read and write the same objects, and the
 * newest adapter built replaces that list for every holder. Binding sets each box from the stored
 * access value. Whether a row's box can be changed is decided per function ID by
 * Utility.checkPermission against the user held by ManageSalesMen_Update.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrario.R;

import entity.Permission;

import fragment.ManageSalesMen_Update;

import java.util.ArrayList;

import utility.Utility;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {
   private static ArrayList<Permission> items;
    static Context context;
    static PermissionAdapter adapter;
    ArrayList<Permission> userpermission;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_Permission;
        public CheckBox cb_Access;

        public ViewHolder(View itemView) {
            super(itemView);
            // Get the widgets reference from XML layout

            tv_Permission = itemView.findViewById(R.id.tv_Permission);
            cb_Access = itemView.findViewById(R.id.cb_Access);

            // The change is stored in the model, not only in the view, so a recycled row is
            // rebound from the stored value: checked stores "1" and unchecked stores "0".
            cb_Access.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        items.get(getAdapterPosition()).setAccess("1");
                    }
                    else
                    {
                        items.get(getAdapterPosition()).setAccess("0");
                    }
                }
            });

        }
    }

    // Constructor
    public PermissionAdapter(ArrayList<Permission> userpermission,ArrayList<Permission> data) {
        items = data;
        adapter = this;
        this.context=context;
        this.userpermission=userpermission;
    }

    @Override
    public PermissionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_salesmen_infodetails2_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        Permission permission = items.get(position);
        // Set item views based on views and data model
        holder.tv_Permission.setText(permission.getFunctionName());

        boolean access = Utility.checkPermission(  permission.getFunctionID(),ManageSalesMen_Update.user_Entity);
        // A disabled box still shows the stored state, but the user cannot toggle it.
        holder.cb_Access.setEnabled(access);

        // Only the exact string "1" checks the box; "0", "true" or any other value leaves it
        // unchecked.
        if(permission.getAccess().equals("1"))
        {
            holder.cb_Access.setChecked(true);
        }
        else
        {
            holder.cb_Access.setChecked(false);
        }

        holder.itemView.setTag(permission);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Matches entries by function name, ignoring case, and keeps scanning, so the last matching
     * entry decides. Its access counts as false only when it reads "false" in any case, so "0"
     * counts as true. When no entry matches, the result is false.
     */
    private boolean checkPermission(String functionName)
    {
        Boolean isExist=false;
        for(int i=0;i<userpermission.size();i++) {
            Permission p=userpermission.get(i);


            if(p.getFunctionName().equalsIgnoreCase(functionName))
            {
                if(p.getAccess().equalsIgnoreCase("false")) {
                    isExist = false;
                }
                else{
                    isExist = true;
                }
            }



        }

        return isExist;
    }
}
