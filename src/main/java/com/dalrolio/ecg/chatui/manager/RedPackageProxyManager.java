/*
 * Receives red-package events from the chat service as a RedPackageListener (ChatManager.init
 * registers this singleton) and republishes them as RxJava streams. Parsed detail JSON is emitted
 * as view objects on one BehaviorSubject, and id/status pairs on another, so a new subscriber gets
 * the latest item of each at once. showRedPackageDetail opens the detail screen for a message,
 * first setting static flags on ChatServiceController when the caller is a ChatActivity.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.listener.RedPackageListener;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChannelListFragment;
import com.dalrolio.chatservice.view.ChatActivity;
import com.dalrolio.ecg.chatui.activity.RedPackageDetailActivity;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;
import com.dalrolio.ecg.chatui.data.model.impl.redpackage.BaseRedPackageDetail;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageDetailView;
import com.dalrolio.ecg.chatui.viewmodel.impl.redpackage.RedPackageDetailView;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class RedPackageProxyManager implements RedPackageListener {

  /**
   * An immutable pair emitted on the status subject; the package-private constructor means only
   * code in this package creates one.
   */
  public static class RedPackageStatus {
    public final String redPackageId;
    public final int status;

    RedPackageStatus(String redPackageId, int status) {
      this.redPackageId = redPackageId;
      this.status = status;
    }
  }

  private static final String TAG = "RedPackageProxyManager";

  /**
   * BehaviorSubject replays its last value to each new subscriber, so a screen that subscribes
   * after the event still sees it; no code here ever clears it.
   */
  private Subject<IRedPackageDetailView> mSubject = BehaviorSubject.create();
  private Subject<RedPackageStatus> mStatusSubject = BehaviorSubject.create();

  public static RedPackageProxyManager getInstance() {
    return RedPackageProxyManager.Instance.instance;
  }

  private static class Instance {
    public static final RedPackageProxyManager instance = new RedPackageProxyManager();
  }

  private RedPackageProxyManager() {

  }

  public Subject<IRedPackageDetailView> getSubject() {
    return mSubject;
  }

  public Subject<RedPackageStatus> getStatusSubject() {
    return mStatusSubject;
  }

  @Override
  public void onReceiveRedPackageInfo(int redPacketType, String json) {
    // Any exception from parsing or from emitting is caught and logged here instead of reaching
    // the caller.
    try {
      SDKLog.d(TAG, "onReceiveRedPackageInfo redPacketType: " + redPacketType + ", json:" + json);
      IRedPackageDetail redPackageDetail = BaseRedPackageDetail.wrap(redPacketType, json);
      // A null result from wrap is dropped without emitting anything.
      if (redPackageDetail == null) {
        return;
      }

      mSubject.onNext(new RedPackageDetailView(redPackageDetail));
    } catch (Exception e) {
      SDKLog.e(TAG, "onReceiveRedPackageInfo err:", e);
    }

  }

  @Override
  public void onReceiveRedPackageStatus(String redPackageId, int status) {
    SDKLog.d(TAG, "onReceiveRedPackageStatus redPackageId: " + redPackageId + ", status:" + status);
    // Every call emits, including repeats with the same id or status.
    mStatusSubject.onNext(new RedPackageStatus(redPackageId, status));
  }

  @Override
  public void showRedPackageDetail(Activity activity, MsgItem msgItem, String action) {
    // msgItem must not be null, because its fields are read for this log before anything else.
    SDKLog.d(TAG, "showRedPackageDetail redPackageId: " + msgItem.attachmentId + ", status:" + msgItem.messageState);
    // The controller flags are set only for a ChatActivity caller; from any other activity the
    // detail screen opens with that state unchanged.
    if (activity instanceof ChatActivity) {
      ChatServiceController.isNativeOpenning = true;
      ChatServiceController.isNativeShowing = true;
      ChatServiceController.isReturningToGame = false;
      ChannelListFragment.preventSecondChannelId = false;
    }
    // Passes the message's attachmentId as the red package id, together with its message state and
    // clicked flag.
    RedPackageDetailActivity.showActivity(activity, msgItem.attachmentId, msgItem.messageState, msgItem.isClicked);
  }
}
