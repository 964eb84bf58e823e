/*
 * Makes a span of chat text clickable and turns its stored string and post number into a game
 * action when tapped. onClick calls onURLClick, which tests the post in a fixed order: two MsgItem
 * predicates first, then any post of 25 or more goes to the pipe-separated parser, and everything
 * else goes to the comma-separated parser. Both parsers either open a game popup or equipment
 * view, or check an x,y pair against the range 0 to 1200 before jumping there. A pair outside that
 * range shows a toast instead. Any exception thrown while parsing is caught and logged rather than
 * escaping the tap.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class MessageClickSpan extends ClickableSpan {

  private static final String TAG = "MessageClickSpan";

  private String mUrl;
  /**
   * With the one-argument constructor mPost stays 0, so the click is decided by the two MsgItem
   * checks or falls through to the comma-separated parser.
   */
  private int mPost = 0;

  public MessageClickSpan(String url) {
    mUrl = url;
  }

  public MessageClickSpan(String url, int post) {
    mUrl = url;
    mPost = post;
  }

  @Override
  public void onClick(View widget) {
    Log.d(TAG, "onClick");
    onURLClick(widget, mUrl, mPost);
  }

  private void onURLClick(View widget, String url, int post) {
    try {
      // These predicates run before the numeric test, so a post they accept never reaches the post
      // >= 25 branch.
      if (MsgItem.isSingleChatCommon(post)) {
        GameAction.onSingleChatCommon(url, post);
      } else if (MsgItem.isGoldCoinFountain(post)) {
        GameAction.onGoldCoinFountain(url, post);
      } else if (post >= 25) {
        onCoordinateClick(widget, url, post);
      } else {
        onOtherClick(widget, url, post);
      }
    } catch (Exception e) {
      LogUtil.printException(e);
    }
  }

  private void onCoordinateClick(View widget, String url, int post) {
    // The regex splits on a literal pipe. For example, "120|340" gives x "120" and y "340", and
    // "showGameLink|abc" opens the popup with "abc". "showGameLink|" with an empty second part
    // does nothing.
    String[] coordinateStr = url.split("\\|");
    if (coordinateStr[0].equals("showGameLink")) {
      if (coordinateStr.length == 1) {
        GameAction.showGamePopupView(post, "");
      } else if (coordinateStr.length == 2 && StringUtils.isNotEmpty(coordinateStr[1])) {
        GameAction.showGamePopupView(post, coordinateStr[1]);
      }
    } else {
      if (isCoordinateValid(coordinateStr[0]) && isCoordinateValid(coordinateStr[1])) {
        GameAction.gotoCoordinate(coordinateStr[0], coordinateStr[1]);
      } else {
        Toast.makeText(widget.getContext(), "coordinate" + " (" + coordinateStr[0] + "," + coordinateStr[1] + ") is invalid!", Toast.LENGTH_LONG).show();
      }
    }
  }

  private void onOtherClick(View widget, String url, int post) {
    String[] params = url.split(",");
    if (params[0].equals("ShowEquip")) {
      if (params.length == 2 && StringUtils.isNotEmpty(params[1])) {
        GameAction.showEquipment(params[1]);
        ChatServiceController.doHostAction("showEquipment", "", "", params[1], true);
      }
    } else if (isCoordinateValid(params[0]) && isCoordinateValid(params[1])) {
      GameAction.gotoCoordinate(params[0], params[1]);
    } else {
      Toast.makeText(widget.getContext(), "coordinate" + " (" + params[0] + "," + params[1] + ") is invalid!", Toast.LENGTH_LONG).show();
    }
  }

  private boolean isCoordinateValid(String message) {
    // Non-numeric text makes parseInt throw, and the exception is caught in onURLClick. The bounds
    // are inclusive, so 0 and 1200 pass and 1201 fails.
    int num = Integer.parseInt(message);
    return num >= 0 && num <= 1200;
  }

}
