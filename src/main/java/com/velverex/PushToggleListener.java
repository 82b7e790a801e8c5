package com.velverex;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

/**
 * Handles the push notification checkbox on Settings. Every refused change unchecks the box again.
 * An accepted change is sent to the web service together with the stored user profile.
 */
class PushToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final Settings settings;

    PushToggleListener(Settings paramSettings)
    {
        this.settings = paramSettings;
    }

    @Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
	        boolean isChecked)
    {
        // Only the push checkbox is handled here; any other button sharing this listener is
        // ignored.
        if (paramCompoundButton.getId() == R.id.pushNotiCheck)
        {
            // The toggle can only be saved online, so without a network it falls through to the
            // message and reset at the bottom.
            if (DealershipApplication.isNetworkAvailable(this.settings))
            {
                // Enabling is refused while saveComplete is 0; disabling still goes through.
                if ((this.settings.saveComplete == 0) && (isChecked))
                {
                    this.settings.showSettingsWarning(this.settings.getResources().getString(R.string.no_gmail));
                    // The listener is detached while the box is unchecked, so the disable path
                    // below does not run for a change the user did not ask for.
                    PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(null);
                    PushToggleListener.this.settings.cbpushnoti.setChecked(false);
                    PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(this);
                    return;
                }
                // Sending the change needs a user id; without one the create-profile dialog is
                // offered instead.
                if (PushToggleListener.this.settings.userId != null)
                {
                    if (isChecked)
                    {
                        PushToggleListener.this.settings.pushEnabled = true;
                        DealershipApplication.trackEvent("Push Notification Enabled", PushToggleListener.this.settings.getResources().getString(R.string.push_notification_enable));
                        PushToggleListener.this.settings.showMessageDialog(PushToggleListener.this.settings.getResources().getString(R.string.push_noti_unable));
                    }
                    else
                    {
                        PushToggleListener.this.settings.pushEnabled = false;
                        DealershipApplication.trackEvent("Push Notification Disabled", PushToggleListener.this.settings.getResources().getString(R.string.push_notification_disable));
                        PushToggleListener.this.settings.showMessageDialog(PushToggleListener.this.settings.getResources().getString(R.string.push_noti_disable));
                    }
                    // The profile is read after pushEnabled is set, so the request below carries
                    // the new state.
                    PushToggleListener.this.settings.lastCursor = PushToggleListener.this.settings.vehicleDao.getUserProfile(PushToggleListener.this.settings.database, PushToggleListener.this.settings.userId);
                    // An empty cursor skips the request, leaving the box in its new state with
                    // nothing sent.
                    if ((PushToggleListener.this.settings.lastCursor.getCount() > 0) && (PushToggleListener.this.settings.lastCursor.moveToNext()))
                    {
                        PushToggleListener.this.settings.params = new Bundle();
                        PushToggleListener.this.settings.params.putString("fname", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("fname")));
                        PushToggleListener.this.settings.params.putString("lname", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("lname")));
                        PushToggleListener.this.settings.params.putString("phone", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("phone")));
                        PushToggleListener.this.settings.params.putString("email", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("email")));
                        PushToggleListener.this.settings.params.putString("address", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("address")));
                        PushToggleListener.this.settings.params.putString("zipcode", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("zipcode")));
                        PushToggleListener.this.settings.params.putString("username", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("username")));
                        PushToggleListener.this.settings.params.putString("password", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("password")));
                        PushToggleListener.this.settings.params.putInt("pushNotiFlag", PushToggleListener.this.settings.pushEnabled ? 1 : 0);
                        // The keys here are the service's names (firstName, postalCode,
                        // pushNotifFlag), which differ from the cursor column names.
                        JSONObject localJSONObject = new JSONObject();
                        try
                        {
                            localJSONObject.put("webservice", DealershipApplication.changePersonalProfileAction);
                            localJSONObject.put("dealerId", PushToggleListener.this.settings.getResources().getString(R.string.dealer_id));
                            if (PushToggleListener.this.settings.userId != null)
                                localJSONObject.put("userId", PushToggleListener.this.settings.userId);
                            localJSONObject.put("firstName", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("fname")));
                            localJSONObject.put("lastName", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("lname")));
                            localJSONObject.put("phoneNumber", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("phone")));
                            localJSONObject.put("email", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("email")));
                            localJSONObject.put("address", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("address")));
                            localJSONObject.put("postalCode", PushToggleListener.this.settings.lastCursor.getString(PushToggleListener.this.settings.lastCursor.getColumnIndex("zipcode")));
                            localJSONObject.put("userName", "");
                            localJSONObject.put("password", "password");
                            localJSONObject.put("pushNotifFlag", PushToggleListener.this.settings.pushEnabled);
                            // token is null when no notification_token is stored; JSONObject.put
                            // with a null value removes the key, so the request then has no token
                            // field.
                            String token = PushToggleListener.this.settings.prefs.getString("notification_token", null);
                            localJSONObject.put("device", "Android");
                            localJSONObject.put("token", token);
                        }
                        catch (JSONException localJSONException)
                        {
                            // A JSONException only leaves the remaining keys unset; the request is
                            // still sent with whatever was put so far.
                            localJSONException.printStackTrace();
                        }
                        String[] arrayOfString = new String[1];
                        arrayOfString[0] = localJSONObject.toString();
                        // The whole JSON goes as the task's single string argument, and the reply
                        // arrives at settings.responseListener.
                        new WebServiceTask(PushToggleListener.this.settings.context, PushToggleListener.this.settings.responseListener).execute(arrayOfString);
                        // pendingSave is set as soon as the task is started, not when it
                        // completes.
                        PushToggleListener.this.settings.pendingSave = 1;
                    }
                    return;
                }
                PushToggleListener.this.settings.showCreateDialog(PushToggleListener.this.settings.getResources().getString(R.string.dont_user_profile));
                PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(null);
                PushToggleListener.this.settings.cbpushnoti.setChecked(false);
                PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(this);
                return;
            }
            new MessageDialog(PushToggleListener.this.settings.getBaseContext(), PushToggleListener.this.settings.getResources().getString(R.string.no_internet));
            PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(null);
            PushToggleListener.this.settings.cbpushnoti.setChecked(false);
            PushToggleListener.this.settings.cbpushnoti.setOnCheckedChangeListener(this);
        }
    }
}
