package im.ene.toro;

import android.view.ViewParent;

import java.util.List;

/** Stand-in for Toro's ToroStrategy: which of the players that may play gets to play. */
public interface ToroStrategy {

    String getDescription();

    ToroPlayer findBestPlayer(List<ToroPlayer> candidates);

    boolean allowsToPlay(ToroPlayer player, ViewParent parent);
}
