/*
 * Wraps OkDownload in a lazily created singleton that downloads one URL to a fixed directory and
 * file name, then reports success or failure through a two-method Listener. The private
 * constructor runs on the first getInstance call. It builds an OkHttp-backed connection factory
 * with 30-second timeouts and installs it as OkDownload's singleton, so UIManager.getContext()
 * must be ready by then. download builds a task and runs it with DefaultDownloadListener, which
 * logs each stage and turns the final end cause into onDownloadComplete or onDownloadError.
 */
package com.dalrolio.chatservice.chatui.http;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * The holder class is initialised only when getInstance first reads it, and JVM class
     * initialisation runs that once even with concurrent callers.
     */
    private static class Instance {
        public static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return Instance.instance;
    }

    private DownloadManager(){
        DownloadOkHttp3Connection.Factory factory = new DownloadOkHttp3Connection.Factory();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);
        factory.setBuilder(builder);
        OkDownload.Builder downloadBuilder = new OkDownload.Builder(UIManager.getContext())
                .connectionFactory(factory);
        // Because this replaces OkDownload's shared instance, tasks that go through that shared
        // instance pick up these connection settings, not only the ones started here.
        OkDownload.setSingletonInstance(downloadBuilder.build());
    }

    /**
     * Each call downloads again to dir/filename over a single connection. Exceptions while
     * building or starting the task are logged and reported to the listener as an error.
     */
    public void download(String downloadUrl, String dir,String filename,final Listener listener){
        try{
            SDKLog.d(TAG, "download url:" + downloadUrl + ", storeDir:" + dir + ", storeName" + filename);
            Util.enableConsoleLog();
            // The file name is always the one given, never one suggested by the server, and a
            // single connection means the file is fetched as one block.
            DownloadTask task = new DownloadTask.Builder(downloadUrl, dir,filename)
                    .setFilenameFromResponse(false)
                    // do re-download even if the task has already been completed in the past.
                    .setPassIfAlreadyCompleted(false)
                    .setConnectionCount(1)
                    .setAutoCallbackToUIThread(false)
                    .build();
            // execute runs the task synchronously on the calling thread, so download blocks until
            // taskEnd has been delivered and should not be called from the main thread.
            task.execute(new DefaultDownloadListener(listener));
        }catch (Exception e){
            SDKLog.e(TAG, "download err:" ,e);
            // A null listener is allowed; failures are then only logged.
            if(listener != null){
                listener.onDownloadError();
            }
        }
    }

    /**
     * Every callback except taskEnd only logs; taskEnd is the one place that reaches the caller's
     * Listener.
     */
    private class DefaultDownloadListener implements DownloadListener{
        private Listener listener;
        DefaultDownloadListener(Listener listener){
            this.listener = listener;
        }
        @Override
        public void taskStart(DownloadTask downloadTask) {
            SDKLog.d(TAG, "taskStart downloadTask:" + downloadTask);
        }

        @Override
        public void connectTrialStart(DownloadTask downloadTask, Map<String, List<String>> requestHeaderFields) {
            SDKLog.d(TAG, "connectTrialStart downloadTask:" + downloadTask);
        }

        @Override
        public void connectTrialEnd(DownloadTask downloadTask, int responseCode, Map<String, List<String>> responseHeaderFields) {
            SDKLog.d(TAG, "connectTrialEnd downloadTask:" + downloadTask + ", responseCode:" + responseCode);
        }

        @Override
        public void downloadFromBeginning(DownloadTask downloadTask, BreakpointInfo breakpointInfo, ResumeFailedCause resumeFailedCause) {
            SDKLog.d(TAG, "downloadFromBeginning breakpointInfo:" + breakpointInfo + ", resumeFailedCause:" + resumeFailedCause);
        }

        @Override
        public void downloadFromBreakpoint(DownloadTask downloadTask, BreakpointInfo breakpointInfo) {
            SDKLog.d(TAG, "downloadFromBreakpoint breakpointInfo:" + (breakpointInfo == null  ? "null" : breakpointInfo));
        }

        @Override
        public void connectStart(DownloadTask downloadTask, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            SDKLog.d(TAG, "connectStart downloadTask:" + downloadTask + ", blockIndex:" + blockIndex);
        }

        @Override
        public void connectEnd(DownloadTask downloadTask, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            SDKLog.d(TAG, "connectEnd downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", responseCode:" + responseCode);
        }

        @Override
        public void fetchStart(DownloadTask downloadTask, int blockIndex, long contentLength) {
            SDKLog.d(TAG, "fetchStart downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
        }

        @Override
        public void fetchProgress(DownloadTask downloadTask, int blockIndex, long increaseBytes) {
            SDKLog.d(TAG, "fetchProgress downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", increaseBytes:" + increaseBytes);
        }

        @Override
        public void fetchEnd(DownloadTask downloadTask, int blockIndex, long contentLength) {
            SDKLog.d(TAG, "fetchEnd downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
        }

        @Override
        public void taskEnd(DownloadTask downloadTask, EndCause endCause, Exception e) {
            SDKLog.d(TAG, "taskEnd endCause:" + endCause + ", e:" + (e == null ? "null" : e));
            if(listener != null){
                // Only EndCause.COMPLETED counts as success; cancellation, errors and busy causes
                // all map to onDownloadError, and any exception is only logged.
                if(endCause != null && endCause == EndCause.COMPLETED){
                    listener.onDownloadComplete();
                }else{
                    listener.onDownloadError();
                }
            }
        }
    }

    /**
     * The caller hears only success or failure, with no progress, end cause or exception details.
     */
    public interface Listener{
        void onDownloadError();
        void onDownloadComplete();
    }
}
