/*
 * Click handler that the list adapter creates for each row's pay button. On click it opens
 * PaymentWebviewActivity with the payment's id, amount, reference number and user id as extras,
 * starting it from the adapter's context.
 */
package com.payment;

import android.content.Intent;
import android.view.View;

class PaymentClickListener implements View.OnClickListener {
    final PaymentListAdapter adapter;
    final Payment payment;

    PaymentClickListener(PaymentListAdapter adapter, Payment payment) {
        this.adapter = adapter;
        this.payment = payment;
    }

    @Override
    public void onClick(View v) {
        Intent myIntent = new Intent(adapter.context, PaymentWebviewActivity.class);
        // Id and user id go in as int extras, amount and reference number as String extras.
        myIntent.putExtra("payment_id", payment.getId());
        myIntent.putExtra("payment_amount", payment.getAmount());
        myIntent.putExtra("payment_ref_number", payment.getReferenceNumber());
        myIntent.putExtra("payment_user_id", payment.getUserId());
        adapter.context.startActivity(myIntent);

    }
}
