package com.caldedex.NonStopShop.socket;

import com.caldedex.NonStopShop.ContextTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.web.socket.WebSocketSession;

class PurchaseWebSocketTest extends ContextTest {

    @Test
    void connectedClientReceivesThePurchaseUpdates() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        WebSocketSession socket = purchaseSocket(messages);
        await(() -> messages.contains("{\"command\":\"READY_FOR_PURCHASE\",\"zvtMessageDE\":null,\"zvtMessageEN\":null}"));
        socket.close();
    }
}
