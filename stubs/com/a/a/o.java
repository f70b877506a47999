package com.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HTTP library's request queue. Each added request runs on a worker thread over
 * HttpURLConnection, with its retry policy's timeout and retries and no cache; the reply or the
 * error reaches the request's listener on the main thread.
 */
public class o {
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "request-queue");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> n<T> a(final n<T> request) {
        workers.execute(() -> {
            u error = null;
            for (int attempt = 0; attempt <= Math.max(request.j.retries, 0); attempt++) {
                try {
                    final T reply = request.parse(fetch(request));
                    mainHandler.post(() -> request.listener.a(reply));
                    return;
                } catch (Exception e) {
                    error = new u(e);
                }
            }
            final u failure = error;
            mainHandler.post(() -> request.errorListener.a(failure));
        });
        return request;
    }

    private static String fetch(n<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(request.j.timeoutMs);
            connection.setReadTimeout(request.j.timeoutMs);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.method);
            byte[] body = request.body();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + request.url);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(reply);
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
