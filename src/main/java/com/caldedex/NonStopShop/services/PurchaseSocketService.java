/*
 * Forwards purchase updates to the websocket handler, which broadcasts them to connected clients.
 * A JSON serialization failure is logged and swallowed, so sendMessage never throws a checked
 * exception to its callers.
 */
package com.caldedex.NonStopShop.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.caldedex.NonStopShop.data.dtos.PurchaseSocketDTO;
import com.caldedex.NonStopShop.socket.PurchaseWebSocketHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Service that sends purchase updates to the connected websocket clients
 */
@Service
public class PurchaseSocketService {

    private final static Logger log = LoggerFactory.getLogger(PurchaseSocketService.class);

    private final PurchaseWebSocketHandler purchaseWebSocketHandler;

    public PurchaseSocketService(PurchaseWebSocketHandler purchaseWebSocketHandler) {
        this.purchaseWebSocketHandler = purchaseWebSocketHandler;
    }

    /**
     * The handler itself drops sessions whose send fails, so only a serialization failure ends up
     * in this catch.
     */
    public void sendMessage(PurchaseSocketDTO purchaseSocketDTO) {
        try {
            purchaseWebSocketHandler.sendUpdate(purchaseSocketDTO);
        } catch (JsonProcessingException e) {
            log.error("Error while sending purchase socket {}", e.getMessage());
        }
    }

}
