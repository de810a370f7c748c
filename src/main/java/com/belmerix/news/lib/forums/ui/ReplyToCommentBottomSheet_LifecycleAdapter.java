package com.belmerix.news.lib.forums.ui;

import androidx.lifecycle.Lifecycle;

import app.res.ci;
import app.res.ji;
import app.res.wh;

public class ReplyToCommentBottomSheet_LifecycleAdapter implements wh {
    public final ReplyToCommentBottomSheet mReceiver;

    public ReplyToCommentBottomSheet_LifecycleAdapter(ReplyToCommentBottomSheet receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void a(ci owner, Lifecycle.Event event, boolean onAny,
            ji logger) {
        // Only ON_STOP is handled, and onAny calls do nothing. With a logger, onActivityStop runs
        // only if logger.a returns true; without one, it always runs.
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.a("onActivityStop", 1)) {
                mReceiver.onActivityStop();
            }
            return;
        }
    }
}
