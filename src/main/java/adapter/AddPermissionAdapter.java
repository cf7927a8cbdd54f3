/*
 * Shows a list of Permission rows, each with its function name and a checkbox. Toggling a checkbox
 * writes "1" or "0" back into the matching Permission object in items, so the list passed to the
 * constructor holds the edits. A checkbox can only be toggled when Utility.checkPermission allows
 * current_user that function ID.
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
import entity.User;

import java.util.ArrayList;

import utility.Utility;

public class AddPermissionAdapter extends RecyclerView.Adapter<AddPermissionAdapter.ViewHolder> {
   private ArrayList<Permission> items;
   AddPermissionAdapter adapter;
   Context context;
   User current_user;
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView tv_Permission;
        public CheckBox cb_Access;
        public ViewHolder(View itemView)  {
            super(itemView);
            tv_Permission = itemView.findViewById(R.id.tv_Permission);
            cb_Access = itemView.findViewById(R.id.cb_Access);

            // The listener is attached once per holder and reads getAdapterPosition() when the
            // event fires. The write therefore goes to whichever row the recycled holder shows at
            // that moment.
            cb_Access.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  {
                    if (isChecked)   {
                        items.get(getAdapterPosition()).setAccess("1");
                    } else {
                        items.get(getAdapterPosition()).setAccess("0");
                    }
                }
            });

        }
    }

    public AddPermissionAdapter(ArrayList<Permission> items, User user_entity) {
        this.items = items;
        adapter = this;
        this.context = context;
        this.current_user = user_entity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.manage_salesmen_infodetails2_item, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Permission permission = items.get(position);
        holder.tv_Permission.setText(permission.getFunctionName());
        // Any access value other than exactly "1" shows as unchecked.
        if (permission.getAccess().equals("1"))   {
            holder.cb_Access.setChecked(true);
        } else {
            holder.cb_Access.setChecked(false);
        }

        // A disabled box still shows the stored value but cannot be toggled.
        holder.cb_Access.setEnabled(Utility.checkPermission(permission.getFunctionID(),current_user));

        // The tag lets code that gets this row's view find its Permission object.
        holder.itemView.setTag(permission);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
