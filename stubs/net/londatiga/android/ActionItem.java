// Stand-in for the QuickAction popup snippet (net.londatiga.android, on no registry): one entry
// of the popup, an id and a title.
package net.londatiga.android;

public class ActionItem {

    private final int actionId;
    private final String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}
