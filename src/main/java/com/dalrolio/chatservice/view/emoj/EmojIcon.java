package com.dalrolio.chatservice.view.emoj;

/**
 * An image emoji of a subscribed set: its big picture (a drawable id, 0 when the app has none).
 */
public class EmojIcon {
    private final int bigIcon;

    public EmojIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public int getBigIcon() {
        return bigIcon;
    }
}
