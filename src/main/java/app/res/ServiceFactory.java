/*
 * Dagger factory that gathers five services into a ServiceContainer.
 */
package app.res;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceFactory implements Factory {
    public final Provider<FirstService> firstProvider;
    public final Provider<SecondService> secondProvider;
    public final Provider<ThirdService> thirdProvider;
    public final Provider<FourthService> fourthProvider;
    public final Provider<FifthService> fifthProvider;

    public ServiceFactory(Provider<FirstService> firstProvider, Provider<SecondService> secondProvider, Provider<ThirdService> thirdProvider, Provider<FourthService> fourthProvider, Provider<FifthService> fifthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    @Override
    public final Object get() {
        // Java evaluates arguments left to right, so the providers are called first to fifth.
        // Nothing is cached here, so every call builds a new container with new provider results.
        return new ServiceContainer(this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get(), this.fourthProvider.get(), this.fifthProvider.get());
    }
}
