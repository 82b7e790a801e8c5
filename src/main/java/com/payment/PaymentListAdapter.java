/*
 * Binds a list of payments to list rows. Each row shows the reformatted date, the amount and
 * either a pay button or a coloured status badge. Rows are recycled through a ViewHolder stored in
 * the view's tag, so every visible property is reset on each bind. Each pay button gets a
 * PaymentClickListener bound to its row's payment.
 */
package com.payment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrarel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PaymentListAdapter extends BaseAdapter {

    /**
     * Package-private so that PaymentClickListener can start the activity from it.
     */
    Context context;
    LayoutInflater inflater;
    private ArrayList<Payment> payments;

    public PaymentListAdapter(Context context, ArrayList<Payment> payments) {
        this.context = context;
        this.payments = payments;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Reformats the stored date for display; returns the input unchanged if it cannot be parsed
    private String formatDate(String date) {
        // In this pattern the second field is the day and the third is the month, and hh is a
        // 12-hour clock. A string that fails to parse is logged and returned as given.
        SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-dd-MM hh:mm:ss", Locale.getDefault());
        Date newDate;
        SimpleDateFormat displayFormat;
        try {
            newDate = storedFormat.parse(date);
            displayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            date = displayFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Payment, so callers must index the list themselves to get
        // the payment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Payment payment = payments.get(position);

        // A row is inflated and its child views are looked up only when there is no recycled view.
        // The holder is saved in the tag for later binds.
        if(convertView == null)
        {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.listview_payment, parent, false);

            holder.dateView = convertView.findViewById(R.id.payment_date);
            holder.amountView = convertView.findViewById(R.id.payment_amount);
            holder.payButton = convertView.findViewById(R.id.make_payment);
            holder.statusView = convertView.findViewById(R.id.payment_status);
            holder.rowLayout = convertView.findViewById(R.id.payment_item_row);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even rows are gray and odd rows white. The background is set on every bind because a
        // recycled row keeps its previous one.
        if (position %2 ==0) {
            holder.rowLayout.setBackgroundResource(R.drawable.payment_rectangle_gray);
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.payment_rectangle_white);
        }

        String date = payment.getDate();

        date = formatDate(date);

        holder.dateView.setText(date);

        holder.amountView.setText(payment.getAmount());

        holder.statusView.setText(payment.getStatus());

        // The status view's background must be a GradientDrawable, or this cast throws. It is
        // mutated so that its colour is this row's own, not the state shared by every badge.
        GradientDrawable shape =  (GradientDrawable)holder.statusView.getBackground().mutate();


        String status = payment.getStatus().toLowerCase(Locale.getDefault());

        // Every branch sets both visibilities because recycled rows keep the previous state.
        // Pending and unrecognised statuses show the pay button. Paid and failed show the badge,
        // coloured per status.
        if (status.equalsIgnoreCase(context.getResources().getString(R.string.payment_pending))) {
            //pending
            holder.payButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.payment_status_paid))) {
            //paid
            holder.statusView.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.GONE);
            shape.setColor(context.getResources().getColor(R.color.payment_paid));
        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.payment_status_failed))) {
            //failed
            holder.statusView.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.GONE);
            shape.setColor(context.getResources().getColor(R.color.payment_failure));
        } else {
            holder.payButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that a recycled button opens the payment now in
        // this row, not the one it showed before.
        holder.payButton.setOnClickListener(new PaymentClickListener(this, payment));

        return convertView;
    }


    /**
     * Caches a row's child views so that getView does not look them up again on each bind.
     */
    class ViewHolder
    {
        TextView dateView;
        TextView amountView;
        Button payButton;
        TextView statusView;
        LinearLayout rowLayout;
    }


}
