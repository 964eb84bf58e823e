package com.dalrolio.timeline.model;

/**
 * An avatar frame of the config database's headBox/list; locked unless free or owned.
 */
public class HeadBox {
    private String boxId;
    private boolean free;
    private boolean lock = true;
    private int showOrder;

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getShowOrder() {
        return showOrder;
    }
}
