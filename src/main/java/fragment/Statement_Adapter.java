/*
 * Binds a list of balance statement entries to RecyclerView rows, one statement_item2 layout per
 * entry. onCreateViewHolder inflates a row and caches its views in Statement_ViewHolder;
 * onBindViewHolder fills them from the entry at that position, hides optional lines when their
 * field is blank and works out the balance before the transaction.
 */
package fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.R;

import entity.Balance_Statement_Entity;

import java.util.ArrayList;

import utility.Utility;

class Statement_Adapter extends RecyclerView.Adapter {
    /**
     * Held by reference, and getItemCount reads its size each time, so changes to this list must
     * be followed by an adapter notification.
     */
    ArrayList<Balance_Statement_Entity> statements;
    Context statement_context;
    public Statement_Adapter(Context statement_context, ArrayList<Balance_Statement_Entity> statements) {
        this.statements = statements;
        this.statement_context = statement_context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.statement_item2, parent, false);
        Statement_ViewHolder vh = new Statement_ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // CalcBalance, Credit and Debit must all parse as numbers, since the old balance at the
        // end of this method is rebuilt as balance minus credit plus debit; for example balance
        // 10.5, credit 2 and debit 0 give an old balance of 8.5.
        Balance_Statement_Entity statement = statements.get(position);
        ((Statement_ViewHolder)holder).current_balance.setText(statement.getTR_CalcBalance() + " BD");
        ((Statement_ViewHolder)holder).datetime.setText(statement.getTR_DateTime());
        ((Statement_ViewHolder)holder).comment.setText(statement.getTR_Comment());
        ((Statement_ViewHolder)holder).reference_no.setText(statement.getTR_REFNO());
            // A debit of exactly "0" marks a credit entry, so the credit amount is shown;
            // otherwise the debit is shown.
            if(statement.getTR_Debit().equals("0"))
            {
                ((Statement_ViewHolder)holder).amount.setText(statement.getTR_Credit());
            }
            else
            {
                ((Statement_ViewHolder)holder).amount.setText(statement.getTR_Debit());
            }

        // Each optional line is set to GONE or VISIBLE on every bind because rows are recycled;
        // setting only one state would leave a reused row with the previous entry's visibility.
        if(statement.getTR_REFNO().equals(""))
        {
            ((Statement_ViewHolder)holder).refrenceln.setVisibility(View.GONE);
        }
        else
        {
            ((Statement_ViewHolder)holder).refrenceln.setVisibility(View.VISIBLE);
        }

        if(statement.getTR_TID().trim().equals(""))
        {
            ((Statement_ViewHolder)holder).tidln.setVisibility(View.GONE);
        }
        else
        {
            ((Statement_ViewHolder)holder).tid.setText(statement.getTR_TID().trim());
            ((Statement_ViewHolder)holder).tidln.setVisibility(View.VISIBLE);
        }


        if(statement.getTR_ServiceName().trim().equals(""))
        {
            ((Statement_ViewHolder)holder).serviceln.setVisibility(View.GONE);
        }
        else
        {
            ((Statement_ViewHolder)holder).serviceln.setVisibility(View.VISIBLE);
            ((Statement_ViewHolder)holder).service.setText(statement.getTR_ServiceName().trim());
        }


  //*********************************************************Calculate old balance*********************************************************************
        Double old_balance=Double.parseDouble(statement.getTR_CalcBalance()) - Double.parseDouble(statement.getTR_Credit()) + Double.parseDouble(statement.getTR_Debit());
        ((Statement_ViewHolder)holder).old_balance.setText(Utility.formatDoubleNumber(old_balance) + " BD");
}



    @Override
    public int getItemCount() {
        return statements.size();
    }

    public static class Statement_ViewHolder extends RecyclerView.ViewHolder {
        public TextView current_balance, old_balance, datetime, tid, service, amount, comment, reference_no;
        public LinearLayout refrenceln,serviceln,tidln;
        public Statement_ViewHolder(View itemView) {
            super(itemView);
            current_balance = itemView.findViewById(R.id.current_balance);
            old_balance = itemView.findViewById(R.id.old_balance);
            datetime = itemView.findViewById(R.id.datetime);
            tid = itemView.findViewById(R.id.tid);
            service = itemView.findViewById(R.id.service);
            amount = itemView.findViewById(R.id.amount);
            comment = itemView.findViewById(R.id.comment);
            reference_no = itemView.findViewById(R.id.reference_no);
            // Lets the user select and copy the reference number from the row.
            reference_no.setTextIsSelectable(true);
            refrenceln = itemView.findViewById(R.id.refrenceln);
            serviceln = itemView.findViewById(R.id.serviceln);
            tidln = itemView.findViewById(R.id.tidln);
        }
    }
}
