// Stand-in for the analytics service's logger: there is no service here to log.
package com.google.android.gms.analytics;

public class Logger {
    public void setLogLevel(int level) {
    }
}
