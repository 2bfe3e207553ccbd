/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 * Only the members the app calls; requests go through OkHttp and answer on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client = new OkHttpClient();

    /**
     * Empty in this stub, unlike the library, which sets up its request queue.
     */
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient client() {
        return client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
