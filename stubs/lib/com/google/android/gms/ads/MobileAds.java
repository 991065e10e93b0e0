// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): an ad
// service, so there is no network; only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
