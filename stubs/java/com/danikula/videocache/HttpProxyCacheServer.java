/*
 * Stand-in for HttpProxyCacheServer of AndroidVideoCache (com.danikula.videocache), which no
 * registry serves. No local proxy: getProxyUrl gives the absolute path of the video's cached copy
 * (video-cache/<MD5 of the URL> in the app's cache folder) once that copy is complete, and
 * VideoView/MediaPlayer play it as a file. Until then it gives the URL itself, to be streamed,
 * and starts one download of it on a plain thread. The download goes to <name>.download and is
 * renamed when it is complete; a failed or short one is deleted, so a later call tries again.
 */
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final int TIMEOUT_MILLIS = 30000;

    private final File cacheFolder;
    private final Set<String> downloading = new HashSet<String>();

    public HttpProxyCacheServer(Context context) {
        cacheFolder = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheFolder, cacheName(url));
        if (cached.isFile()) {
            return cached.getAbsolutePath();
        }
        startDownload(url, cached);
        return url;
    }

    private void startDownload(final String url, final File cached) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File partial = new File(cached.getPath() + ".download");
                try {
                    download(url, partial);
                    if (!partial.renameTo(cached)) {
                        throw new IOException("Cannot rename " + partial);
                    }
                } catch (IOException e) {
                    partial.delete();
                    Log.w(TAG, "Caching " + url + " failed", e);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }, TAG).start();
    }

    private static void download(String url, File partial) throws IOException {
        partial.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long expected = connection.getContentLength();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                }
            } finally {
                out.close();
                in.close();
            }
            if (expected >= 0 && written != expected) {
                throw new IOException("Got " + written + " of " + expected + " bytes");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String cacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xFF));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
