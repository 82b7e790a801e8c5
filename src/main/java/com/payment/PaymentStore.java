/*
 * Reads and writes payments in the Payment_push table of the database returned by
 * DealershipApplication.openDatabase. Queries go through readCursor, which turns each row into a
 * Payment via cursorToPayment and closes the cursor. saveFromJson maps each JSON object's short
 * keys to columns, upserts it by id and then returns the whole table ordered by id descending.
 * getAll and getById order rows by id descending.
 */
package com.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrarel.DealershipApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStore {
    private SQLiteDatabase database;
    /**
     * This projection is used by every query. cursorToPayment looks each column up by name in the
     * rows it returns.
     */
    private String[] columns =
            {"id",
                    "amount",
                    "title",
                    "description",
                    "date",
                    "status",
                    "confirmation_number",
                    "created_date",
                    "user_id",
                    "reference_number"};

    public PaymentStore(Context context) {
        database = DealershipApplication.openDatabase(context, true);
    }

    private Payment cursorToPayment(Cursor cursor) {
        Payment payment = new Payment();
        payment.setConfirmationNumber(cursor.getString(cursor.getColumnIndex("confirmation_number")));
        payment.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        payment.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
        payment.setDate(cursor.getString(cursor.getColumnIndex("date")));
        // id and user_id are read as text and parsed. Null or non-numeric values throw
        // NumberFormatException and stop the whole read.
        payment.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
        payment.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        payment.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
        payment.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        payment.setReferenceNumber(cursor.getString(cursor.getColumnIndex("reference_number")));
        return payment;
    }

    public ArrayList<Payment> getAll() {
        Cursor cursor = database.query("Payment_push", columns, null, null, null, null, "id DESC");
        return readCursor(cursor);
    }

    public ArrayList<Payment> getById(int paymentId) {
        String where = "id = " + paymentId;
        // Returns a list with the matching rows, which is empty if no row has this id.
        Cursor cursor = database.query("Payment_push", columns, where, null, null, null, "id DESC");
        return readCursor(cursor);
    }

    public ArrayList<Payment> readCursor(Cursor cursor) {
        ArrayList<Payment> payments = new ArrayList<>();
        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned. The cursor is closed here, so callers must not use it afterwards.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Payment payment = cursorToPayment(cursor);
            payments.add(payment);
            cursor.moveToNext();
        }
        cursor.close();
        return payments;
    }

    public ArrayList<Payment> saveFromJson(JSONArray jsonPayments) {
        // One ContentValues is reused for every item. Each successful item writes all nine keys
        // before upserting, so no stale value carries over into a saved row.
        ContentValues values = new ContentValues();
        for (int i = 0; i < jsonPayments.length(); i++) {
            try {
                // A missing key throws JSONException. That item is then logged and skipped, and
                // the loop goes on to the next one.
                JSONObject payment = jsonPayments.getJSONObject(i);

                // JSON keys map to columns as follows: cn to confirmation_number, des to
                // description, a to amount, s to status, uId to user_id, t to title and rn to
                // reference_number.
                String id = payment.getString("id");
                values.put("id", id);
                values.put("confirmation_number", payment.getString("cn"));
                values.put("description", payment.getString("des"));
                values.put("amount", payment.getString("a"));
                values.put("date", payment.getString("date"));
                values.put("status", payment.getString("s"));
                values.put("user_id", payment.getString("uId"));
                values.put("title", payment.getString("t"));
                values.put("reference_number", payment.getString("rn"));
                upsert(id, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getAll();
    }

    /**
     * Counts the rows whose id equals the argument, then updates them if there are any or inserts
     * one otherwise. The values must already hold that same id for an insert to create the
     * matching key.
     */
    public void upsert(String id, ContentValues values) {
        String[] whereArgs = {id};
        Cursor cursor = database.query("Payment_push", columns, "id = ?", whereArgs, null, null, null);
        if (cursor.getCount() > 0) {
            database.update("Payment_push", values, "id = ?", whereArgs);
        } else {
            database.insert("Payment_push", null, values);
        }
        cursor.close();
    }


}
