/*
 * RecyclerView adapter that shows transfer history entries in history_item2 rows. Each row shows
 * the date, destination account ID and name, old and new balances with a " BD" suffix, reference
 * number, comment and a single amount. The amount is the credit when the debit is "0" and the
 * debit otherwise.
 */
package fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrario.R;

import entity.TransferHistory_Entity;

import java.util.ArrayList;

class History_Adapter extends RecyclerView.Adapter{
    Activity activity;
    /**
     * Held by reference; getItemCount reads its size on each call, so the caller must notify the
     * adapter after changing it.
     */
    ArrayList<TransferHistory_Entity> h_list;

    public History_Adapter(Activity activity,ArrayList<TransferHistory_Entity> h_list)
    {
        this.activity=activity;
        this.h_list=h_list;
    }

    /**
     * Finds every row view once, when the row is created, so binding a row only sets text.
     */
    public static class History_ViewHolder extends RecyclerView.ViewHolder{
        public TextView account_name,datetime,old_balance,tid,new_balance,amount,comment,reference_no;

        public History_ViewHolder(View itemView) {
            super(itemView);

            account_name=itemView.findViewById(R.id.account_name);
            datetime=itemView.findViewById(R.id.datetime);
            old_balance=itemView.findViewById(R.id.old_balance);
            tid=itemView.findViewById(R.id.tid);
            new_balance=itemView.findViewById(R.id.new_balance);
            amount=itemView.findViewById(R.id.amount);
            comment=itemView.findViewById(R.id.comment);
            reference_no=itemView.findViewById(R.id.reference_no);



        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item2, parent, false);
        History_ViewHolder vh = new History_ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransferHistory_Entity e = h_list.get(position);
        // The cast always holds, because onCreateViewHolder creates only History_ViewHolder
        // instances.
        History_ViewHolder e_holder = (History_ViewHolder)holder;

        e_holder.datetime.setText(e.getTR_Date());
        e_holder.tid.setText(e.getTR_DestinationAccountID());
        e_holder.account_name.setText(e.getTR_DestinationAccountName());
        e_holder.old_balance.setText(e.getTR_OLDBalance()+" BD");
        e_holder.new_balance.setText(e.getTR_NEWBalance()+" BD");
        e_holder.reference_no.setText(e.getTR_REFNO());
        e_holder.comment.setText(e.getTR_Comment());

        // This is an exact string comparison; for example, debit "0" with credit "25" shows "25
        // BD", while a debit written as "0.000" would be shown as the amount.
        if(e.getTR_Debit().equals("0"))
        {
            e_holder.amount.setText(e.getTR_Credit()+" BD");
        }
        else
        {
            e_holder.amount.setText(e.getTR_Debit()+" BD");
        }

    }

    @Override
    public int getItemCount() {
        return h_list.size();
    }
}
