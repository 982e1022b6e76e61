/*
 * Callback pair: focus passes channel name, title, description and rating.
 */
package weiv.player.com.interfaces;

public interface ContentFocusListener {
    void onItemFocused(String channelName,String title,String description,float rating);
    void onItemUnFocused();
}
