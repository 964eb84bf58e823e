/*
 * Gson fills these private fields from the pay data by matching names; the getters only read them,
 * so a missing key leaves 0 or null.
 */
package com.dalrolio.chatservice.chatui.mamager.model;

/**
 * One purchasable red package from the game's pay data (Gson bean).
 */
public class RedPackagePayItem {
    private String id;
    private float dollar;
    private int packetGold;
    private float goldDollar;
    private String price;

    public String getId() {
        return id;
    }

    public float getDollar() {
        return dollar;
    }

    public int getPacketGold() {
        return packetGold;
    }

    public float getGoldDollar() {
        return goldDollar;
    }

    public String getPrice() {
        return price;
    }
}
