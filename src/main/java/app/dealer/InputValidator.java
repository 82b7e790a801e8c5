package app.dealer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* 
 * This is a utility class for validation various data and finding out if they
* are valid or not 
*/

public class InputValidator {
	Pattern pattern;
	  Matcher matcher;

	  /**
	   * Validate input string with corresponding regular expression pattern
	   * @param pattern_Id : specify the pattern
	   *     0 : text field input, regular expression: [\p{Alnum} \. \,']*
	   *     1 : phone number of the form ddd-dddd or ddd-ddd-dddd,
	   *         regular expression: (\d{3}-){1,2}\d{4}
	   *     2 : email address
	   *     3 : numeric only data of up to 16 digits, regular expression: ^[0-9]{0,16}$
	   *     4 : an invalid phone number, one with a character other than digits, spaces, ( ) + . -
	   *     any other value is treated like 0
	   * @param input : the input string
	   * @return True if validation is passed, false otherwise
	   */
	  public Boolean validate(int pattern_Id, final String input) {
		  // The pattern and matcher are kept in fields on every call, so one instance must not be
		  // used from several threads at once.
		  switch(pattern_Id)
		  {
		  case 0:
			  // matches() requires the whole input to fit. Patterns 0 and 3 both accept the empty
			  // string.
			  pattern = Pattern.compile("[\\p{Alnum} \\. \\,']*");			  
			  break;
		  case 1:
			  // Accepts 555-1234 and 555-555-1234, but not bare digits or parentheses.
			  pattern = Pattern.compile("(\\d{3}-){1,2}\\d{4}");
			  break;
		  case 2:
			  pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
			  break;
		  case 3:
			  pattern = Pattern.compile("^[0-9]{0,16}$");			  
			  break;
		  case 4:
			  pattern = Pattern.compile(".*[^0-9 ()+.\\-].*");
			  break;
		  default :
			  pattern = Pattern.compile("[\\p{Alnum} \\. \\,']*");
		  }
		  
		  // A null input throws NullPointerException here.
		  matcher = pattern.matcher(input);
		  return matcher.matches();
	  }
}
