package im.ene.toro;

import android.view.View;
import android.view.ViewParent;

/** Stand-in for Toro's PlayerViewHelper: tells Toro about one player's attach, detach, playback and errors. */
public abstract class PlayerViewHelper {

    protected final ToroPlayer player;
    protected final View itemView;

    public PlayerViewHelper(ToroPlayer player, View itemView) {
        this.player = player;
        this.itemView = itemView;
    }

    public void onAttachedToWindow() {
        Toro.onAttached(player, itemView.getParent());
    }

    public void onDetachedFromWindow() {
        Toro.onDetached(player);
    }

    /** The player is ready to play: Toro decides again which player of the list plays. */
    public void onPrepared(View itemView, ViewParent parent) {
        Toro.update(parent);
    }

    /** Toro keeps a player that reached its end as the one playing; the item decides what follows (e.g. it loops). */
    public void onCompletion() {
    }

    /** The player stops being Toro's choice; returns whether the item handled the error. */
    public boolean onPlaybackError(Exception error) {
        Toro.onDetached(player);
        return player.onPlaybackError(error);
    }
}
