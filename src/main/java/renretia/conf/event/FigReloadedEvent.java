/*
 * Carries the newly loaded Fig from RenreTia's main loop to EventBus subscribers; getFig returns
 * that same instance.
 */
package renretia.conf.event;

import renretia.fig.Fig;

/**
 * Posted on the program's EventBus when the configuration has been loaded again.
 */
public class FigReloadedEvent {

    private final Fig fig;

    public FigReloadedEvent(Fig fig) {
        this.fig = fig;
    }

    public Fig getFig() {
        return fig;
    }
}
