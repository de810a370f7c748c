package app.res

/** Sees each ad event before it is passed on ([AdEventReporter]). */
fun interface EventListener {
    fun handleEvent(eventContext: EventContext)
}

/** The event on its way: a listener reads it and may put a changed one back. */
class EventContext(event: EventWrapper) {
    var event: EventWrapper = event
        private set

    /** Builds the listener's builder and passes its event on in place of the old one. */
    fun setEvent(builder: EventBuilder) {
        event = builder.build()
    }
}

/** A message that a builder changes in place: [copy] gives the builder its own instance. */
abstract class SessionMetadata {
    abstract fun copy(): SessionMetadata

    abstract fun toBuilder(): MessageBuilder
}

/** Changes its [instance] until [build]; once built, a change copies the instance first. */
open class MessageBuilder(@JvmField var instance: SessionMetadata) {
    @JvmField var isBuilt = false

    fun copyOnWrite() {
        instance = instance.copy()
    }

    fun build(): SessionMetadata {
        isBuilt = true
        return instance
    }
}

class AdEventBuilder(instance: AdEvent) : MessageBuilder(instance)

/** An ad event, stamped with the id of the session's user. */
class AdEvent(@JvmField var userId: String? = null) : SessionMetadata() {
    override fun copy() = AdEvent(userId)

    override fun toBuilder() = AdEventBuilder(copy())

    companion object {
        @JvmField val DEFAULT_INSTANCE = AdEvent()

        @JvmStatic fun setUserId(event: AdEvent, userId: String?) {
            event.userId = userId
        }
    }
}

/** The envelope of an event: [eventData] holds its ad event, when it has one. */
class EventWrapper(@JvmField var eventData: SessionMetadata? = null) {
    fun toBuilder() = EventBuilder(EventWrapper(eventData))

    companion object {
        @JvmStatic fun setAdEvent(wrapper: EventWrapper, adEvent: AdEvent) {
            wrapper.eventData = adEvent
        }
    }
}

/** [MessageBuilder] for an [EventWrapper]. */
class EventBuilder(@JvmField var instance: EventWrapper) {
    @JvmField var isBuilt = false

    fun copyOnWrite() {
        instance = EventWrapper(instance.eventData)
    }

    fun build(): EventWrapper {
        isBuilt = true
        return instance
    }
}

/** The ad session: the settings of its user. */
class AdSessionData(@JvmField val session: Session) {
    class Session(@JvmField val settings: Settings)

    class Settings(@JvmField val userId: String?)
}
