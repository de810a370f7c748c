/*
 * Receives the SingleRssFeedActivity that the listener is bound to.
 */
package app.res;

import com.belmerix.news.lib.activity.SingleRssFeedActivity;

public interface RssFeedActivityListener {
    public void bindActivity(SingleRssFeedActivity singleRssFeedActivity);
}
