/*
 * Adds a media route (cast) button to the Cast framework's expanded controller screen by inflating
 * the video menu on top of the inherited menu.
 */
package com.lormelor.youmedia.player;

import android.view.Menu;

import com.lormelor.youmedia.api.R;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity{

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.video, menu);
        // The button can only be wired after inflation, because the media route item must already
        // exist in the menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
