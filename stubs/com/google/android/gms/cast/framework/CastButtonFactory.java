// Stand-in for the Cast SDK's CastButtonFactory (play-services-cast-framework, which needs Google Play
// services and a Cast device): the media route item is left as the menu declares it; no route is offered.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }
}
