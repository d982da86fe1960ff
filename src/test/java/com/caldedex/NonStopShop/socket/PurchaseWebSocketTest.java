/*
 * Tests the purchase WebSocket. The first test connects a client through the context and expects
 * the READY_FOR_PURCHASE update. The second uses a handler with two mocked sessions and checks
 * that one session stuck inside sendMessage does not keep a later update from the other.
 */
package com.caldedex.NonStopShop.socket;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.caldedex.NonStopShop.ContextTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.mockito.stubbing.Answer;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

class PurchaseWebSocketTest extends ContextTest {

    @Test
    void connectedClientReceivesThePurchaseUpdates() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        WebSocketSession socket = purchaseSocket(messages);
        // Both terminal message fields are null in this first update.
        await(() -> messages.contains("{\"command\":\"READY_FOR_PURCHASE\",\"zvtMessageDE\":null,\"zvtMessageEN\":null}"));
        socket.close();
    }

    @Test
    void aClientStuckPastTheSendTimeLimitDoesNotKeepTheUpdateFromTheOthers() throws Exception {
        // The handler is built directly, so only the two mocked sessions below receive its
        // messages.
        PurchaseWebSocketHandler handler = new PurchaseWebSocketHandler();
        CountDownLatch stuck = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<String> received = new CopyOnWriteArrayList<>();
        // The slow session blocks in sendMessage until release is counted down.
        handler.afterConnectionEstablished(session("slow", sent -> {
            stuck.countDown();
            release.await();
            return null;
        }));
        handler.afterConnectionEstablished(session("other", sent -> received.add(sent.<TextMessage>getArgument(0).getPayload())));
        try {
            // The first send runs on its own thread because it stays blocked inside the slow
            // session.
            new Thread(() -> handler.sendString("first")).start();
            // This waits until the slow session is actually stuck before the delay starts.
            stuck.await();
            // Waiting a little over two seconds puts the stuck send past the handler's time limit.
            Thread.sleep(2100);
            // This send runs on the test thread, and its result is checked right after it returns.
            handler.sendString("second");
            assertThat(received).contains("second");
        } finally {
            // Releasing the latch in finally lets the blocked sender thread end even when the
            // assertion fails.
            release.countDown();
        }
    }

    /**
     * Builds a session that reports itself open and passes each sendMessage call to onSend.
     */
    private static WebSocketSession session(String id, Answer<?> onSend) throws Exception {
        WebSocketSession session = mock(WebSocketSession.class);
        when(session.getId()).thenReturn(id);
        when(session.isOpen()).thenReturn(true);
        doAnswer(onSend).when(session).sendMessage(any());
        return session;
    }
}
