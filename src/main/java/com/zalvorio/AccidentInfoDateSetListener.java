/*
 * Checks the day picked in the date dialog and, when that day is not after now, opens a time
 * picker. AccidentInfoTimeSetListener then writes the result into the date/time field. The owner's
 * pickingDate flag gates this handler: it is checked and cleared here, so only the first date
 * callback after the date button sets it is acted on.
 */
package com.zalvorio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/* Rejects future dates and opens the time picker for a valid date. */
class AccidentInfoDateSetListener implements android.app.DatePickerDialog.OnDateSetListener
{
	final AccidentInfo owner;

	AccidentInfoDateSetListener(AccidentInfo accident_info) {
    owner = accident_info;
	}

  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    // The calendar keeps the current time of day and takes only the picked date. Picking today
    // therefore compares as not after now and passes, while any later day fails.
    Calendar pickedDate = Calendar.getInstance();
    pickedDate.set(Calendar.YEAR, year);
    pickedDate.set(Calendar.MONTH, month);
    pickedDate.set(Calendar.DATE, day);
    Calendar now = Calendar.getInstance();
    now.get(Calendar.AM_PM);

    Date pickedTime = pickedDate.getTime();
    Date nowTime = now.getTime();

      if (owner.pickingDate)
      {
        owner.pickingDate=false;
        if(pickedTime.after(nowTime)){
          Toast.makeText(AccidentInfo.context, "Future date is not valid.", Toast.LENGTH_SHORT).show();

        } else {
          // month stays in the picker's 0-based form; the time listener adds 1 when it formats the
          // field.
          TimePickerDialog timePickerDialog = new TimePickerDialog(AccidentInfo.context, new AccidentInfoTimeSetListener(this, month, day, year), owner.pickedHour, owner.pickedMinute, false);
          timePickerDialog.setTitle("Select Time");

          // Calendar.HOUR_OF_DAY is 0–23, as the picker expects. It is preset from it and the
          // current minute.
          owner.pickedHour = pickedDate.get(Calendar.HOUR_OF_DAY);
          owner.pickedMinute = pickedDate.get(Calendar.MINUTE);
          timePickerDialog.updateTime(owner.pickedHour, owner.pickedMinute);
          timePickerDialog.show();
        }
      }
  }
}
