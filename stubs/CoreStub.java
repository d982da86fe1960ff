/*
 * Stand-in for the robot controller "core" (a server that commands the shop's robot, which these
 * machines do not have). It answers the calls of CoreService on localhost:8080 with 200 and then
 * acts as the robot by posting IssueUpdateDTO JSON to the program's POST /issue/update:
 * READY_FOR_ISSUE about every second while idle, PRODUCT_ISSUED after an issue or a delivery from
 * the scale, PRODUCT_ON_SCALE after an issue to the scale, ISSUE_ABORTED after removeFromScale or
 * productToHeavy, and the error PRODUCT_UNAVAILABLE instead of issuing a product whose id is given
 * on the command line.
 * Run: java stubs/CoreStub.java [unavailable product id ...]
 * The callback address is http://localhost:8081/issue/update, or the environment's CORE_CALLBACK.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreStub {
    private static final String CALLBACK = System.getenv().getOrDefault("CORE_CALLBACK", "http://localhost:8081/issue/update");
    private static final Pattern PRODUCT_ID = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"");
    private static final HttpClient client = HttpClient.newHttpClient();
    private static final ScheduledExecutorService robot = Executors.newSingleThreadScheduledExecutor();
    private static Set<String> unavailable;
    private static volatile boolean busy = false;

    public static void main(String[] args) throws IOException {
        unavailable = Set.of(args);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/api/v1/issue/", CoreStub::handle);
        server.start();
        System.out.println("Core stand-in on 127.0.0.1:8080, unavailable products: " + unavailable);
        robot.scheduleAtFixedRate(() -> {
            if (!busy) {
                callback("{\"command\":\"READY_FOR_ISSUE\"}");
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("request " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        switch (path) {
            case "/api/v1/issue/" -> {
                busy = true;
                Matcher id = PRODUCT_ID.matcher(body);
                if (id.find() && unavailable.contains(id.group(1))) {
                    later("{\"error\":\"PRODUCT_UNAVAILABLE\"}");
                } else {
                    later("{\"command\":\"PRODUCT_ISSUED\"}");
                }
            }
            case "/api/v1/issue/toScale" -> {
                busy = true;
                robot.schedule(() -> callback("{\"command\":\"PRODUCT_ON_SCALE\"}"), 1500, TimeUnit.MILLISECONDS);
            }
            case "/api/v1/issue/fromScale" -> later("{\"command\":\"PRODUCT_ISSUED\"}");
            case "/api/v1/issue/removeFromScale", "/api/v1/issue/productToHeavy" -> later("{\"command\":\"ISSUE_ABORTED\"}");
            default -> {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /**
     * The robot's answer to a finished job: posted after a while, then the robot is idle again.
     */
    private static void later(String update) {
        robot.schedule(() -> {
            callback(update);
            busy = false;
        }, 1500, TimeUnit.MILLISECONDS);
    }

    private static void callback(String update) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(CALLBACK))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(update))
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            System.out.println("callback " + update + " -> " + response.statusCode());
        } catch (IOException | InterruptedException e) {
            System.out.println("callback " + update + " failed: " + e.getMessage());
        }
    }
}
