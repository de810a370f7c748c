/*
 * Turns every click on the view it is attached to into a mute toggle on the playback controller.
 */
package app.res;

import android.view.View;

public class MuteClickListener implements View.OnClickListener {

    public final PlaybackController controller;

    public MuteClickListener(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick (View v)
    {
        controller.toggleMute();
    }
}
