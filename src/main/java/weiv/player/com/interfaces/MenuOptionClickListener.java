/*
 * Callback receiving the string of a clicked menu option.
 */
package weiv.player.com.interfaces;

public interface MenuOptionClickListener {
    void onMenuOptionClick(String menu);
}
