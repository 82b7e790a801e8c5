package com.velverex;

import android.content.DialogInterface;

/**
 * OK button of the quote's thank-you dialog: closes the dialog and the quote screen.
 */
class ThankYouListener implements DialogInterface.OnClickListener
{
    final MyVehicleQuote quote;

    ThankYouListener(MyVehicleQuote quote)
    {
        this.quote = quote;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        this.quote.finish();
    }
}
