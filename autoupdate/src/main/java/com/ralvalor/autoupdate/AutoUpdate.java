/*
 * Checks a JSON endpoint for a newer app version, then downloads the APK and hands it to the
 * system installer. checkUpdate and startUpdate each start a background thread that fetches
 * through download. Every listener callback is posted through one main-looper Handler, so
 * callbacks arrive on the main thread in posting order. The intended sequence is checkUpdate and
 * then startUpdate with the URL that handleHasVersion received, because checkUpdate is what fills
 * dataBase. Any failure on either thread ends in one handleError carrying the exception's
 * toString.
 */
package com.ralvalor.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description:检查、下载并安装新版本
 */
public class AutoUpdate {

    private final Context context;
    private final String checkUrl;
    private final UpdateListener listener;

    //回调都在主线程
    private final Handler handler = new Handler(Looper.getMainLooper());

    //新版本要删除的数据库
    private String dataBase;

    public AutoUpdate(Context context, String checkUrl, UpdateListener listener) {
        this.context = context;
        this.checkUrl = checkUrl;
        this.listener = listener;
    }

    //检查版本更新
    public void checkUpdate() {
        handler.post(listener::handlePreCheck);
        new Thread(() -> {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // A null progressUrl keeps the check silent, and the whole body is buffered in
                // memory before parsing.
                download(checkUrl, body, null);
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // Only a strictly greater versionCode counts, so an equal one is reported as no
                // version. getString throws when versionName, message or downloadUrl is missing,
                // and that ends in handleError.
                if (json.getInt("versionCode") > current) {
                    dataBase = json.optString("dataBase", null);
                    String version = json.getString("versionName");
                    String message = json.getString("message");
                    String downloadUrl = json.getString("downloadUrl");
                    // Passes this instance so the listener can call startUpdate on the same object
                    // that holds dataBase.
                    handler.post(() -> listener.handleHasVersion(this, version, message, downloadUrl));
                } else {
                    handler.post(listener::handleNoVersion);
                }
            } catch (Exception e) {
                handler.post(() -> listener.handleError(e.toString()));
            }
        }).start();
    }

    //下载新版本并交给系统安装
    public void startUpdate(String downloadUrl) {
        handler.post(listener::handlePreUpdate);
        new Thread(() -> {
            try {
                // Always the same file in the app's files directory, overwritten by each update.
                File apk = new File(context.getFilesDir(), "update.apk");
                // The stream is closed before the installer starts, so the file is complete when
                // it is opened.
                try (OutputStream out = new FileOutputStream(apk)) {
                    download(downloadUrl, out, downloadUrl);
                }
                String name = dataBase;
                if (name != null) {
                    // Posted before the installer task below, so on the main thread the deletion
                    // runs before startActivity.
                    handler.post(() -> listener.deleteDataBase(name));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // Needed because context need not be an Activity, and starting an activity from
                // another kind of context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                handler.post(() -> {
                    context.startActivity(intent);
                    // Reports that the installer was launched, not that installation finished.
                    listener.handleUpdateSuccess();
                });
            } catch (Exception e) {
                handler.post(() -> listener.handleError(e.toString()));
            }
        }).start();
    }

    //GET url 写入 out; progressUrl 不为空时报告下载进度
    private void download(String url, OutputStream out, String progressUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " " + url);
            }
            // This is -1 when the server sends no length, and progress then stays 0 until the
            // closing 100.
            long total = connection.getContentLength();
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[8192];
            InputStream in = connection.getInputStream();
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                done += count;
                // Long arithmetic keeps done * 100 from overflowing. For example, the first 8192
                // of 50000 bytes give 819200 / 50000 = 16.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percentage rises, so a download reports at most 101
                // progress events.
                if (progressUrl != null && progress > reported) {
                    reported = progress;
                    handler.post(() -> listener.handleProgressUpdate(progressUrl, progress));
                }
            }
            // Guarantees a closing 100 when the length was unknown or the reads never reached it.
            if (progressUrl != null && reported < 100) {
                handler.post(() -> listener.handleProgressUpdate(progressUrl, 100));
            }
        } finally {
            connection.disconnect();
        }
    }
}
