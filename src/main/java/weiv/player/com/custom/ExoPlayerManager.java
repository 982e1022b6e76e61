/*
 * Plays a URL through one SimpleExoPlayer and routes its video into whichever PlayerView the
 * caller passes, moving the output between views instead of building new players. The manager
 * registers itself as the player's listener, so a playback error stops output and hides the
 * current view. goToBackground saves the play-when-ready state in isPlayerPlaying and
 * goToForeground restores it, so the two must be called in that order for playback to resume.
 * releasePlayer ends the player's life.
 */
package weiv.player.com.custom;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

public class ExoPlayerManager implements Player.EventListener {

    private SimpleExoPlayer player;
    /**
     * View that last received the player's output; it stays null until the first initPlayerWith,
     * and it is the view stopVideoPlayer hides.
     */
    private PlayerView currentPlayerView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Play-when-ready state saved by goToBackground; it starts false, so calling goToForeground
     * before any goToBackground leaves playback paused.
     */
    private boolean isPlayerPlaying;

    public ExoPlayerManager(Context mContext){
        player = new SimpleExoPlayer.Builder(mContext).build();
        player.addListener(this);
        // HTTP data source factory handed to each adaptive or progressive media-source factory in
        // buildMediaSourceWithType.
        dataSourceFactory = new DefaultHttpDataSource.Factory();
    }

    public void initPlayerWith(String playUrl, PlayerView playerView){
        Uri uri = Uri.parse(playUrl);

        // The first call binds the player directly. Later calls move its output from the old view
        // to the new one, so only one view renders at a time. The same view is bound again, since
        // stopVideoPlayer cleared its surface.
        if(currentPlayerView==null){
            playerView.setPlayer(player);

        }else if(currentPlayerView.hashCode()!=playerView.hashCode()){
            PlayerView.switchTargetView(player, currentPlayerView, playerView);
        }else{
            playerView.setPlayer(null);
            playerView.setPlayer(player);
        }

        currentPlayerView = playerView;

        // Setting a new media item and preparing again starts loading the new URL; play-when-ready
        // makes playback begin as soon as enough is buffered.
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Chooses a factory by C type constant: DASH, SmoothStreaming and HLS each get their own, and
     * any other value falls through to a progressive source.
     */
    private MediaSource buildMediaSourceWithType(Uri uri, int type){
        MediaSource mediaSource;

        if(type == C.TYPE_DASH){
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }else if(type == C.TYPE_SS){
            mediaSource = new SsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }else if(type == C.TYPE_HLS){
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }

        return mediaSource;
    }

    public void stopVideoPlayer(){
        if(player!=null){
            // Pauses and detaches the video surface but keeps the player alive, so a later
            // initPlayerWith can reuse it.
            player.setPlayWhenReady(false);
            player.clearVideoSurface();
            if(currentPlayerView!=null) currentPlayerView.setVisibility(View.GONE);
        }
    }

    public void releasePlayer(){
        if(player!=null){
            // Unregisters this manager and frees the player; the field stays non-null, so no other
            // method here may be called on this manager afterward.
            player.removeListener(this);
            player.release();
        }
    }

    public void goToBackground(){
        if(player!=null){
            isPlayerPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    public void goToForeground(){
        if(player!=null){
            player.setPlayWhenReady(isPlayerPlaying);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        stopVideoPlayer();
    }

}
