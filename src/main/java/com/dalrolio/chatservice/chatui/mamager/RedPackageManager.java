/*
 * Coordinates chat red-envelope purchases between the chat UI and the native game layer. The
 * availability checks combine feature switches with values read from native code. Each native call
 * runs on the GL thread while the caller blocks on a CountDownLatch with a timeout, so a slow
 * native side leaves the default value (0 or false). Pay data and pay results reach their
 * listeners on the main thread through a Handler bound to the main looper. Count limits, expiry
 * and the default pay id are plain fields set by setRedPackage, and the last entered count is kept
 * per user in SharedPreferences.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceConfig;
import com.dalrolio.chatservice.chatui.mamager.model.AllianceInfo;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItemResult;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 红包管理类
 * <p>
 * 红包协议：
 * 1.java调用c++ getAllianceInfo接口，获取联盟信息，用于判断联盟红包是否可用
 * 2.java调用c++ getRedEnvelopePayData接口，获取充值配置列表，返回给UI层
 * 3.java调用c++ callPayment接口，拉起支付
 */
public class RedPackageManager {
    private static final String TAG = "RedPackageManager";
    /**
     * These defaults apply until setRedPackage replaces them. A null mDefaultPayId leaves index 0
     * selected in the pay list.
     */
    private int mMinCount = 10;
    private int mMaxCount = 50;
    private int mExpireTime = 24;
    private String mDefaultPayId = null;
    /**
     * When this is null, isAllianceEnable builds a fresh default AllianceConfig on every call.
     */
    private AllianceConfig mAllianceConfig;
    /**
     * Only one listener is held, so each add replaces the previous one.
     */
    private OnRedPackagePayListener mListener;
    private Handler mMainHandler;
    public final static int RED_PACKAGE_TYPE_COUNTRY = 0;   //国家红包
    public final static int RED_PACKAGE_TYPE_ALLIANCE = 1;  //联盟红包

    private static final String FILE_NAME = "red_package_file";
    private static final String PREVIOUS_COUNT = "red_package_previous_count";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes this thread-safe without locking.
     */
    private static class Instance {
        private static final RedPackageManager instance = new RedPackageManager();
    }

    public static RedPackageManager getInstance() {
        return Instance.instance;
    }

    private RedPackageManager() {
        // Bound to the main looper, so everything posted through it runs on the UI thread
        // whichever thread calls in.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置红包默认配置参数
     *
     * @param minCount    红包最小个数
     * @param maxCount    红包最大个数
     * @param expireTime  红包过期时间
     * @param defaultPayId 默认支付id
     */
    public void setRedPackage(int minCount, int maxCount, int expireTime, String defaultPayId) {
        // Values are stored without checks. If minCount exceeds maxCount, checkRedPackageSize
        // rejects every size.
        mMinCount = minCount;
        mMaxCount = maxCount;
        mExpireTime = expireTime;
        mDefaultPayId = defaultPayId;
    }

    /**
     * 设置联盟渠道对应的读取配置
     * @param config    联盟配置读取实例
     */
    public void setAllianceConfig(AllianceConfig config) {
        mAllianceConfig = config;
    }

    /**
     * 获取红包发送每次最小数量
     */
    public int getMinCount() {
        return mMinCount;
    }

    /**
     * 获取红包发送每次最大数量
     */
    public int getMaxCount() {
        return mMaxCount;
    }

    /**
     * 获取红包过期时间
     */
    public int getExpireTime() {
        return mExpireTime;
    }

    /**
     * 判断红包购买功能是否可用
     */
    public boolean isRedPackageEnable(ChatChannel channel) {
        // Result is false when the master switch is off, during cross-server, for a channel that
        // is neither country nor alliance, for a null channel, or on any exception.
        boolean isEnable = false;
        try {
            if (SwitchManager.isDisable("ecg_chat_send_red_envelope")) {
                return isEnable;
            }
            // isCrossServerNow may block up to 2 seconds. If it times out it yields false, so the
            // channel checks still run.
            if (channel != null && !isCrossServerNow()) { //联盟、国家开关
                if (channel.isCountryChannel()) {
                    isEnable = isCountryEnable();    //国家开关
                } else if (channel.isAllianceChannel()) {
                    isEnable = isAllianceEnable();   //联盟开关
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isRedPackageEnable err:", e);
        }
        return isEnable;
    }

    /**
     * 国家红包开关和判断是否能购买国家红包
     */
    private boolean isCountryEnable() {
        if (SwitchManager.isDisable("ecg_chat_send_red_envelope_country")) {   //国家开关
            return false;
        }

        // The switch is tested before this blocking native query, so a disabled switch skips the
        // wait.
        if (getUserCanBuyRedEnvelopeNum() <= 0) {        //用户能购买红包的数量
            return false;
        }
        return true;
    }

    /**
     * 联盟红包开关和判断是否能购买联盟红包
     */
    private boolean isAllianceEnable() {
        if (SwitchManager.isDisable("ecg_chat_send_red_envelope_alliance")) {  //联盟开关
            return false;
        }

        if (getUserCanBuyRedEnvelopeNum() <= 0) {        //用户能购买红包的数量
            return false;
        }

        // Reached only after the switch and the buy-count checks pass. The native JSON is parsed
        // and judged by the configured or default AllianceConfig.
        String json = ECGNativeJniAdapter.getAllianceInfo(); //获取联盟信息
        SDKLog.d(TAG, "json:" + json);
        AllianceInfo info = AllianceInfo.parse(json);
        AllianceConfig config = mAllianceConfig;
        if (config == null) {
            config = new AllianceConfig();
        }
        return config.isEnable(info);
    }

    /**
     * 获取用户可以购买的红包数量，大于0为有购买资格
     */
    private int getUserCanBuyRedEnvelopeNum() {
        // A one-element array lets the anonymous Runnable write a result that this method can
        // read.
        final int[] buyRedEnvelopeNum = new int[1];
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniWrapper.runOnGLThread(new Runnable() { //去游戏主线程调用c++
                @Override
                public void run() {
                    buyRedEnvelopeNum[0] = ECGNativeJniAdapter.getUserCanBuyRedEnvelopeNum();
                    latch.countDown();
                }
            });
            // The await result is ignored. On timeout the array still holds 0 unless the GL thread
            // has written it by then, so the user counts as unable to buy.
            latch.await(2, TimeUnit.SECONDS);
            // The count is reported even when it is only the timeout default.
            RedPackageDot.userCanBuyRedEnvelopeNum(buyRedEnvelopeNum[0]);
            SDKLog.d(TAG, "getUserCanBuyRedEnvelopeNum:" + buyRedEnvelopeNum[0]);
        } catch (Exception e) {
            SDKLog.e(TAG, "getUserCanBuyRedEnvelopeNum err:", e);
        }

        return buyRedEnvelopeNum[0];
    }

    /**
     * 判断是否为跨服，true为跨服，false为非跨服
     */
    public boolean isCrossServerNow() {
        // Same latch pattern as getUserCanBuyRedEnvelopeNum. A timeout or exception yields false.
        final boolean[] crossServerNow = new boolean[1];
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    crossServerNow[0] = ECGNativeJniAdapter.isCrossServerNow();
                    latch.countDown();
                }
            });
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            SDKLog.e(TAG, "isCrossServerNow err:", e);
        }
        return crossServerNow[0];
    }

    /**
     * 获取红包充值数据
     */
    public void getRedEnvelopePayData(final OnRedPackagePayDataListener listener) {
        // Does not block. The native read happens on the GL thread, then parsing and the listener
        // callback hop to the main thread.
        try {
            ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final String json = ECGNativeJniAdapter.getRedEnvelopePayData();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onQueryRedEnvelopePayDataResult(json, listener);
                        }
                    });
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedEnvelopePayData err:", e);
        }
    }

    /**
     * json 解析配置
     */
    private void onQueryRedEnvelopePayDataResult(String json, OnRedPackagePayDataListener listener) {
        // A null listener skips parsing and the empty-list reporting entirely.
        if (listener == null) {
            return;
        }
        try {
            List<RedPackagePayItem> result = new ArrayList<>();
            int defaultIndex = 0;
            // An empty or null JSON still produces a callback, with an empty list and index 0.
            if (TextUtils.isEmpty(json)) { //充值列表为空
                RedPackageDot.redEnvelopeBuyListIsNull(json);
                listener.onQueryResult(result, defaultIndex);
                return;
            }
            SDKLog.d(TAG, "onQueryRedEnvelopePayDataResult result:" + json);
            // The JSON is an object of key to item. The keys are discarded and only the values are
            // kept.
            Map<String, RedPackagePayItem> origin = JsonUtils.fromJson(json, new TypeToken<HashMap<String, RedPackagePayItem>>() {
            }.getType());
            SDKLog.d(TAG, "itemMap:" + (origin == null ? 0 : origin.size()));
            // An empty map is reported here and then still passed on to the listener as an empty
            // list.
            if (origin == null || origin.isEmpty()) { //充值列表为空
                RedPackageDot.redEnvelopeBuyListIsNull(json);
            }
            if (origin != null) {
                result.addAll(origin.values());
            }
            // Sorts by dollar descending, with null items last. For example, 0.99, 4.99 and 1.99
            // become 4.99, 1.99, 0.99.
            Collections.sort(result, new Comparator<RedPackagePayItem>() {
                @Override
                public int compare(RedPackagePayItem o1, RedPackagePayItem o2) {
                    if (o1 == null) {
                        if (o2 == null) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    if (o2 == null) {
                        return -1;
                    }
                    return Float.compare(o2.getDollar(), o1.getDollar());
                }
            });
            // The default is searched after sorting, so the index refers to the sorted list. With
            // the id on the 1.99 item above, the index is 1; with no match it stays 0.
            if (!TextUtils.isEmpty(mDefaultPayId)) { //选中默认id
                for (int i = 0; i < result.size(); i++) {
                    RedPackagePayItem item = result.get(i);
                    if (item != null && mDefaultPayId.equals(item.getId())) {
                        defaultIndex = i;
                        break;
                    }
                }
            }
            listener.onQueryResult(result, defaultIndex);
        } catch (Exception e) {
            SDKLog.e(TAG, "onQueryRedEnvelopePayDataResult err:", e);
            RedPackageDot.redEnvelopeBuyListIsNull(json);
        }

    }

    /**
     * 拉起支付
     *
     * @param item 需要充值的商品信息
     * @param type 充值类型
     * @param size 红包个数
     * @param name 红包留言
     */
    public boolean callPayment(final RedPackagePayItem item, final int type, final int size, final String name) {
        // Returns false on invalid input, on any exception, or when the GL thread does not answer
        // within 3 seconds.
        final boolean[] result = new boolean[1];
        try {
            // Reported before validation, so invalid attempts are recorded too.
            RedPackageDot.bugRedPackage(item,type,size,name);
            if (item == null || TextUtils.isEmpty(item.getId())) {
                RedPackageDot.buyRedEnvelopeItemIdIsNull();
                throw new IllegalArgumentException("PayItem is null!");
            }
            if (type != RED_PACKAGE_TYPE_COUNTRY && type != RED_PACKAGE_TYPE_ALLIANCE) {
                throw new IllegalArgumentException("Not support red package type!");
            }
            // Any size of 1 or more passes here. The mMinCount to mMaxCount range is enforced only
            // by checkRedPackageSize.
            if (size < 1) {
                throw new IllegalArgumentException("Red package size must more than 1!");
            }
            SDKLog.d(TAG, "callPayment id:" + item.getId() + ", redPackageType:"
                    + type + ", redPacketSize:" + size + ", message:" + name);
            final CountDownLatch latch = new CountDownLatch(1);
            ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    result[0] = ECGNativeJniAdapter.callPayment(item.getId(), type, size, name);
                    latch.countDown();
                }
            });
            latch.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            SDKLog.e(TAG, "callPayment err:", e);
        }
        return result[0];
    }


    /**
     * 在支付完成后需要调用
     */
    public void notifyPayResult(final String resultJson) {
        try {
            // May be called from any thread. Reporting runs on the caller's thread, while parsing
            // and the listener callback run on the main thread.
            RedPackageDot.bugRedPackageResult(resultJson);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPayResultOnMainThread(resultJson);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPayResult err:", e);
        }
    }

    private void notifyPayResultOnMainThread(String resultJson) {
        try {
            SDKLog.d(TAG, "notifyPayResultOnMainThread resultJson:" + resultJson);
            RedPackagePayItemResult result = JsonUtils.fromJson(resultJson, RedPackagePayItemResult.class);
            // A null parse result is reported but still forwarded to the listener as null.
            if( result == null ){
                RedPackageDot.buyRedEnvelopeResultIsNull(resultJson);
            }
            // Read into a local once, so the check and the call use the same listener.
            OnRedPackagePayListener listener = mListener;
            if (listener != null) {
                listener.onPayResult(result);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPayResultOnMainThread err:", e);
            RedPackageDot.buyRedEnvelopeResultIsNull(resultJson);
        }
    }

    /**
     * 校验红包个数是否在允许范围内
     */
    public boolean checkRedPackageSize(int size) {
        // Bounds are inclusive. With the defaults 10 and 50, both 10 and 50 pass, while 9 and 51
        // fail.
        return size >= mMinCount && size <= mMaxCount;
    }

    /**
     * 获取上次输入的红包数量
     */
    public int getPreviousInputCount(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // The key is the prefix plus the current user id, so each user has a separate value.
            // It is 0 when nothing is saved or on any error.
            return pref.getInt(PREVIOUS_COUNT + UserManager.getInstance().getCurrentUserId(), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 保存输入的红包数量
     */
    public void setInputCount(Context context, int count) {
        try {
            SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            String userId = UserManager.getInstance().getCurrentUserId();
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(PREVIOUS_COUNT + userId, count);
            // apply writes asynchronously, and any failure here is silently dropped.
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * 设置支付结果监听器
     */
    public void addRedPackagePayListener(OnRedPackagePayListener l) {
        mListener = l;
    }

    /**
     * 移除支付监听器
     */
    public void removeRedPackagePayListener() {
        mListener = null;
    }

    /**
     * 通知领取了红包相关信息
     *
     * @param type 红包类型
     * @param json json数据
     */
    public void notifyRedPackageDetail(final int type, final String json) {
        // Forwarded on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                RedPackageWrapper.getInstance().onReceiveRedPackageInfo(type, json);
            }
        });
    }

    /**
     * 是否使用新领取红包UI
     */
    public static boolean isNewUIEnable() {
        return SwitchManager.isEnable("new_redpacket_result_ui");
    }

    /**
     * 显示领取红包详情
     *
     * @param context 上下文引用
     * @param msg     红包消息内容
     * @param type    领取动作类型
     */
    public static void showRedPackageDetail(Activity context, MsgItem msg, String type) {
        try {
            // Pick or view first notifies native code with the attachment id. Any other type skips
            // the native call but still shows the detail, and exceptions are swallowed.
            if ("pickRedPackage".equals(type)) {
                ECGNativeJniWrapper.pickRedPackage(msg.attachmentId);
            } else if ("viewRedPackage".equals(type)) {
                ECGNativeJniWrapper.viewRedPackage(msg.attachmentId);
            }
            RedPackageWrapper.getInstance().showRedPackageDetail(context, msg, type);
        } catch (Exception e) {
        }
    }

    /**
     * Receives purchase results on the main thread. The result may be null.
     */
    public interface OnRedPackagePayListener {
        void onPayResult(RedPackagePayItemResult result);
    }

    /**
     * Receives the pay list, sorted by dollar descending, and the index of the default item on the
     * main thread.
     */
    public interface OnRedPackagePayDataListener {
        void onQueryResult(List<RedPackagePayItem> result, int defaultIndex);
    }
}
