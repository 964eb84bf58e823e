package com.dalrolio.ecg.chatui.viewmodel;

/**
 * One row of a chat's settings list; ChatSettingManager makes them.
 */
public interface IChatSettingView {
}
