// Stand-in for Google Play services' fused LocationListener, under the name the code uses (c_2).
// The screens that implement it never register for updates, so it declares no method.
package com.google.android.gms.location;

public interface c_2 {
}
