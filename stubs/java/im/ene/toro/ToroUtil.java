package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Stand-in for Toro's ToroUtil. */
public final class ToroUtil {

    private ToroUtil() {
    }

    /** The share (0 to 1) of the player view's area that lies inside the parent's bounds. */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        int area = view.getWidth() * view.getHeight();
        if (area <= 0 || !(parent instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) parent;
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        group.offsetDescendantRectToMyCoords(view, rect);
        if (!rect.intersect(0, 0, group.getWidth(), group.getHeight())) {
            return 0;
        }
        return rect.width() * rect.height() / (float) area;
    }
}
