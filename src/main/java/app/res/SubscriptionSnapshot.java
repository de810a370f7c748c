package app.res;

import com.onesignal.OSSubscriptionState;

/**
 * Keeps only the user id, read once at construction, so later changes to the subscription state do
 * not show here.
 */
public class SubscriptionSnapshot {
    public final String userId;

    /**
     * Every argument is dereferenced, so a null argument throws NullPointerException.
     */
    public SubscriptionSnapshot(OSSubscriptionState subscriptionState, PermissionSettings permissionSettings, EmailSettings emailSettings, SmsSettings smsSettings) {
        boolean notificationsEnabled = permissionSettings.enabled;
        boolean subscriptionFlag = subscriptionState.e;
        this.userId = subscriptionState.b;
        String emailAddress = emailSettings.emailAddress;
        String smsNumber = smsSettings.smsNumber;
    }

}
