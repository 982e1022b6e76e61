/*
 * Callback invoked with the ID string of a clicked episode.
 */
package weiv.player.com.interfaces;

public interface EpisodeClickListener {
    void onClickEpisode(String episodeID);
}
