/*
 * Handles a date chosen in the appointment date picker. It compares the picked day with the day
 * held in RequestForAppointment's selectedDay, selectedMonth and selectedYear, and sets that
 * object's dateFlag from the result. It then writes the pick as month-day-year text with a
 * trailing space into both pickDateValue and pickdate.
 */
package com.service;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/* listener for the date picker */
class AppointmentDateSetListener implements DatePickerDialog.OnDateSetListener{
	/**
	 * The form this listener reads the stored day from and writes the picked date and flag back
	 * to.
	 */
	final RequestForAppointment appointment;
	AppointmentDateSetListener(RequestForAppointment appointment)
	{
		this.appointment = appointment;
	}
	
	public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
       cal.set(year, monthOfYear  , dayOfMonth);
       // selectedMonth is zero-based like the picker's monthOfYear, so one is added to fit the
       // one-based MM field; for example selectedMonth 2 with selectedDay 5 builds "5-3-" followed
       // by the year, which parses as the 5th of March.
       int storedMonth = appointment.selectedMonth + 1 ;
       SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
       Date storedDate;
       Date pickedDate;
       
          // All three branches write the same text and pickdate; only dateFlag differs.
          try {
         storedDate = formatter.parse(appointment.selectedDay+"-"+storedMonth+"-"+appointment.selectedYear);
         pickedDate = formatter.parse(dayOfMonth+"-"+(monthOfYear+1)+"-"+year);
         // dateFlag is 0 only for a date before the stored one
         if((appointment.selectedDay+"-"+storedMonth + "-" +appointment.selectedYear).equals(dayOfMonth+"-"+(monthOfYear+1)+"-"+year)) {
         	appointment.dateFlag = 1;
       		
       		appointment.pickDateValue
       				.setText((monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ");
       		appointment.pickdate = (monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ";
           }else if(pickedDate.before(storedDate)){
            	appointment.dateFlag = 0;
           		
           		appointment.pickDateValue
           				.setText((monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ");
           		appointment.pickdate = (monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ";
               
            } else {
            	
            	appointment.dateFlag = 1;
           		
           		appointment.pickDateValue
           				.setText((monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ");
           		appointment.pickdate = (monthOfYear+1) + "-" + dayOfMonth + "-" + year+" ";
           		
           }
       	
       	
       } catch (ParseException e) {
         // On a parse failure dateFlag, the text and pickdate keep their previous values.
         e.printStackTrace();
       }
		
	}
	
}
