package com.caldedex.NonStopShop;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Base of the tests that start the application context with its real beans: MongoDB is served
 * in-process, the printer stand-in writes to a temporary file, the terminal is looked for on
 * 127.0.0.1 (application.properties).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ContextTest {
    protected static final InetSocketAddress MONGO = new MongoServer(new MemoryBackend()).bind();
    protected static final File PRINTER_FILE;

    static {
        try {
            PRINTER_FILE = File.createTempFile("printer", ".out");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + MONGO.getPort() + "/test");
        registry.add("printer.port", PRINTER_FILE::getPath);
    }
}
