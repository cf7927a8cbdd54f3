/*
 * Lists stock request lines, each showing a service name, quantity and amount, and lets a long
 * press delete a line after a confirm dialog. The list, the Context and the adapter itself are
 * kept in static fields so the static ViewHolder's listener can show the dialog, remove from the
 * same list and refresh the view. Each new adapter replaces all three.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.OrderDetails;

import java.util.ArrayList;

public class StockRequestAdapter extends RecyclerView.Adapter<StockRequestAdapter.ViewHolder> {
   private static ArrayList<OrderDetails> items;
    static Context context;
    static StockRequestAdapter adapter;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_ServiceName;
        public TextView tv_Qty;
        public TextView tv_Amount;

        public ViewHolder(View itemView) {
            super(itemView);
            // Get the widgets reference from XML layout

            tv_ServiceName = itemView.findViewById(R.id.tv_ServiceName);
            tv_Qty = itemView.findViewById(R.id.tv_Qty);
            tv_Amount = itemView.findViewById(R.id.tv_Amount);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SweetAlertDialog dialog=new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getString(R.string.delete_msg))
                            .setConfirmText(context.getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    sweetAlertDialog.dismissWithAnimation();

                                    // remove(Object) drops the first element equal to the one at
                                    // this position. That is this row unless an earlier element
                                    // compares equal to it. The whole list is then redrawn with
                                    // notifyDataSetChanged.
                                    items.remove(items.get(getAdapterPosition()));

                                    adapter.notifyDataSetChanged();

                                }
                            })
                            .setCancelButton(context.getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    sweetAlertDialog.dismissWithAnimation();

                                }
                            });

                    dialog.show();
                    // Returning false reports the long press as not handled, so a click on release
                    // can still fire on this row.
                    return false;
                }
            });
        }
    }

    // Constructor
    public StockRequestAdapter(ArrayList<OrderDetails> data, Context cont) {
        items = data;
        adapter = this;
        // The long-press dialog is built from this context, so it has to be one that can show a
        // dialog, such as the hosting Activity.
        context=cont;
    }

    @Override
    public StockRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stock_request_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        final OrderDetails orderDetails = items.get(position);

        // Set item views based on views and data model
        holder.tv_ServiceName.setText(orderDetails.getServiceName());
        holder.tv_Qty.setText(Integer.toString(orderDetails.getQty()));
        // The amount is read through doubleValue() and printed by Double.toString, so 3 shows as
        // "3.0" and 12.5 as "12.5", with no rounding or currency format.
        holder.tv_Amount.setText(Double.toString(orderDetails.getAmount().doubleValue()));


        holder.itemView.setTag(orderDetails);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
