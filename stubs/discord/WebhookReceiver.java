// Stands in for a Discord webhook, on 127.0.0.1 at the port given as the first argument: a GET
// answers 200, a POST prints the JSON body it received and answers 204.
// Run: java stubs/discord/WebhookReceiver.java 8090
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WebhookReceiver {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Discord webhook receiver on http://127.0.0.1:" + args[0]);
    }
}
