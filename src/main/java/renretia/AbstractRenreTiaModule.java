/*
 * Base for program modules: stores a Priority and leaves afterInjectorInitialised empty, so
 * subclasses supply only their bindings.
 */
package renretia;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;

public abstract class AbstractRenreTiaModule extends AbstractModule implements RenreTiaModule {

    private final Priority priority;

    protected AbstractRenreTiaModule(Priority priority) {
        this.priority = priority;
    }

    @Override
    public void afterInjectorInitialised(Injector injector) {
    }
}
