package com.dalrolio.ecg.chatui.data.api;

/**
 * An api of the chat UI's data layer; ChatManager keeps them by name and inits or destroys them
 * together.
 */
public interface BaseApi {

    void init();

    void destroy();
}
