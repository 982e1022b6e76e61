/*
 * Callback pair reporting the position of an item gaining or losing focus.
 */
package weiv.player.com.interfaces;

public interface ItemFocusListener {
    void onItemFocused(int position);
    void onItemUnFocused(int position);
}
