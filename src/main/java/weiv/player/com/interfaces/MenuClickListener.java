/*
 * Callback receiving a clicked menu's string and its integer index.
 */
package weiv.player.com.interfaces;

public interface MenuClickListener {
    void onMenuItemClick(String menu,int index);
}
