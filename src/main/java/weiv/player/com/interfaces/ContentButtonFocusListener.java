/*
 * Callback receiving the position of a content button that gained focus.
 */
package weiv.player.com.interfaces;

public interface ContentButtonFocusListener {
    void onButtonFocused(int Position);
}
