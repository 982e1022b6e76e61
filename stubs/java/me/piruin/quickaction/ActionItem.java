// Stand-in for the QuickAction library's item (me.piruin.quickaction.ActionItem), which no Maven
// registry here serves: an id, a title and an icon resource.
package me.piruin.quickaction;

public class ActionItem {

    private final int action_id;
    final String title;
    final int icon_res;

    public ActionItem(int actionId, String title, int iconRes) {
        this.action_id = actionId;
        this.title = title;
        this.icon_res = iconRes;
    }

    public int getActionId() {
        return action_id;
    }
}
