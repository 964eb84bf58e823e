package com.dalrolio.chatservice.controller;

/**
 * Feature flags that the game sets.
 */
public class SwitchUtils {
    public static boolean lordFrameShow;
    public static boolean messageLimitDisable;
    public static boolean vkShareDisEnable;
}
