// Stand-in for the ad client library: no ad network is reached, so no ad is ever ready.
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {
    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
