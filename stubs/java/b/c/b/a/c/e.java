// Stand-in for Google Play services' availability check under the name the code uses
// (b.c.b.a.c.e.c): the same answer as GooglePlayServicesUtil.isGooglePlayServicesAvailable.
package b.c.b.a.c;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class e {

    public static int c(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }
}
