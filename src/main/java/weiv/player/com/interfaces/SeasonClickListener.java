/*
 * Callback invoked with the position of a clicked season.
 */
package weiv.player.com.interfaces;

public interface SeasonClickListener {
    void onClickSeason(int position);
}
