// A stand-in for the Fusion Signals API, for trying the program on this machine; not Fusion itself.
// Run: java stubs/FusionSignalsStub.java PORT [USER PASSWORD]
// Listens on localhost only. A POST to .../signals/{collection} or .../query/{profile}/signals whose
// body is bracketed as a JSON array is printed and answered 204; another body gets 400, another path
// 404, and when started with a user and password, a request without those Basic credentials gets 401.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FusionSignalsStub {

    public static void main(String[] args) throws Exception {
        String credentials = args.length > 2 ? "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8)) : null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).strip();
            int status = 204;
            if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().matches(".*/(signals/[^/]+|query/[^/]+/signals)")) {
                status = 404;
            } else if (credentials != null && !credentials.equals(authorization)) {
                status = 401;
            } else if (!body.startsWith("[") || !body.endsWith("]")) {
                status = 400;
            } else {
                String user = authorization == null ? "-" : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":")[0];
                System.out.println(exchange.getRequestURI() + " user=" + user + " " + body);
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Fusion Signals stand-in on http://localhost:" + args[0] + "/api");
    }
}
