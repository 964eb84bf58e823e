package com.dalrolio.chatservice.model;

/**
 * A preset chat line: its text is the game's language text of dialogId.
 */
public class PresetStatement {
    private String dialogId;

    public PresetStatement(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }
}
