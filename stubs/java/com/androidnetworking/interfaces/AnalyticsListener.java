/* Stand-in for Fast Android Networking's AnalyticsListener (stubs/, see AndroidNetworking). */
package com.androidnetworking.interfaces;

public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
