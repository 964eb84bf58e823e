/*
 * Asks a server whether a newer app package exists and, when told so, downloads it and opens the
 * package installer. checkUpdate calls execPHP, which reads the response on a new thread into
 * bufferStr. isUpdate then parses it and, when "updates" is true, starts downloadApkThread. That
 * thread streams the URL to download/cn1 on external storage and posts installApk to the UI
 * thread. The threads share the fields downLoadURL, mSavePath, bufferStr and progress. checkApk
 * compares the versionName of an already downloaded archive with a server version, using
 * checkVersionName.
 */
package org.dalvaria.IF;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.hcg.cok.StorageAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class CheckManager {

    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    private Context mContext;
    /**
     * Holds the download percentage, written by the download thread after each read.
     */
    private int progress;
    /**
     * Checked after each chunk is written. When true, the download loop exits without installing.
     */
    private boolean cancelUpdate = false;
    /**
     * Set by isUpdate from the response's "url" field before the download thread that reads it is
     * started.
     */
    private String downLoadURL;
    /**
     * Set by the download thread and by checkApk; installApk rebuilds the archive path from it.
     */
    private String mSavePath;
    /**
     * Holds the whole response body, with lines joined without line breaks.
     */
    public String bufferStr;
    private String localName = "cn1";
    /**
     * When false, the download thread only logs and writes no file.
     */
    private boolean needDownload = true;

    HashMap<String, String> mHashMap;
    /**
     * The context must be an Activity for the install to start automatically. The completion step
     * is posted only through Activity.runOnUiThread.
     */
    public CheckManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate() {
        String url = "https://p1.game.example/gameservice/api/get_mi_cn_ver.php";
        // Returns immediately, because the request, the parsing and any download all run off the
        // calling thread.
        execPHP(url);
    }

    public void execPHP(final String url) {
        System.out.println("zym cn execPHP");
        new Thread(new Runnable() {
            // This field of the Runnable holds each line as it is read.
            String line;

            public void run() {
                try {
                    System.out.println("zym cn execPHP begin");
                    Log.d("tag10",url);
                    URL updated = new URL(url);
                    URLConnection conn = updated.openConnection();
                    Log.d("tag11",url);
                    if (null == conn) {
                        Log.d("tag12",url);
                    } else
                    {
                        conn.connect();

                        Log.d("tag13",url);

                        // InputStreamReader without a charset decodes the body with the platform
                        // default charset.
                        InputStream in = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        System.out.println("listener started");
                        try {
                        StringBuffer buffer = new StringBuffer();
                        // readLine strips the line terminators. A JSON body spread over several
                        // lines therefore still parses once the lines are joined.
                        while ((line = reader.readLine()) != null) {
                            System.out.println(line);
                            buffer.append(line);
                        }
                        bufferStr = buffer.toString();
                        } finally {
                            reader.close();
                        }
                        // Runs on this same background thread, so any download is started from
                        // here.
                        isUpdate();
                    }
                } catch (IOException e) {
                    System.out.println("zym cn execPHP listener started err");
                    e.printStackTrace();
                }
            }


        }).start();
    }

    /**
     * Returns true once the body parses and "prompt", "updates" and "url" are all read, whether or
     * not an update is needed. It returns false for a null or empty body and for any parse error
     * or missing key. For example, {"update":{"prompt":false,"updates":true,"url":"..."}} sets
     * downLoadURL and starts a download.
     */
    private boolean isUpdate() {
        if (null != bufferStr && bufferStr != "") {

            try {
                String json = null;
                JSONObject jsonObj = new JSONObject(bufferStr);

                // getString returns a nested object as its JSON text, so "update" can be either a
                // JSON object or a string holding JSON. Both forms are parsed again on the next
                // line.
                json = jsonObj.getString("update");
                JSONObject jsonObj2 = new JSONObject(json);
                // A missing or non-boolean "prompt" throws, which makes the method return false.
                boolean prompt = jsonObj2.getBoolean("prompt");
                boolean updates = jsonObj2.getBoolean("updates");
                downLoadURL  = jsonObj2.getString("url");
                Log.d("tag2", bufferStr.toString());
                Log.d("tag3",json.toString());
                Log.d("tag7",downLoadURL.toString());


                // When "updates" is true, the download starts at once, with no dialog or check of
                // what is installed.
                if (updates) {
                    Log.d("wei_updates", "updates");
                        Log.d("wei_installed", "Notinstalled");
                        downloadApk();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Checks whether the server version is newer than the local one.
     *
     * @param NetversionName
     *            server version, localVersionName local version
     * @return boolean need update return true
     */
    private boolean checkVersionName(String NetversionName , String localVersionName){
        String[] newVersions = NetversionName.split("\\.");
        String[] localVersions = localVersionName.split("\\.");
        int newNum = 0;
        int localNum = 0;

        newNum = Integer.parseInt(newVersions[0]);
        localNum = Integer.parseInt(localVersions[0]);
        if (newNum != localNum) {
            return newNum > localNum;
        }
        newNum = Integer.parseInt(newVersions[1]);
        localNum = Integer.parseInt(localVersions[1]);
        if (newNum != localNum) {
            return newNum > localNum;
        }
        newNum = Integer.parseInt(newVersions[2]);
        localNum = Integer.parseInt(localVersions[2]);
        if (newNum > localNum) {
            return true;
        }

        return false;
    }

    private void showNoticeDialog() {
        showDownloadDialog();
    }

    private void showDownloadDialog() {
        downloadApk();
    }

    /**
     * Starts a new thread on every call. Each thread writes to the same file path.
     */
    private void downloadApk() {
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {

            try {
                Log.d("tagdownloadApkThread","1");
                // If external storage is not mounted, the thread ends without logging a reason or
                // downloading.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.d("tagdownloadApkThread","2");
                    String sdpath = StorageAdapter.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    if (needDownload) {
                        Log.d("tagdownloadApkThread","3");
                        URL url = new URL(downLoadURL);
                        Log.d("tag1",url.getPath());
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        // Holds the size declared by the server, or -1 when it is unknown. It is
                        // used only to compute progress.
                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        try {
                        File file = new File(mSavePath);
                        if (!file.exists()) {
                            // mkdir creates only the last directory in the path. The storage root
                            // above it must already exist.
                            file.mkdir();
                        }
                        File apkFile = new File(mSavePath, localName);
                        // Opening the stream overwrites any earlier archive at the same path.
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        try {
                        int count = 0;
                        byte buf[] = new byte[1024];
                        do {
                            int numread = is.read(buf);
                            count += numread;
                            // Gives the percentage of bytes read. For example, 512 bytes of a
                            // 2048-byte package gives (512 / 2048) * 100 = 25.
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            if (numread <= 0) {
                                // 下载完成
                                Log.d("tagdownloadApkThread","5");
                                // A read of zero or fewer bytes counts as completion. The install
                                // is posted to the UI thread only when the context is an Activity;
                                // otherwise the file remains on disk but no installer opens.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            installApk();
                                        }
                                    });
                                }
                                break;
                            }
                            fos.write(buf, 0, numread);
                        } while (!cancelUpdate);// 点击取消就停止下载.

                        } finally {
                            fos.close();
                        }
                        } finally {
                            is.close();
                        }
                    }
                    else {
                        Log.d("needDownload","not");
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void installApk() {
        Log.d("tagdownloadApkThread", "6");
        File apkfile = new File(mSavePath, localName);
        // Returns silently when the archive is missing, for example after a failed download.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);

    }

    /**
     * Returns true, meaning a download is needed, when no archive exists, when the archive cannot
     * be parsed, or when the given server version is newer than the archive's versionName. For
     * example, archive 2.1.0 against server 2.1.3 gives true. As a side effect it also sets
     * mSavePath.
     */
    private boolean checkApk(String version) {
        String sdpath = StorageAdapter.getExternalStorageDirectory() + "/";
        mSavePath = sdpath + "download";

        File file = new File(mSavePath, localName);

        if (!file.exists()) {
            return true;
        }
        String filePath = file.toString();

        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (null == info) {
            return true;
        } else {
            String name = info.versionName;
            boolean check = checkVersionName(version, name);
            if (check) {
                return true;
            } else {
                return false;
            }

        }
    }

}
