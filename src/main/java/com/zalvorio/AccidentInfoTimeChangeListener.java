/*
 * Handles a time picked for a stored month, day and year. A combined moment after now is rejected
 * with a toast. Otherwise the date and a 12-hour time with AM/PM are written into
 * AccidentInfo.dateTimeField. The picked hour and minute are saved on the owner before the check,
 * so they stay even when the time is rejected.
 */
package com.zalvorio;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

class AccidentInfoTimeChangeListener implements android.app.TimePickerDialog.OnTimeSetListener
{
	final AccidentInfo owner;
	final int month;
	final int day;
	final int year;

	AccidentInfoTimeChangeListener(AccidentInfo accident_info, int month, int day, int year)
	{
		owner = accident_info;
		this.month = month;
		this.day = day;
		this.year = year;
	}

	/**
	 * The picked hour and minute are applied to the picked month/day/year, so only a moment after
	 * now is rejected.
	 */
	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {

		Calendar pickedTime = Calendar.getInstance();
		// Seconds and milliseconds keep their current values, so picking today's current minute is
		// not later than now.
		pickedTime.set(year, month, day);
		pickedTime.set(Calendar.HOUR_OF_DAY, hour);
		pickedTime.set(Calendar.MINUTE, minute);
		owner.pickedHour = hour;
		owner.pickedMinute = minute;

		Calendar now = GregorianCalendar.getInstance();
		if (pickedTime.after(now)){
			Toast.makeText(owner.getActivity(), "Cannot select a future time", Toast.LENGTH_SHORT).show();

		} else {

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, owner.pickedHour);
			cal.set(Calendar.MINUTE, owner.pickedMinute);

			String token = "";
			// AM_PM follows the 24-hour hour set above: 0 to 11 gives AM and 12 to 23 gives PM.
			if (cal.get(Calendar.AM_PM) == 0)
				token = "AM";
			else if (cal.get(Calendar.AM_PM) == 1)
				token = "PM";

			// Add extra '0' if minutes < 10
			String pickedMins = owner.pickedMinute + "";
			if (pickedMins.length() < 2)
				pickedMins = "0" + pickedMins;

			// Change the hour format 13:00 -> 1:00
			if (owner.pickedHour > 12) {
				// After this, owner.pickedHour holds the 12-hour value; hour 14 with minute 5
				// becomes 2 and is shown as "2: 05 PM".
				owner.pickedHour-=12;
			}

			// month is 0-based, so 1 is added for display.
			AccidentInfo.dateTimeField.setText((month + 1) + "-" + day  + "-"+ year + " " + "  " + owner.pickedHour + ": "
			                                                            + pickedMins + " " + token);

		}
	}
}
