/*
 * Runs the real wiring from RenreTia.createInjector against a loopback HttpServer that records
 * each request as URI, Authorization header and body, and answers with the current status. The
 * tests check the URL, credentials and body, dropping during backoff, and repointing after a
 * FigReloadedEvent on the injector's EventBus.
 */
package renretia.message.service.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.eventbus.EventBus;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import renretia.RenreTia;
import renretia.conf.event.FigReloadedEvent;
import renretia.fig.Fig;
import renretia.message.MessageProducer;
import renretia.model.DataObject;

class FusionSignalsMessageProducerTest {

    private final EventBus eventBus = new EventBus();
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile, and received is a CopyOnWriteArrayList, because the handler runs on the server's
     * dispatcher thread while tests change status and read received.
     */
    private volatile int status = 204;
    private HttpServer fusion;

    @BeforeEach
    void startFusion() throws IOException {
        // Port 0 lets the system pick a free port; base() reads the one chosen.
        fusion = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fusion.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        fusion.start();
    }

    @AfterEach
    void stopFusion() {
        fusion.stop(0);
    }

    private String base() {
        return "http://localhost:" + fusion.getAddress().getPort() + "/api";
    }

    /**
     * For example, fig(base(), Map.of("collection", "c1")) puts the url and credentials under
     * fusion and {collection=c1} at message.service.fusion.
     */
    private static Fig fig(String base, Map<String, Object> signals) {
        return new Fig(Map.of("fusion", Map.of("url", base, "user", "admin", "password", "secret"),
                "message", Map.of("service", Map.of("fusion", signals))));
    }

    @SuppressWarnings("unchecked")
    private FusionSignalsMessageProducer start(Fig fig) {
        MessageProducer<DataObject> producer = RenreTia.createInjector(fig, eventBus).getInstance(MessageProducer.class);
        // Cast to the concrete class because the tests need setBackoffInterval.
        return (FusionSignalsMessageProducer) producer;
    }

    private static DataObject click() {
        DataObject msg = new DataObject();
        msg.put("type", "click");
        msg.put("user_id", "u1");
        msg.put("query", "shoes");
        return msg;
    }

    @Test
    void postsSignalToCollectionWithBasicCredentials() {
        start(fig(base(), Map.of("collection", "c1"))).send(click());

        // There is no commit or async in the config, yet both appear as true; the body has no id
        // or timestamp because click() sets none.
        assertEquals(List.of("/api/signals/c1?commit=true&async=true Basic YWRtaW46c2VjcmV0 "
                + "[{\"type\":\"click\",\"params\":{\"user_id\":\"u1\",\"query\":\"shoes\"}}]"), received);
    }

    @Test
    void postsThroughQueryProfileWhenOneIsSet() {
        start(fig(base(), Map.of("collection", "c1", "query-profile", "p1"))).send(click());

        assertEquals("/api/query/p1/signals?commit=true&async=true", received.get(0).split(" ")[0]);
    }

    @Test
    void dropsMessagesDuringBackoffAfterAnErrorStatusThenResumes() throws InterruptedException {
        FusionSignalsMessageProducer producer = start(fig(base(), Map.of("collection", "c1")));
        producer.setBackoffInterval(1);
        status = 500;
        producer.send(click());
        producer.send(click());
        // The 500 answer is expected to start the backoff, so the second send never reaches the
        // server.
        assertEquals(1, received.size());

        // Relies on 1100 ms outlasting the interval of 1 set above.
        Thread.sleep(1100);
        status = 204;
        producer.send(click());
        producer.send(click());
        // Both sends after the wait arrive: 1 + 2 = 3.
        assertEquals(3, received.size());
    }

    @Test
    void unreachableFusionStartsTheBackoff() throws IOException {
        int closedPort;
        // The port is taken from a socket that is closed at once, so connecting to it should fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FusionSignalsMessageProducer producer = start(fig("http://localhost:" + closedPort + "/api", Map.of("collection", "c1")));
        producer.send(click());

        eventBus.post(new FigReloadedEvent(fig(base(), Map.of("collection", "c1"))));
        producer.send(click());
        // Even after the reload to a working server the send is dropped, so the backoff from the
        // failed connection is expected to outlast a reload.
        assertEquals(List.of(), received);
    }

    @Test
    void missingCollectionSendsNothingUntilReloadBringsOne() {
        FusionSignalsMessageProducer producer = start(fig(base(), Map.of("commit", false)));
        // An interval of 0 rules the backoff out, so nothing sent means the missing collection
        // alone stopped it.
        producer.setBackoffInterval(0);
        producer.send(click());
        producer.send(click());
        assertEquals(List.of(), received);

        eventBus.post(new FigReloadedEvent(fig(base(), Map.of("collection", "c2"))));
        producer.send(click());
        // commit=true appears here because the reloaded config has no commit.
        assertEquals("/api/signals/c2?commit=true&async=true", received.get(0).split(" ")[0]);
    }

    @Test
    void reloadRepointsSignalsToAnotherBaseAndCollection() {
        FusionSignalsMessageProducer producer = start(fig(base(), Map.of("collection", "c1")));
        producer.send(click());

        eventBus.post(new FigReloadedEvent(fig(base().replace("/api", "/fusion"), Map.of("collection", "c2"))));
        producer.send(click());
        assertEquals("/fusion/signals/c2?commit=true&async=true", received.get(1).split(" ")[0]);
    }
}
