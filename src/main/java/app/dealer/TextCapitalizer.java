package app.dealer;

/* 
 * utility class for capitalizing the first letter
 * of every word of the string passed to it
 */

public class TextCapitalizer 
{
	public String toTitleCase(String string)
	{
		// Lowercasing first leaves only each word's first letter upper case, so "NEW car" becomes
		// "New Car".
		String str = string.toLowerCase();
	    char[] arr = str.toCharArray();
	    boolean capitalizeNext = true;

	    for (int i = 0; i < str.length(); i++) {
	        // Any whitespace, including tabs and newlines, starts a new word.
	        if ((Character.isWhitespace(arr[i]))) 
	        {
	            capitalizeNext = true;
	        } 
	        else if (capitalizeNext) 
	        {
	            arr[i] = Character.toUpperCase(arr[i]);
	            capitalizeNext = false;
	        }
	    }
	    String value = new String(arr);
	    return value;
	}
}
