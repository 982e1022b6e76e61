// Stand-in for the Android Networking library's request (com.androidnetworking.ANRequest).
// The HTTP call is handed on to OkHttp (one shared client, run off the main thread by enqueue);
// the parsed answer or an ANError is delivered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;
    private final ANError build_error;

    private ANRequest(Request request, ANError build_error) {
        this.request = request;
        this.build_error = build_error;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Answer() {
            @Override
            void parse(final String body) throws JSONException {
                final JSONObject object = new JSONObject(body);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(object);
                    }
                });
            }

            @Override
            void fail(final ANError error) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(new Answer() {
            @Override
            void parse(final String body) throws JSONException {
                final JSONArray array = new JSONArray(body);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(array);
                    }
                });
            }

            @Override
            void fail(final ANError error) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    // what to do with the answer's body, or with a failure
    private abstract static class Answer {
        abstract void parse(String body) throws JSONException;

        abstract void fail(ANError error);
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void execute(final Answer answer) {
        if (build_error != null) {
            answer.fail(build_error);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.fail(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    answer.fail(new ANError(e));
                    return;
                } finally {
                    response.close();
                }
                // a non-2xx answer or a body that is not the expected JSON is an error carrying
                // the code and the body
                if (!response.isSuccessful()) {
                    answer.fail(new ANError(code, body, "HTTP " + code));
                    return;
                }
                try {
                    answer.parse(body);
                } catch (JSONException e) {
                    answer.fail(new ANError(code, body, "Parse error: " + e.getMessage()));
                }
            }
        });
    }

    // One builder for GET and POST. Priority is accepted and not used: OkHttp's dispatcher runs
    // the calls in the order they come.
    public static class Builder {

        private final String method;
        private final String url;
        private final List<String[]> headers = new ArrayList<>();
        private final List<String[]> body_parameters = new ArrayList<>();
        private final List<String[]> query_parameters = new ArrayList<>();
        private String content_type = "application/x-www-form-urlencoded";

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addHeaders(String key, String value) {
            headers.add(new String[]{key, value});
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            body_parameters.add(new String[]{key, value});
            return this;
        }

        public Builder addQueryParameter(String key, String value) {
            query_parameters.add(new String[]{key, value});
            return this;
        }

        public Builder setContentType(String contentType) {
            content_type = contentType;
            return this;
        }

        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            HttpUrl http_url = url == null ? null : HttpUrl.parse(url);
            if (http_url == null) {
                return new ANRequest(null, new ANError(0, "", "Bad URL: " + url));
            }
            HttpUrl.Builder url_builder = http_url.newBuilder();
            for (String[] parameter : query_parameters) {
                url_builder.addQueryParameter(parameter[0], parameter[1]);
            }
            Request.Builder request_builder = new Request.Builder().url(url_builder.build());
            for (String[] header : headers) {
                request_builder.addHeader(header[0], header[1]);
            }
            if (method.equals("POST")) {
                // the body parameters as a url-encoded form ("a=x+y&b=1"); empty when there are none
                StringBuilder form = new StringBuilder();
                try {
                    for (String[] parameter : body_parameters) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(parameter[0], "UTF-8")).append('=')
                                .append(URLEncoder.encode(parameter[1] == null ? "" : parameter[1], "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                request_builder.post(RequestBody.create(MediaType.parse(content_type),
                        form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            return new ANRequest(request_builder.build(), null);
        }
    }
}
