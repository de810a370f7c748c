package com.belmerix.news.lib.forums.ui;

import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ReplyToCommentBottomSheet_LifecycleAdapter implements GeneratedAdapter {
    public final ReplyToCommentBottomSheet mReceiver;

    public ReplyToCommentBottomSheet_LifecycleAdapter(ReplyToCommentBottomSheet receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        // Only ON_STOP is handled, and onAny calls do nothing. With a logger, onActivityStop runs
        // only if logger.approveCall returns true; without one, it always runs.
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onActivityStop", 1)) {
                mReceiver.onActivityStop();
            }
            return;
        }
    }
}
