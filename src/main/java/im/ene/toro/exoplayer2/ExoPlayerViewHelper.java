package im.ene.toro.exoplayer2;

import android.view.View;

import im.ene.toro.PlayerViewHelper;
import im.ene.toro.ToroPlayer;

/**
 * An ExoPlayer's helper. Manage the resource of {@link ToroPlayer}, which is
 * known to be an ExoPlayer provider.
 */
public class ExoPlayerViewHelper extends PlayerViewHelper implements PlayerCallback {

  public ExoPlayerViewHelper(ToroPlayer player, View playerView) {
    super(player, playerView);
  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // Raw values follow ExoPlayer's states: 1 idle, 2 buffering, 3 ready, 4 ended.
    switch (playbackState) {
      case 2: // buffering
        // Every buffering report while paused fires the prepared callbacks again, not only the
        // first.
        if (!playWhenReady) {
          // Player is prepared but not set to play yet.
          player.onVideoPrepared();
          onPrepared(itemView, itemView.getParent());
        }
        break;

      case 4: // ended
        // An end reached with playWhenReady false reports no completion.
        if (playWhenReady) {
          // Player has completed playback.
          onCompletion();
          player.onPlaybackCompleted();
        }
        break;

      case 1: // idle
        break;

      case 3: // ready
        // Player is able to immediately play from its current position.
        if (playWhenReady) {
          // Player is set to play when ready.
          player.onPlaybackStarted();
        } else {
          // Player is not set to play when ready.
          player.onPlaybackPaused();
        }
        break;

      default:
        break;
    }
  }

  /**
   * Final so the base helper always handles errors; its return value passes through unchanged.
   */
  @Override public final boolean onPlayerError(Exception e) {
    return super.onPlaybackError(e);
  }
}
