/*
 * Callback invoked with the position of a clicked live TV group.
 */
package weiv.player.com.interfaces;

public interface LiveTVGroupClickListener {
    void onClickGroup(int position);
}
