// Stand-in for a Calligraphy interceptor that the served calligraphy3 3.1.1 lacks: applies
// Calligraphy's default font configuration to inflated views.
package io.github.inflationx.calligraphy3;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

public class LauncherInterceptor implements Interceptor {
    private final CalligraphyInterceptor delegate =
            new CalligraphyInterceptor(new CalligraphyConfig.Builder().build());

    @Override
    public InflateResult intercept(Chain chain) {
        return delegate.intercept(chain);
    }
}
