package com.zalvorio;

import android.view.View;
import android.widget.AdapterView;

class AccidentInfoSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener
{
        final AccidentInfo owner;

        AccidentInfoSpinnerListener(AccidentInfo accident_info) {
                owner = accident_info;
        }
        
        /**
         * vehicleTouched is set by the spinner touch listener. A selection after a touch counts as a
         * user choice and sets hasChanges. Other selections clear hasChanges. Any item
         * containing "Choose" counts as no vehicle selected.
         */
        public void onItemSelected(AdapterView adapterView, View view, int position, long id)
        {
            if(AccidentInfo.vehicleTouched)
            {
                AccidentInfo.vehicle = AccidentInfo.vehicleSpinner.getSelectedItem().toString();
                if(AccidentInfo.vehicle.contains("Choose"))
                	AccidentInfo.vehicleSelected = false;
                else 
                	AccidentInfo.vehicleSelected = true;
                AccidentInfo.hasChanges = true;
                AccidentInfo.vehicleTouched = false;
            } else {
            	
            	String vehicleType = AccidentInfo.vehicleSpinner.getSelectedItem().toString();
            	
                AccidentInfo.hasChanges = false;
                if(vehicleType.contains("Choose")){
                	AccidentInfo.vehicleTouched = false;
                	AccidentInfo.vehicleSelected = false;
                } else 
                	AccidentInfo.vehicleSelected = true;
            }
        }

        public void onNothingSelected(AdapterView adapterview)
        {
        }
};
