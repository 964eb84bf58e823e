/*
 * Measures round-trip time to a list of hosts by running the system ping binary once per host on a
 * two-thread pool. Each task parses the min/avg/max/mdev summary from ping's output into an RTT
 * and reports it to a listener. The default listener forwards the rounded-up average to native
 * code on the main thread. A shared volatile stop flag, reset by every new query and set by
 * stopPing, makes queued tasks return without reporting and discards successful results that
 * arrive after it is set. A failure on one host is reported as an all-zero RTT rather than thrown.
 */
package com.dalrolio.chatservice.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PingManager {

    private static final String TAG = "PingManager";
    private volatile static PingManager sInstance;
    /**
     * Two threads, so at most two pings run at once and the remaining tasks queue; the pool is
     * shared by every query.
     */
    private final Executor mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Volatile because it is written on the caller's thread and read on the pool threads.
     */
    private volatile boolean mStop;

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static PingManager getInstance() {
        if (sInstance == null) {
            synchronized (PingManager.class) {
                if (sInstance == null) {
                    sInstance = new PingManager();
                }
            }
        }
        return sInstance;
    }

    private PingManager() {

    }

    /**
     * The default listener passes each result to notifyPingResult and ignores exceptions.
     */
    public void queryPingList(String domainList) {
        queryPingList(domainList, new PingListener() {
            @Override
            public void onPing(String domain, RTT rtt) {
                notifyPingResult(domain, rtt);
            }

            @Override
            public void onPingException(Exception e) {
            }
        });
    }

    public void queryPingList(String domainList, PingListener listener) {
        try {
            // Resetting here also lets tasks still queued from a query cancelled by stopPing run
            // again.
            mStop = false;
            if (TextUtils.isEmpty(domainList)) {
                throw new IllegalArgumentException("Ping domain list is null!");
            }
            // "a.com#b.com" gives two tasks. Trailing empty pieces are dropped, so "###" yields an
            // empty array, while "#a.com" keeps a leading "" that fails inside its task.
            String[] domains = domainList.split("#");
            if (domains == null || domains.length == 0) {
                throw new IllegalArgumentException("Ping domain list is null!");
            }
            for (String s : domains) {
                mExecutor.execute(new PingTask(s, listener));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryPingListCostTime", e);
            // With a null listener, a rejected list is only logged.
            if (listener != null) {
                listener.onPingException(e);
            }
        }
    }

    public void stopPing() {
        mStop = true;
    }

    private class PingTask implements Runnable {

        String domain;

        PingListener listener;

        PingTask(String domain, PingListener listener) {
            this.domain = domain;
            this.listener = listener;
        }

        @Override
        public void run() {
            queryPingRtt();
        }

        private void queryPingRtt() {
            try {
                // Checked first so that tasks still queued when stopPing is called report nothing,
                // not even a zero result.
                if (mStop) {
                    return;
                }
                if (TextUtils.isEmpty(domain)) {
                    throw new IllegalArgumentException("Ping domain is null!");
                }
                Log.d(TAG, "queryPingCostTime domain:" + domain);
                String host = domain.trim();
                // A leading "-" would be read by ping as an option. Whitespace is rejected because
                // exec splits the command on whitespace into separate arguments. The listener
                // still receives the untrimmed domain.
                if (host.isEmpty() || host.startsWith("-") || containsWhitespace(host)) {
                    throw new IllegalArgumentException("Ping domain is invalid!");
                }
                // One packet with a two-second deadline.
                String pingCommand = generatePingCommand(1, 2, host);
                String str = execPingCommand(pingCommand);
                if (TextUtils.isEmpty(str)) {
                    throw new Exception("Ping exec err!");
                }
                // If the summary line is missing, for example when the host does not answer, parse
                // returns zeros rather than throwing.
                RTT rtt = RTT.parse(str);
                Log.d(TAG, "queryPingCostTime rtt:" + rtt);
                // A result that finishes after stopPing is dropped.
                if (mStop) {
                    return;
                }
                if (listener != null) {
                    listener.onPing(domain, rtt);
                }
            } catch (Exception e) {
                // Errors still produce a zero RTT for this domain, even when stopped.
                Log.e(TAG, "queryPingCostTime", e);
                if (listener != null) {
                    listener.onPing(domain, new RTT());
                }
            }
        }
    }

    public void notifyPingResult(final String domain, final RTT rtt) {
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Math.ceil rounds up, so an average of 12.959 ms is sent as 13, and a zero RTT
                // sends 0.
                ECGNativeJniAdapter.notifyIPPingCostTime(domain, (int) Math.ceil(rtt.avgTime));
            }
        });
    }

    /**
     * @param command Runtime.getRuntime().exec(command)
     */
    private static String execPingCommand(final String command) {
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // exec tokenizes the string on whitespace, with no shell involved.
            process = Runtime.getRuntime().exec(command);
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // Blocks until ping closes its output, so the deadline bounds this wait; lines are
            // rejoined with "\n".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "execPingCommand" + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running; that is ignored and destroy follows either way.
                    process.exitValue();
                } catch (IllegalThreadStateException ignored) {
                }
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean containsWhitespace(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    ///system/bin/ping -c 1 -w 2 www.baidu.com
    private static String generatePingCommand(int count, int timeout, String domain) {
        // For example, (1, 2, "a.com") gives "/system/bin/ping -c 1 -w 2 a.com".
        return "/system/bin/ping -c " + count + " -w " + timeout + " " + domain;
    }

    // [min/avg/max/mdev]=[19.632/19.632/19.632/0.000]
    public static class RTT {

        final float minTime;
        final float avgTime;
        final float maxTime;
        final float mdevTime;

        public RTT() {
            this(0, 0, 0, 0);
        }

        public RTT(float minTime, float avgTime, float maxTime, float mdevTime) {
            this.minTime = minTime;
            this.avgTime = avgTime;
            this.maxTime = maxTime;
            this.mdevTime = mdevTime;
        }

        /**
         * min/avg/max/mdev = 12.959/12.959/12.959/0.000 ms
         */
        static RTT parse(String rttLine) {
            try {
                if (TextUtils.isEmpty(rttLine)) {
                    throw new IllegalArgumentException("RTT parse is null!");
                }
                final String identifier = "min/avg/max/mdev";
                int index = rttLine.indexOf(identifier);
                if (index < 0) {
                    throw new IllegalArgumentException("RTT parse err!");
                }
                // Skips the identifier plus the three characters " = ". For "min/avg/max/mdev =
                // 12.959/12.959/12.959/0.000 ms", temp starts at "12.959".
                String temp = rttLine.substring(index + identifier.length() + 3);
                int index2 = temp.indexOf(" ms");
                if (index2 < 0) {
                    throw new IllegalArgumentException("RTT parse err!");
                }
                // Fewer than four fields or a non-numeric field throws, and the catch below
                // returns zeros.
                String[] strTimes = temp.substring(0, index2).split("/");
                float minTime = Float.valueOf(strTimes[0]);
                float avgTime = Float.valueOf(strTimes[1]);
                float maxTime = Float.valueOf(strTimes[2]);
                float mdevTime = Float.valueOf(strTimes[3]);
                return new RTT(minTime, avgTime, maxTime, mdevTime);
            } catch (Exception e) {
                Log.e(TAG, "RTT parse", e);
                return new RTT();
            }
        }

        @Override
        public String toString() {
            return "RTT{" +
                    "minTime=" + minTime +
                    ", avgTime=" + avgTime +
                    ", maxTime=" + maxTime +
                    ", mdevTime=" + mdevTime +
                    '}';
        }
    }

    /**
     * onPing runs on a pool thread, not the main thread, and onPingException is called only when
     * the whole domain list is rejected.
     */
    public interface PingListener {

        void onPing(String domain, RTT rtt);

        void onPingException(Exception e);
    }
}
