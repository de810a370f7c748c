package app.res

import dagger.internal.SetFactory
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import javax.inject.Provider

/** The schedulers that [DefaultSchedulers] shares. */
class SchedulerSet

/** The [ServiceLocator] that [ServiceLocator.DEFAULT] is. */
class ServiceLocatorImpl : ServiceLocator

interface FirstService
interface SecondService
interface ThirdService
interface FourthService
interface FifthService

/** The five services that [ServiceFactory] takes from its providers, in that order. */
class ServiceContainer(
    @JvmField val first: FirstService,
    @JvmField val second: SecondService,
    @JvmField val third: ThirdService,
    @JvmField val fourth: FourthService,
    @JvmField val fifth: FifthService,
)

/** A player whose sound [MuteClickListener] turns off and on. */
fun interface PlaybackController {
    fun toggleMute()
}

/** Receives notifications of type T ([NotificationHandler]). */
interface NotificationReceiver<T>

/** Where a [ScheduledListenerDispatcher] runs its listener calls. */
fun interface ListeningExecutor : Executor

/** The listeners that a [ScheduledListenerDispatcher] calls. */
class ListenerSet(@JvmField val listeners: Set<*>)

/** Provides a [ListenerSet] of the listeners that its [setFactory] collects. */
class ListenerSetProvider(@JvmField val setFactory: SetFactory<*>) : Provider<ListenerSet> {
    override fun get() = ListenerSet(setFactory.get())
}

/** Calls the [listeners] on [executor], and schedules delayed calls on [scheduler]. */
class ScheduledListenerDispatcher(
    @JvmField val executor: ListeningExecutor,
    @JvmField val scheduler: ScheduledExecutorService,
    @JvmField val listeners: ListenerSet,
)
