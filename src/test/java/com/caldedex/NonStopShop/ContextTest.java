/*
 * Starts the fixtures once per JVM in a static block, passes their addresses to the application as
 * dynamic properties, and offers helpers that drive a purchase the way the core and a customer
 * would. A test calls startBehindCheck, then ready or readyForIssue, then closeSummary, in that
 * order. Each helper first waits for the PosState it needs, so a post arrives only when the
 * purchase expects it. Window, button and text lookups walk the Swing component tree recursively.
 */
package com.caldedex.NonStopShop;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseDataDto;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.services.PosService;
import com.caldedex.NonStopShop.services.PosState;
import com.caldedex.NonStopShop.services.ProductService;
import com.caldedex.NonStopShop.services.SystemStatusService;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Base of the tests that start the application context with its real beans. MongoDB is served
 * in-process, the printer stand-in writes to a temporary file, the test plays the core (requests
 * recorded in CORE_CALLS, updates posted with core()) and the terminal (TERMINAL) on 127.0.0.1.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ContextTest {
    /**
     * Static, so every context built by the subclasses in this JVM shares one in-memory database
     * on a free port.
     */
    protected static final InetSocketAddress MONGO = new MongoServer(new MemoryBackend()).bind();
    protected static final File PRINTER_FILE;
    protected static final BlockingQueue<String> CORE_CALLS = new LinkedBlockingQueue<>();
    protected static final HttpServer CORE;
    protected static final TerminalPeer TERMINAL;

    static {
        // A static initializer cannot throw checked exceptions, so an IOException is rethrown as
        // unchecked.
        try {
            PRINTER_FILE = File.createTempFile("printer", ".out");
            // Port 0 takes a free port on the loopback address; backlog 0 leaves the queue length
            // to the system.
            CORE = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            CORE.createContext("/", exchange -> {
                // Each request is recorded as URI, a space and the UTF-8 body, for example
                // "/api/v1/issue/toScale {...}", which is what the tests match with startsWith and
                // contains.
                CORE_CALLS.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 sends 200 with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            CORE.start();
            // Port 0 again; TerminalPeer replaces it with the port it bound.
            TERMINAL = new TerminalPeer(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // The suppliers are read when the properties are resolved, after the static block has
        // bound every port.
        registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + MONGO.getPort() + "/test");
        // The printer is given the temporary file's path as its port, so printed output lands in
        // that file.
        registry.add("printer.port", PRINTER_FILE::getPath);
        registry.add("system.core-url", () -> "http://127.0.0.1:" + CORE.getAddress().getPort() + "/");
        registry.add("payment.port", TERMINAL::port);
        registry.add("payment.reconnect-period", () -> 1000);
    }

    @LocalServerPort
    protected int port;
    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected PosService posService;
    @Autowired
    protected SystemStatusService systemStatusService;
    @Autowired
    protected ProductService productService;

    /**
     * Posts an update as the core does.
     */
    protected void core(String update) {
        // The update must be answered with 200, otherwise the test fails here.
        assertThat(postJson("/issue/update", update).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    protected ResponseEntity<String> postJson(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity(path, new HttpEntity<>(json, headers), String.class);
    }

    /**
     * Waits at most 15 s, so a missing call fails the assertion instead of blocking the test.
     */
    protected static String nextCoreCall() throws InterruptedException {
        String call = CORE_CALLS.poll(15, TimeUnit.SECONDS);
        assertThat(call).as("call to the core").isNotNull();
        return call;
    }

    /**
     * Starts a purchase as PurchaseController does once the integrity check has passed.
     */
    protected void startBehindCheck(PurchaseProduct... products) throws Exception {
        // Waiting for IDLE keeps this purchase from starting while an earlier one is still
        // running.
        await(() -> posService.getPosState() == PosState.IDLE);
        // Emptying the file means closeSummary reads only this purchase's receipt; the queues are
        // cleared for the same reason.
        Files.write(PRINTER_FILE.toPath(), new byte[0]);
        CORE_CALLS.clear();
        TERMINAL.received.clear();
        PurchaseDataDto purchase = new PurchaseDataDto();
        purchase.setProducts(Arrays.asList(products));
        purchase.setOrderId("order-1");
        // The checks run in this order, readiness and then products, and startPurchase must then
        // accept the purchase.
        systemStatusService.checkSystemReady();
        productService.checkForUnsupportedProducts(purchase);
        assertThat(posService.startPurchase(purchase)).isTrue();
    }

    /**
     * The core reports that it is ready once the purchase waits for it.
     */
    protected void ready() {
        // The command is posted only once the purchase waits for it.
        await(() -> posService.getPosState() == PosState.WAIT_FOR_READY_TO_ISSUE);
        core("{\"command\":\"READY_FOR_ISSUE\"}");
    }

    /**
     * The core reports that it is ready, and the issue request that follows is returned.
     */
    protected String readyForIssue() throws InterruptedException {
        ready();
        return nextCoreCall();
    }

    /**
     * Closes the summary window, which must show the texts given, and returns the printed receipt
     * once the purchase is back to IDLE.
     */
    protected String closeSummary(String... texts) throws IOException {
        // The window may not be built or shown yet, so both the window and its showing Schließen
        // button are polled for.
        await(() -> window(texts) != null && button(window(texts), "Schließen") != null);
        button(window(texts), "Schließen").doClick();
        await(() -> posService.getPosState() == PosState.IDLE);
        // ISO-8859-1 maps each printed byte to exactly one char, so the text is read back the way
        // TerminalPeer encodes it.
        return Files.readString(PRINTER_FILE.toPath(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Prices and tax are given as strings, so the BigDecimal keeps exactly the digits written.
     */
    protected static PurchaseProduct fixed(String id, String price, String tax) {
        PurchaseProduct product = new PurchaseProduct();
        product.setId(id);
        product.setNameDE("Artikel " + id);
        product.setNameEN("Item " + id);
        product.setPriceType(PriceType.FIXED_PRICE);
        product.setPrice(new BigDecimal(price));
        product.setTax(new BigDecimal(tax));
        return product;
    }

    /**
     * 12.90 per kg, package 15 g, at most 1000 g.
     */
    protected static PurchaseProduct weighed(String id) {
        // Built from fixed with a price of 0 and 7 % tax, then switched to price per weight.
        PurchaseProduct product = fixed(id, "0", "7");
        product.setPriceType(PriceType.PRICE_PER_WEIGHT);
        product.setPricePerKg(new BigDecimal("12.90"));
        product.setPackageWeight(15);
        product.setMaximumWeight(1000);
        return product;
    }

    /**
     * Connects to the purchase websocket; the messages received are added to the list given.
     */
    protected WebSocketSession purchaseSocket(List<String> messages) throws Exception {
        // get() blocks until the connection is open; each text message received is appended to the
        // caller's list.
        return new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                messages.add(message.getPayload());
            }
        }, null, URI.create("ws://127.0.0.1:" + port + "/socket/v1/purchase")).get();
    }

    /**
     * The condition is checked before any sleep, so one that already holds returns at once;
     * otherwise it is polled every 50 ms and the test fails after 20 s.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("waited 20 s for the condition").isLessThan(end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is turned into an unchecked exception, so callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The visible window that shows all the texts given.
     */
    protected static Window window(String... texts) {
        // Searches every visible window of the JVM and returns the first match, or null; with no
        // texts given, any visible window matches.
        return Arrays.stream(Window.getWindows())
                .filter(Window::isVisible)
                .filter(w -> texts(w).containsAll(List.of(texts)))
                .findFirst().orElse(null);
    }

    protected static AbstractButton button(Container container, String text) {
        // Only a showing button counts, so a hidden button with the same text is never clicked.
        return (AbstractButton) components(container).stream()
                .filter(c -> c instanceof AbstractButton b && text.equals(b.getText()) && b.isShowing())
                .findFirst().orElse(null);
    }

    protected static List<String> texts(Container container) {
        // Any other component gives an empty string, so the list has one entry per component.
        return components(container).stream().map(c -> c instanceof JLabel l ? l.getText()
                : c instanceof JTextComponent t ? t.getText()
                : c instanceof AbstractButton b ? b.getText() : "").toList();
    }

    private static List<Component> components(Container container) {
        // Recursion in preorder: a container comes before its children, and every Swing component
        // is a Container, so the whole tree is visited.
        return Arrays.stream(container.getComponents())
                .flatMap(c -> c instanceof Container inner
                        ? Stream.concat(Stream.of(c), components(inner).stream())
                        : Stream.of(c))
                .toList();
    }
}
