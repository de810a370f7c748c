package app.res;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Adapts an {@link Handler} to a {@link java.util.concurrent.Executor}. */
public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        // The command never runs inline; it is queued on the handler's thread, and post's result
        // is ignored.
        handler.post(command);
    }
}
