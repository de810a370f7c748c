package app.res;

import android.app.Activity;

/** Builds the graph that injects one activity. */
public interface ActivityComponentBuilder {
    ActivityComponentBuilder activity(Activity activity);

    ActivityComponentBase build();
}
