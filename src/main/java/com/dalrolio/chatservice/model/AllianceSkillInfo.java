/*
 * Holds the skill id, point id and dialog strings of an alliance-skill attachment through plain
 * getters and setters; each field stays null until it is set.
 */
package com.dalrolio.chatservice.model;

/**
 * Attachment of an alliance-skill message (fastjson bean).
 */
public class AllianceSkillInfo {
    private String skillId;
    private String pointId;
    private String dialog;

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }
}
