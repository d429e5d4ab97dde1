/*
 * Guice module that wires the Fusion signals producer. configure binds JsonEncoder as the
 * MessageEncoder and FusionSignalsMessageProducer as the MessageProducer, and also binds both
 * signals request builders. Once the injector is built, afterInjectorInitialised registers the
 * producer instance on the EventBus so that its subscriber methods receive posted events.
 */
package renretia.message.service.fusion;

import com.google.common.eventbus.EventBus;
import com.google.inject.Injector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.message.MessageProducer;
import renretia.message.encoding.JsonEncoder;
import renretia.message.encoding.MessageEncoder;
import renretia.message.service.fusion.util.QueryProfileSignalsApiRequestBuilder;
import renretia.message.service.fusion.util.SignalsApiRequestBuilder;

public class FusionSignalsMessageProducerModule extends AbstractRenreTiaModule {

    private static Logger logger = LoggerFactory.getLogger(FusionSignalsMessageProducerModule.class);

    public FusionSignalsMessageProducerModule() {
        super(RenreTiaModule.Priority.MEDIUM);
    }

    @Override
    protected void configure() {
        bind(MessageEncoder.class).to(JsonEncoder.class);
        bind(MessageProducer.class).to(FusionSignalsMessageProducer.class);

        bind(SignalsApiRequestBuilder.class);

        bind(QueryProfileSignalsApiRequestBuilder.class);

        logger.info("Fusion message producer module loaded");
    }

    @Override
    public void afterInjectorInitialised(Injector injector) {
        // This runs only after the injector exists, because configure cannot yet obtain instances.
        EventBus eventBus = injector.getInstance(EventBus.class);

        // Registration happens only when an EventBus instance is returned; otherwise the producer
        // receives no bus events.
        if (eventBus != null) {
            MessageProducer messageProducer = injector.getInstance(MessageProducer.class);
            eventBus.register(messageProducer);
        }
    }
}
