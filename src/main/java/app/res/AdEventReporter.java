/*
 * Stamps the session's user id onto each event: handleEvent rebuilds the event's ad-event payload
 * with data.session.settings.userId, using the default ad event when the payload is null, and
 * stores the rebuilt event back in the context.
 */
package app.res;

public final class AdEventReporter implements EventListener {
    public final AdSessionData data;
    @Override
    public final void handleEvent(EventContext eventContext) {
        EventWrapper eventWrapper = eventContext.getEvent();
        EventBuilder eventBuilder = eventWrapper.toBuilder();
        SessionMetadata sessionMetadata = eventContext.getEvent().eventData;
        if (sessionMetadata == null) {
            sessionMetadata = AdEvent.DEFAULT_INSTANCE;
        }
        MessageBuilder messageBuilder = sessionMetadata.toBuilder();
        String userId = this.data.session.settings.userId;
        // A builder already marked built is copied before being changed, so a message it built
        // earlier keeps its old fields.
        if (messageBuilder.isBuilt) {
            messageBuilder.copyOnWrite();
            messageBuilder.isBuilt = false;
        }
        AdEvent.setUserId((AdEvent) messageBuilder.instance, userId);
        if (eventBuilder.isBuilt) {
            eventBuilder.copyOnWrite();
            eventBuilder.isBuilt = false;
        }
        EventWrapper.setAdEvent(eventBuilder.instance, (AdEvent) messageBuilder.build());
        eventContext.setEvent(eventBuilder);
    }

    public AdEventReporter(AdSessionData adSessionData) {
        this.data = adSessionData;
    }
}
