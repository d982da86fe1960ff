/*
 * Keeps the open purchase websocket sessions in a map and broadcasts each purchase update to every
 * registered session as a JSON text message. Sessions are added when a connection opens and
 * removed when it closes or when a send to it fails. The map is concurrent, so these changes can
 * happen while a broadcast is iterating over it.
 */
package com.caldedex.NonStopShop.socket;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caldedex.NonStopShop.data.dtos.PurchaseSocketDTO;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.ConcurrentWebSocketSessionDecorator;
import org.springframework.web.socket.handler.SessionLimitExceededException;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * Handler for the purchase websocket
 */
@Component
public class PurchaseWebSocketHandler extends TextWebSocketHandler {

    private final ObjectMapper _mapper = new ObjectMapper();
    private final Map<String, WebSocketSession> _sessions = new ConcurrentHashMap<>();

    public PurchaseWebSocketHandler() {
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        _sessions.remove(session.getId());
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        // Wrapping the session in ConcurrentWebSocketSessionDecorator serializes concurrent sends
        // to it and bounds them by a 2000 ms send time limit and a 4096-byte buffer. Exceeding
        // either raises SessionLimitExceededException, which sendString catches.
        _sessions.put(session.getId(), new ConcurrentWebSocketSessionDecorator(session, 2000, 4096));
    }

    protected void sendString(String message) {
        for (final WebSocketSession session : _sessions.values()) {
            try {
                session.sendMessage(new TextMessage(message));
            } catch (IllegalStateException | IOException | SessionLimitExceededException e) {
                _sessions.remove(session.getId());
            }
        }
    }

    public void sendUpdate(PurchaseSocketDTO message) throws JsonProcessingException {
        sendString(_mapper.writeValueAsString(message));
    }
}
