package app.dealer;

import java.io.InputStream;
import java.io.OutputStream;

/* utility class for copying stream */ 
public class StreamUtils 
{
    public static void copyStream(InputStream input, OutputStream output)
    {
    	// A read or write error reaches the caller, and neither stream is closed here.
    	try
    	{
		    byte[] buffer = new byte[1024];
		    int bytesRead;
		    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
		    {
		        output.write(buffer, 0, bytesRead);
		    }
    	}
    	catch(Exception e)
    	{
    		throw new RuntimeException(e);
    	}
    }
}
