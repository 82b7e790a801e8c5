/*
 * Handles the push-notification checkbox in Settings and ignores changes on any other view id. A
 * change with a network, a stored user id and, when enabling, a completed save sets pushEnabled,
 * tracks the event and shows a message. It then re-reads the user's profile row from the local
 * database, sends the whole profile with the new flag and the device token through a
 * WebServiceTask, and sets pendingSave to 1. Each refusal (save not complete, no user id, no
 * network) shows a dialog and unchecks the box, with the listener detached around that change.
 */
package com.velverex;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

class PushToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final Settings settings;

    PushToggleListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
	public void onCheckedChanged(CompoundButton buttonView,
	        boolean isChecked)
    {
        if (buttonView.getId() == R.id.pushNotiCheck)
        {
            if (DealershipApplication.isNetworkAvailable(this.settings))
            {
                // Only turning the box on is refused while saveComplete is 0. Turning it off
                // passes through to the steps below.
                if ((this.settings.saveComplete == 0) && (isChecked))
                {
                    this.settings.showSettingsWarning(this.settings.getResources().getString(R.string.no_gmail));
                    // The listener is detached while the box is unchecked, so the disable path
                    // below does not run for a change the user did not ask for.
                    this.settings.cbpushnoti.setOnCheckedChangeListener(null);
                    this.settings.cbpushnoti.setChecked(false);
                    this.settings.cbpushnoti.setOnCheckedChangeListener(this);
                    return;
                }
                // With no user id there is no profile row to send, so control falls past this
                // block to the create-profile dialog.
                if (this.settings.userId != null)
                {
                    // pushEnabled is set from the new state before the profile is read, because
                    // both the params bundle and the request take their flag from it.
                    if (isChecked)
                    {
                        this.settings.pushEnabled = true;
                        DealershipApplication.trackEvent("Push Notification Enabled", this.settings.getResources().getString(R.string.push_notification_enable));
                        this.settings.showMessageDialog(this.settings.getResources().getString(R.string.push_noti_unable));
                    }
                    else
                    {
                        this.settings.pushEnabled = false;
                        DealershipApplication.trackEvent("Push Notification Disabled", this.settings.getResources().getString(R.string.push_notification_disable));
                        this.settings.showMessageDialog(this.settings.getResources().getString(R.string.push_noti_disable));
                    }
                    // The cursor is stored on Settings as lastCursor, and only its first row is
                    // read. With no rows, nothing is sent and pendingSave keeps its old value.
                    this.settings.lastCursor = this.settings.dbHelper.getUserProfile(this.settings.database, this.settings.userId);
                    if ((this.settings.lastCursor.getCount() > 0) && (this.settings.lastCursor.moveToNext()))
                    {
                        // params mirrors the profile row and holds pushNotiFlag as 1 or 0;
                        // enabling gives 1. The request below sends the same flag as a boolean
                        // under pushNotifFlag.
                        this.settings.params = new Bundle();
                        this.settings.params.putString("fname", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("fname")));
                        this.settings.params.putString("lname", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("lname")));
                        this.settings.params.putString("phone", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("phone")));
                        this.settings.params.putString("email", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("email")));
                        this.settings.params.putString("address", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("address")));
                        this.settings.params.putString("zipcode", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("zipcode")));
                        this.settings.params.putString("username", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("username")));
                        this.settings.params.putString("password", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("password")));
                        this.settings.params.putInt("pushNotiFlag", this.settings.pushEnabled ? 1 : 0);
                        JSONObject request = new JSONObject();
                        try
                        {
                            request.put("webservice", DealershipApplication.changePersonalProfileAction);
                            request.put("dealerId", this.settings.getResources().getString(R.string.dealer_id));
                            if (this.settings.userId != null)
                                request.put("userId", this.settings.userId);
                            request.put("firstName", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("fname")));
                            request.put("lastName", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("lname")));
                            request.put("phoneNumber", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("phone")));
                            request.put("email", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("email")));
                            request.put("address", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("address")));
                            request.put("postalCode", this.settings.lastCursor.getString(this.settings.lastCursor.getColumnIndex("zipcode")));
                            // userName and password are sent as the fixed values written here, not
                            // taken from the row, while params holds the row's values.
                            request.put("userName", "");
                            request.put("password", "password");
                            request.put("pushNotifFlag", this.settings.pushEnabled);
                            // The token is read from prefs under notification_token. If it was
                            // never stored, it is null, and JSONObject.put with a null value
                            // removes the key, so the request then has no token field.
                            String token = this.settings.prefs.getString("notification_token", null);
                            request.put("device", "Android");
                            request.put("token", token);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // The response goes to responseListener. pendingSave is set to 1 as soon
                        // as the task is started, not when it finishes.
                        new WebServiceTask(this.settings.context, this.settings.responseListener).execute(request.toString());
                        this.settings.pendingSave = 1;
                    }
                    return;
                }
                // No user id: the user is offered a profile to create, and the box is reset to
                // unchecked without firing this listener.
                this.settings.showCreateDialog(this.settings.getResources().getString(R.string.dont_user_profile));
                this.settings.cbpushnoti.setOnCheckedChangeListener(null);
                this.settings.cbpushnoti.setChecked(false);
                this.settings.cbpushnoti.setOnCheckedChangeListener(this);
                return;
            }
            // No network: the message is built on the base context, and the box is reset the same
            // way.
            new MessageDialog(this.settings.getBaseContext(), this.settings.getResources().getString(R.string.no_internet));
            this.settings.cbpushnoti.setOnCheckedChangeListener(null);
            this.settings.cbpushnoti.setChecked(false);
            this.settings.cbpushnoti.setOnCheckedChangeListener(this);
        }
    }
}
