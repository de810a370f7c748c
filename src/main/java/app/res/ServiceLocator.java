/*
 * Exposes one shared ServiceLocatorImpl as DEFAULT.
 */
package app.res;

public interface ServiceLocator {
    static final ServiceLocator DEFAULT = new ServiceLocatorImpl();

}
