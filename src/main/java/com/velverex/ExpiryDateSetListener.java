package com.velverex;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Writes the picked date into the license plate expiry field as month/day/year, unpadded, the
 * format Numberplate uses for the driver's license.
 */
class ExpiryDateSetListener implements DatePickerDialog.OnDateSetListener
{
    final LicenseInfo licenseInfo;

    ExpiryDateSetListener(LicenseInfo licenseInfo)
    {
        this.licenseInfo = licenseInfo;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        this.licenseInfo.expiryDateField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
    }
}
