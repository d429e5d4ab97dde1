/*
 * Wires the program with Guice and runs its loop: main loads the Fig, builds the injector and
 * takes the MessageProducer from it, then reads lines until standard input ends. The one EventBus
 * is bound in the injector and is also used by main for reloads. Guava's plain EventBus delivers
 * on the posting thread, so subscribers have the new Fig before the next message is sent.
 */
package renretia;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.event.FigReloadedEvent;
import renretia.fig.Fig;
import renretia.message.MessageProducer;
import renretia.message.service.fusion.FusionSignalsMessageProducerModule;
import renretia.model.DataObject;
import renretia.util.ObjectMapperFactory;

/**
 * Starts the program on the configuration file named by the first argument and hands each line of
 * standard input, a JSON object, to the MessageProducer. Before each message, a configuration file
 * that has changed is loaded again and posted as a FigReloadedEvent.
 */
public class RenreTia {

    private static Logger logger = LoggerFactory.getLogger(RenreTia.class);

    public static void main(String[] args) throws IOException {
        File file = new File(args[0]);
        long loaded = file.lastModified();
        EventBus eventBus = new EventBus();
        MessageProducer<DataObject> producer = createInjector(Fig.load(file), eventBus).getInstance(MessageProducer.class);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // The file is checked only when a line arrives, so an edited file takes effect with
            // the next message.
            long modified = file.lastModified();
            if (modified != loaded) {
                // Set before the load, so a file that fails to parse is not retried until its
                // modification time changes again.
                loaded = modified;
                try {
                    eventBus.post(new FigReloadedEvent(Fig.load(file)));
                } catch (IOException ex) {
                    logger.error("Unable to reload {}", file, ex);
                }
            }
            try {
                producer.send(ObjectMapperFactory.get().readValue(line, DataObject.class));
            } catch (JsonProcessingException ex) {
                // A blank line, malformed JSON, or a JSON array or number is logged and skipped,
                // and reading goes on.
                logger.error("Not a JSON object: {}", line);
            }
        }
    }

    /**
     * Builds the injector from the program's modules and the Fig and EventBus, then lets each
     * module finish its setup.
     */
    public static Injector createInjector(Fig fig, EventBus eventBus) {
        // List.of is immutable, hence the ArrayList copy before the lambda module that binds the
        // Fig and EventBus is added.
        List<RenreTiaModule> modules = List.of(new FusionSignalsMessageProducerModule());
        List<Module> bindings = new ArrayList<>(modules);
        bindings.add(binder -> {
            binder.bind(Fig.class).toInstance(fig);
            binder.bind(EventBus.class).toInstance(eventBus);
        });
        Injector injector = Guice.createInjector(bindings);
        modules.forEach(module -> module.afterInjectorInitialised(injector));
        return injector;
    }
}
