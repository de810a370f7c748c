/*
 * Records the OneSignal push user id at construction, so userId keeps that value even if the
 * subscription state changes later.
 */
package app.res;

import com.onesignal.OSEmailSubscriptionState;
import com.onesignal.OSPermissionState;
import com.onesignal.OSSMSSubscriptionState;
import com.onesignal.OSSubscriptionState;

public class SubscriptionSnapshot {
    public final String userId;

    public SubscriptionSnapshot(OSSubscriptionState subscriptionState, OSPermissionState permissionSettings, OSEmailSubscriptionState emailSettings, OSSMSSubscriptionState smsSettings) {
        // Every argument is dereferenced, so a null for any of the four throws
        // NullPointerException.
        boolean notificationsEnabled = permissionSettings.areNotificationsEnabled();
        boolean subscriptionFlag = subscriptionState.isPushDisabled();
        this.userId = subscriptionState.getUserId();
        String emailAddress = emailSettings.getEmailAddress();
        String smsNumber = smsSettings.getSMSNumber();
    }

}
