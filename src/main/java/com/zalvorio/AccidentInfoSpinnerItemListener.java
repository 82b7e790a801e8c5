/*
 * Stores the selected weather option in AccidentInfo.weather, and marks unsaved changes only once
 * the weather field has been touched.
 */
package com.zalvorio;

import android.view.View;
import android.widget.AdapterView;

class AccidentInfoSpinnerItemListener implements android.widget.AdapterView.OnItemSelectedListener
{
        final AccidentInfo owner;

        AccidentInfoSpinnerItemListener(AccidentInfo accident_info) {
                owner = accident_info;
        }

        public void onItemSelected(AdapterView spinner, View view, int position, long id)
        {
            // position indexes owner.weatherOptions, so that list must match the spinner adapter's
            // order and size.
            AccidentInfo.weather = owner.weatherOptions.get(position);
            if(AccidentInfo.weatherTouched)
                AccidentInfo.hasChanges = true;
        }

        public void onNothingSelected(AdapterView adapterview)
        {
            AccidentInfo.hasChanges = false;
        }

}
