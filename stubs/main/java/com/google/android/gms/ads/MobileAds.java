// Stand-in for the mobile ads service's MobileAds: this build has no ad service, so there is
// nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
