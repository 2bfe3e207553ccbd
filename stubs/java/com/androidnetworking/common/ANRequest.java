/*
 * Stand-in for Fast Android Networking's ANRequest and its builders (stubs/, see
 * AndroidNetworking). The request runs on OkHttp's threads; listeners are called on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;
    private AnalyticsListener analyticsListener;

    ANRequest(Request request) {
        this.request = request;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        this.analyticsListener = listener;
        return this;
    }

    public void getAsString(StringRequestListener listener) {
        execute(new Answer() {
            public void ok(String body) {
                listener.onResponse(body);
            }

            public void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(new Answer() {
            public void ok(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    listener.onError(new ANError(0, null, "parseError", null, e));
                    return;
                }
                listener.onResponse(json);
            }

            public void error(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Answer {
        void ok(String body);

        void error(ANError error);
    }

    private void execute(Answer answer) {
        final long start = SystemClock.elapsedRealtime();
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> answer.error(new ANError(0, null, "connectionError", null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    MAIN.post(() -> answer.error(new ANError(0, null, "connectionError", response, e)));
                    return;
                }
                long took = SystemClock.elapsedRealtime() - start;
                MAIN.post(() -> {
                    if (analyticsListener != null) {
                        long sent = 0;
                        try {
                            sent = request.body() == null ? 0 : request.body().contentLength();
                        } catch (IOException ignored) {
                        }
                        // The last argument is always false here, so a response never counts as
                        // cached; the library passes true when it answers from its cache.
                        analyticsListener.onReceived(took, sent, body.length(), false);
                    }
                    if (response.isSuccessful()) {
                        answer.ok(body);
                    } else {
                        answer.error(new ANError(response.code(), body, "responseFromServerError", response, null));
                    }
                });
            }
        });
    }

    public static class GetRequestBuilder {
        final Request.Builder builder;

        public GetRequestBuilder(String url) {
            builder = new Request.Builder().url(url).get();
        }

        /**
         * The priority is ignored in this stub, while the library uses it to order its request
         * queue.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(builder.build());
        }
    }

    public static class PostRequestBuilder {
        final Request.Builder builder;
        private final FormBody.Builder form = new FormBody.Builder();
        private boolean hasForm;
        private RequestBody json;

        public PostRequestBuilder(String url) {
            builder = new Request.Builder().url(url);
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            hasForm = true;
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            // A Content-Type header is dropped in this stub and the type comes from the body,
            // whereas the library sends every header it is given.
            if (!key.equalsIgnoreCase("Content-Type")) {
                builder.addHeader(key, value);
            }
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            builder.header("Cache-Control", "no-cache");
            return this;
        }

        public ANRequest build() {
            RequestBody body = json != null ? json
                    : hasForm ? form.build() : RequestBody.create(null, new byte[0]);
            return new ANRequest(builder.post(body).build());
        }
    }
}
