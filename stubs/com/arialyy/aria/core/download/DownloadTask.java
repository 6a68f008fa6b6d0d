// Stand-in for the Aria downloader's DownloadTask (library not served by a registry here in this
// old API). One download of a URL to a file on a worker thread, over HttpURLConnection. Progress
// (getPercent), completion and failure (after the configured tries) go to every registered
// listener proxy on the main thread. One URL has at most one download running.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arialyy.aria.core.scheduler.NormalTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask {

    private static final String TAG = "Aria";
    private static final int READ_TIMEOUT = 20000;

    private static final Map<String, String> PATHS = new HashMap<>();
    private static final Map<String, DownloadTask> RUNNING = new HashMap<>();
    private static Handler mainHandler;

    private final String url;
    private final String filePath;
    private volatile int percent;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    private DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    /** 0-100; stays 0 while the size is unknown */
    public int getPercent() {
        return percent;
    }

    static synchronized void setPath(String url, String filePath) {
        PATHS.put(url, filePath);
    }

    static void start(String url) {
        final DownloadTask task;
        synchronized (DownloadTask.class) {
            if (RUNNING.containsKey(url)) {
                return;
            }
            String path = PATHS.get(url);
            if (path == null) {
                Log.e(TAG, "no file path for " + url);
                return;
            }
            task = new DownloadTask(url, path);
            RUNNING.put(url, task);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, "download").start();
    }

    static void cancel(String url) {
        DownloadTask task;
        synchronized (DownloadTask.class) {
            task = RUNNING.remove(url);
        }
        if (task == null) {
            return;
        }
        task.cancelled = true;
        HttpURLConnection c = task.connection;
        if (c != null) {
            c.disconnect();
        }
        // the worker may still write to the removed file; a new download makes a new one
        new File(task.filePath).delete();
    }

    private void run() {
        // Resuming from the file's current length happens only between tries inside this one run.
        // Nothing is recorded, so a later start downloads afresh, unlike the library, which keeps
        // a record of each download and can continue a stopped one later.
        boolean resume = false;
        int failures = 0;
        while (true) {
            try {
                transfer(resume);
                if (!cancelled) {
                    percent = 100;
                    finished();
                    post(true, null);
                }
                return;
            } catch (Exception e) {
                if (cancelled) {
                    return;
                }
                failures++;
                if (failures > DownloadConfig.SHARED.reTryNum) {
                    finished();
                    post(false, e);
                    return;
                }
                Log.w(TAG, "download failed, try " + failures + ": " + e);
                resume = true;
                try {
                    Thread.sleep(Math.max(0, DownloadConfig.SHARED.reTryInterval));
                } catch (InterruptedException ie) {
                    finished();
                    post(false, ie);
                    return;
                }
            }
        }
    }

    /** One try: continues from the file's length when resume is set and the server allows it. */
    private void transfer(boolean resume) throws IOException {
        File file = new File(filePath);
        long done = resume && file.exists() ? file.length() : 0;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(DownloadConfig.SHARED.connectTimeOut);
            c.setReadTimeout(READ_TIMEOUT);
            if (done > 0) {
                c.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = c.getResponseCode();
            if (code == 416 && done > 0) {
                // the file already holds everything
                return;
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = contentLength(c);
            long total = length >= 0 ? done + length : -1;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int p = (int) (done * 100 / total);
                        if (p != percent) {
                            percent = p;
                            postRunning();
                        }
                    }
                }
            }
            if (total > 0 && done < total && !cancelled) {
                throw new IOException("connection closed at " + done + " of " + total + " bytes");
            }
        } finally {
            connection = null;
            c.disconnect();
        }
    }

    private static long contentLength(HttpURLConnection c) {
        String value = c.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void finished() {
        synchronized (DownloadTask.class) {
            if (RUNNING.get(url) == this) {
                RUNNING.remove(url);
            }
        }
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void postRunning() {
        main().post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                for (NormalTaskListener<DownloadTask> l : DownloadReceiver.listeners()) {
                    l.onTaskRunning(DownloadTask.this);
                }
            }
        });
    }

    private void post(final boolean complete, final Exception error) {
        main().post(new Runnable() {
            @Override
            public void run() {
                for (NormalTaskListener<DownloadTask> l : DownloadReceiver.listeners()) {
                    if (complete) {
                        l.onTaskComplete(DownloadTask.this);
                    } else {
                        l.onTaskFail(DownloadTask.this, error);
                    }
                }
            }
        });
    }
}
