package app.dealer;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/* 
 * This class formats numbers with thousands separators
 * 
 */
public class NumberFormatter 
{
	public String formatNumber(String number)
	{
		String formatted = "0";
		// US symbols: the callers take "," as the thousands separator and "." as the decimal point.
		DecimalFormat df = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		if(number.contains("."))
		{
			// The dot becomes a colon because split takes a regex, where "." matches any
			// character. "1234.5" gives "1,234.5", and ".5" gives "0.5".
			number = number.replace(".", ":");
			String nums[] = number.split(":", -1);
			if(TextUtils.isEmpty(nums[0]))
				nums[0] = "0";
			formatted = (df.format(Long.parseLong(nums[0]))+"."+nums[1]);
		}
		else
		{
			// Non-numeric input throws NumberFormatException.
			formatted = (df.format(Long.parseLong(number)));

		}
		return formatted;
	}

	public String formatAmount(String number)
	{
		return formatNumber(number);
	}
}
