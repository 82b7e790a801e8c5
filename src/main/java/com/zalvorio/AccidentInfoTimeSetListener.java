/*
 * Writes the chosen time, together with the date carried over from AccidentInfoDateSetListener,
 * into AccidentInfo.dateTimeField as month-day-year plus a 12-hour time with AM/PM. The picked
 * hour and minute are stored on the date listener's owner, where the next time picker reads them
 * when it is built. No future-time check happens here.
 */
package com.zalvorio;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class AccidentInfoTimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener
{
	final int month;
	final int day;
	final int year;
	final AccidentInfoDateSetListener dateListener;

	AccidentInfoTimeSetListener(AccidentInfoDateSetListener dateSet, int month, int day, int year)
	{
		dateListener = dateSet;
		this.month = month;
		this.day = day;
		this.year = year;
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {

		dateListener.owner.pickedHour = hour;
		dateListener.owner.pickedMinute = minute;

		// AM/PM token for the picked hour.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, dateListener.owner.pickedHour);
		cal.set(Calendar.MINUTE, dateListener.owner.pickedMinute);

		String token = "";
		if (cal.get(Calendar.AM_PM) == 0)
			token = "AM";
		else if (cal.get(Calendar.AM_PM) == 1)
			token = "PM";

		// Add extra '0' if minutes < 10
		String pickedMins = dateListener.owner.pickedMinute + "";
		// A single-digit minute gets a leading zero: 5 becomes "05".
		if (pickedMins.length() < 2)
			pickedMins = "0" + pickedMins;

		// Change the hour format 13:00 -> 1:00
		if (dateListener.owner.pickedHour > 12) {
			// owner.pickedHour is left in 12-hour form; hour 15 with minute 30 ends as 3 and is
			// shown as "3: 30 PM".
			dateListener.owner.pickedHour-=12;
		}

		AccidentInfo.dateTimeField.setText((month + 1) + "-" + day
				+ "-" + year + " " + "  " + dateListener.owner.pickedHour
				+ ": " + pickedMins + " " + token);
	}
}
