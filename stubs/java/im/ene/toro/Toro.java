package im.ene.toro;

import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Toro 2.x: plays one video at a time in each registered RecyclerView. When scrolling
 * stops, and when a player gets ready, the players among the list's children that are prepared, want
 * to play and are allowed by the strategy are the candidates; the strategy's best one plays and the
 * one that played before pauses.
 */
public final class Toro {

    public static final class Strategies {
        private Strategies() {
        }

        /** The first player from the top, by play order, that is visible in the list. */
        public static final ToroStrategy FIRST_PLAYABLE_TOP_DOWN = new ToroStrategy() {
            @Override
            public String getDescription() {
                return "First playable player from the top";
            }

            @Override
            public ToroPlayer findBestPlayer(List<ToroPlayer> candidates) {
                ToroPlayer best = null;
                for (ToroPlayer p : candidates) {
                    if (best == null || p.getPlayOrder() < best.getPlayOrder()) best = p;
                }
                return best;
            }

            @Override
            public boolean allowsToPlay(ToroPlayer player, ViewParent parent) {
                return ToroUtil.visibleAreaOffset(player, parent) > 0;
            }
        };
    }

    private static ToroStrategy strategy = Strategies.FIRST_PLAYABLE_TOP_DOWN;
    /** The registered lists and the player playing in each (or null). */
    private static final Map<ViewParent, ToroPlayer> PLAYING = new HashMap<>();

    private static final RecyclerView.OnScrollListener SCROLL = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) update(recyclerView);
        }
    };

    private Toro() {
    }

    public static ToroStrategy getStrategy() {
        return strategy;
    }

    public static void setStrategy(ToroStrategy strategy) {
        Toro.strategy = strategy;
    }

    public static void register(final RecyclerView view) {
        if (PLAYING.containsKey(view)) return;
        PLAYING.put(view, null);
        view.addOnScrollListener(SCROLL);
        view.post(() -> update(view));
    }

    public static void unregister(RecyclerView view) {
        view.removeOnScrollListener(SCROLL);
        ToroPlayer playing = PLAYING.remove(view);
        if (playing != null) playing.pause();
    }

    /** A player attached to a registered list gets its video ready, without playing it yet. */
    static void onAttached(ToroPlayer player, ViewParent parent) {
        if (PLAYING.containsKey(parent) && !player.isPlaying()) {
            player.onVideoPreparing();
            player.preparePlayer(false);
        }
    }

    static void onDetached(ToroPlayer player) {
        for (Map.Entry<ViewParent, ToroPlayer> e : PLAYING.entrySet()) {
            if (e.getValue() == player) {
                player.pause();
                e.setValue(null);
            }
        }
    }

    static void update(ViewParent parent) {
        if (!PLAYING.containsKey(parent)) return;
        RecyclerView list = (RecyclerView) parent;
        List<ToroPlayer> candidates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ToroPlayer) {
                ToroPlayer p = (ToroPlayer) holder;
                if (p.isPrepared() && p.wantsToPlay() && strategy.allowsToPlay(p, parent)) candidates.add(p);
            }
        }
        ToroPlayer best = candidates.isEmpty() ? null : strategy.findBestPlayer(candidates);
        ToroPlayer before = PLAYING.put(parent, best);
        if (before != null && before != best) before.pause();
        if (best != null && !best.isPlaying()) best.start();
    }
}
