package app.res;

/**
 * Holds the shared {@link SchedulerSet} instance.
 */
public final class DefaultSchedulers {

  /**
   * Created once when the class initializes and shared by every caller.
   */
  public static final SchedulerSet instance = new SchedulerSet();
}
