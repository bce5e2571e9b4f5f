/*
 * Sends each request as a URL-encoded form POST on a new background thread and parses the JSON
 * reply with Gson into the caller's response class. It then posts the callback to the main looper.
 * Transport failures, a non-200 HTTP status, bad JSON and an empty reply all become a BaseResponse
 * with code 0 and a readable msg. Only a reply whose own code field is 200 reaches
 * onRequestSuccessful.
 */
package com.dradera.supervision.net.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts each request's parameters as a form to the server off the main thread, reads the JSON
 * answer into the given class, and tells the listener on the main thread.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private final Gson gson = new Gson();

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * The one server setting: the web app and its API live on this server.
     */
    public static String getServer() {
        // A supervision.server system property overrides the default address; the tests use it to
        // send every request to their local server.
        return System.getProperty("supervision.server", "http://203.0.113.6:8080");
    }

    public void sendRequest(final BaseRequest request, final Class<? extends BaseResponse> responseClass,
                            final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResponse response;
                try {
                    // JSON fields missing from the reply keep their Java defaults, so a reply
                    // without code gives 0 and counts as an error.
                    response = gson.fromJson(post(request), responseClass);
                } catch (IOException | JsonIOException e) {
                    response = error("网络错误: " + e.getMessage());
                } catch (JsonSyntaxException e) {
                    response = error("数据解析错误: " + e.getMessage());
                }
                // Gson returns null for an empty body; that case gets its own message instead of a
                // null response.
                final BaseResponse result = response != null ? response : error("服务器无应答");
                // The worker thread only does the network and parsing; listeners run on the main
                // looper and may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 200) {
                            listener.onRequestSuccessful(request, result);
                        } else {
                            // A server error without a message gets one built from its code, e.g.
                            // code 500 gives the prefix followed by 500.
                            if (result.msg == null) {
                                result.msg = "请求失败: " + result.code;
                            }
                            listener.onRequestError(request, result);
                        }
                    }
                });
            }
        }).start();
    }

    private Reader post(BaseRequest request) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty, and values are percent-encoded as UTF-8, so
            // 113.0,23.0|113.1,23.0 goes out as 113.0%2C23.0%7C113.1%2C23.0. Keys are appended as
            // they are, in insertion order.
            String value = param.getValue() == null ? "" : param.getValue();
            body.append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(getServer() + request.path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // Any other HTTP status becomes an IOException such as "HTTP 404", which sendRequest
        // reports as a network error.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return new InputStreamReader(connection.getInputStream(), "UTF-8");
    }

    /**
     * code stays 0, so these responses always take the error branch.
     */
    private static BaseResponse error(String msg) {
        BaseResponse response = new BaseResponse();
        response.msg = msg;
        return response;
    }
}
