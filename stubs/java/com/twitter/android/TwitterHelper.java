// Stand-in for the Twitter OAuth helper the code builds with the app's consumer key and secret
// (a sign-in service): it only keeps the keys it is given.
package com.twitter.android;

import android.content.Context;

public class TwitterHelper {

    public final String consumerKey;
    public final String consumerSecret;

    public TwitterHelper(Context context, String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
