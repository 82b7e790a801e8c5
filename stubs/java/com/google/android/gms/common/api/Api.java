// Stand-in for Google Play services' Api (the client library is not served): names an API a
// client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
