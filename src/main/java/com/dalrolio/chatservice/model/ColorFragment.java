package com.dalrolio.chatservice.model;

/**
 * A part of a dialog message drawn in its own colour and linked to the game (fastjson bean).
 */
public class ColorFragment {
    private int color;
    private String dialogExtra;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDialogExtra() {
        return dialogExtra;
    }

    public void setDialogExtra(String dialogExtra) {
        this.dialogExtra = dialogExtra;
    }
}
