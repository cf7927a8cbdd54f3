/*
 * Lists salesmen by name and type; a tap opens ManageSalesMen_Update in fl_Container with the
 * logged-in user, the chosen salesman and the terminal list, and a long press offers deletion when
 * the logged-in user holds permission "33". Every field is static, so each constructor call
 * replaces the list, context, fragment and user that all existing holders read, and the static
 * ViewHolder reaches them only this way.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.Terminal;
import entity.User;

import fragment.ManageSalesMen_List;
import fragment.ManageSalesMen_Update;

import java.util.ArrayList;

import utility.Utility;

public class ManageSalesMenAdapter extends RecyclerView.Adapter<ManageSalesMenAdapter.ViewHolder> {

    /**
     * Always the most recently constructed adapter.
     */
    static ManageSalesMenAdapter adapter;
    private static ArrayList<User> items;
    private static ArrayList<Terminal> terminals;


    static Context context;
    static ManageSalesMen_List manage_sales;


    static User user_Entity;


    public ManageSalesMenAdapter(ArrayList<User> manageSalesMen, ArrayList<Terminal> terminals, Context ctx, ManageSalesMen_List managesales, User user_entity) {
        this.items = manageSalesMen;
        this.adapter = this;
        this.context = ctx;
        this.manage_sales = managesales;
        this.user_Entity = user_entity;
        this.terminals = terminals;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.manage_salesmen_item, parent, false);
        // View inflated here
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        User salesman = items.get(i);

        viewHolder.tv_UserName.setText(salesman.getUserName());
        viewHolder.tv_UserType.setText(salesman.getTypeName());
        viewHolder.itemView.setTag(salesman);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_UserName,tv_UserType;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_UserName = itemView.findViewById(R.id.tv_UserName);
            tv_UserType = itemView.findViewById(R.id.tv_UserType);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment myFragment = new ManageSalesMen_Update();
                    Bundle args = new Bundle();
                    // Passes the logged-in user, the tapped row's user and the terminals under
                    // three separate keys.
                    args.putParcelable("user_Entity", user_Entity);
                    args.putParcelable("user_Entity2", items.get(getAdapterPosition()));
                    args.putParcelableArrayList("terminals_bundles", terminals);

                    myFragment.setArguments(args);
                    // Adding to the back stack lets Back return to the list.
                    manage_sales.getFragmentManager().beginTransaction().replace(R.id.fl_Container, myFragment).addToBackStack(null)
                            .commit();

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without permission "33" no dialog appears, yet the long press is still
                    // consumed.
                    if (Utility.checkPermission("33",user_Entity)) {

                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getString(R.string.areyousure) + " " + items.get(getAdapterPosition()).getUserType() + " : " + items.get(getAdapterPosition()).getUserName() + " ?")
                                .setConfirmText(context.getString(R.string.ok))
                                .setCancelText(context.getString(R.string.cancel))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();

                                        // The position is read again when the user confirms, and
                                        // deletion goes through the static ManageSalesMen_List
                                        // method by user id.
                                        ManageSalesMen_List.deleteCreatedUser(items.get(getAdapterPosition()).getID());


                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // run.
                    return true;
                }

            });
        }
    }





}
