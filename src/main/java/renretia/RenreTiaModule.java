/*
 * RenreTia.createInjector builds each such module into the injector, then calls
 * afterInjectorInitialised on each in list order.
 */
package renretia;

import com.google.inject.Injector;
import com.google.inject.Module;

/**
 * A module of the program: its bindings, and what it does once the program's injector is built.
 */
public interface RenreTiaModule extends Module {

    enum Priority {
        MEDIUM
    }

    void afterInjectorInitialised(Injector injector);
}
