/*
 * Lists unfinished orders by reference number and reserved amount, and on a long press opens a
 * dialog offering download, cancel or dismiss for that order. Download and cancel are each allowed
 * only if the user given to the constructor holds the matching function ID with access "1". When
 * an action is allowed, the row position is written into the fragment's iSelected before the
 * fragment's operation is called. Context, fragment, user and list sit in static fields shared
 * with the static ViewHolder, and each new adapter replaces them.
 */
package adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.Permission;
import entity.UnfinishedOrder;
import entity.User;

import fragment.UnfinishedOrders;

import java.util.ArrayList;

import utility.Utility;

public class UnfinishedOrderAdapter extends RecyclerView.Adapter<UnfinishedOrderAdapter.ViewHolder> {
   private static ArrayList<UnfinishedOrder> items;
    static Context context;
    static UnfinishedOrderAdapter adapter;
    static UnfinishedOrders ordersFragment;
    static User user_Entity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_ReferenceNo;
        public TextView tv_Amount;

        public ViewHolder(View itemView) {
            super(itemView);
            // Get the widgets reference from XML layout

            tv_ReferenceNo = itemView.findViewById(R.id.tv_ReferenceNo);
            tv_Amount = itemView.findViewById(R.id.tv_Amount);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // The dialog's confirm button is the download action and its cancel button is
                    // the cancel-order action. A separate button added below closes the dialog
                    // without doing either.
                    final SweetAlertDialog dialog=new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getString(R.string.order_cancel_download))
                            .setConfirmText(context.getString(R.string.download))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Without function ID "21" a toast is shown and the dialog
                                    // stays open, because it is dismissed only on the allowed
                                    // path.
                                    if(CheckPermission("21")) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // iSelected is set first so that it holds this row's
                                        // position when the operation starts.
                                        ordersFragment.iSelected=getAdapterPosition();
                                        ordersFragment.downloadRequestOperation();
                                    }
                                    else
                                    {
                                        Utility.normal(context,context.getString(R.string.no_access)).show();
                                    }
                                }
                            })
                            .setCancelButton(context.getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    // Cancelling the order needs function ID "16"; without it, the
                                    // same no-access toast appears and the dialog stays open.
                                    if(CheckPermission("16")) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        ordersFragment.iSelected=getAdapterPosition();
                                        ordersFragment.cancelRequestOperation();
                                    }
                                    else
                                    {
                                        Utility.normal(context,context.getString(R.string.no_access)).show();
                                    }
                                }
                            });

                    // A plain close button is added as the dialog's custom view, because its
                    // confirm and cancel buttons both start operations.
                    Button receiveBtn = new Button(context);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    receiveBtn.setLayoutParams(params);

                    receiveBtn.setText(context.getString(R.string.dismiss));
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        receiveBtn.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button));
                    else
                        receiveBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.button));

                    receiveBtn.setTextColor(context.getResources().getColor(R.color.white));
                    receiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // dialog is declared final so this listener can capture it; it closes
                            // without animation.
                            dialog.dismiss();
                        }
                    });

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(receiveBtn);

                    dialog.setCustomView(linearLayout);
                    dialog.show();
                    // Returning false reports the long press as not handled.
                    return false;
                }
            });
        }

    }

    // Constructor
    public UnfinishedOrderAdapter(User user, ArrayList<UnfinishedOrder> data, Context cont, UnfinishedOrders fragment) {
        items = data;
        adapter = this;
        context=cont;
        ordersFragment=fragment;
        user_Entity=user;
    }

    @Override
    public UnfinishedOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unfinished_order_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Get the data model based on position
        final UnfinishedOrder unfinishedOrder = items.get(position);


        holder.tv_ReferenceNo.setText(unfinishedOrder.getReferenceNo());
        holder.tv_Amount.setText(unfinishedOrder.getTotalAmountReserved());


        holder.itemView.setTag(unfinishedOrder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Walks the user's permission list in order and stops at the first entry whose function ID
     * equals fId, ignoring case; that entry alone decides, and only access exactly "1" gives true.
     * With entries ("21","0") then ("21","1") the result is false, and a list with no match also
     * gives false.
     */
    private static boolean CheckPermission(String fId) {
        boolean permission = false;
        for (int i = 0; i < user_Entity.getPermissions().getPermission().size(); i++) {
            Permission p = user_Entity.getPermissions().getPermission().get(i);
            if (p.getFunctionID().equalsIgnoreCase(fId)) {
                if (p.getAccess().equals("1"))
                    permission = true;
                else
                    permission = false;
                break;
            }
        }
        return permission;
    }

}
