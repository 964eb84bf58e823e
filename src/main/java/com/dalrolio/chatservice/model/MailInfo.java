package com.dalrolio.chatservice.model;

/**
 * The mail (private chat) the game has open: sends of a user channel go to its opponent.
 */
public class MailInfo {
    public String opponentUid;
    public String opponentName;
    public String mailUid;
    public boolean isCurChannelFirstVisit;
}
