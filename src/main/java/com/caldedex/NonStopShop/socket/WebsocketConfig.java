/*
 * Enables Spring websocket support and registers the purchase broadcast handler at
 * /socket/v1/purchase, allowing connections from any origin.
 */
package com.caldedex.NonStopShop.socket;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebsocketConfig implements WebSocketConfigurer {

    private final PurchaseWebSocketHandler purchaseWebSocketHandler;

    public WebsocketConfig(PurchaseWebSocketHandler purchaseWebSocketHandler) {
        this.purchaseWebSocketHandler = purchaseWebSocketHandler;
    }

    @Override
    public void registerWebSocketHandlers(final WebSocketHandlerRegistry registry) {
        // This is the same handler bean that PurchaseSocketService sends through, so clients on
        // this path receive those updates.
        registry.addHandler(purchaseWebSocketHandler, "/socket/v1/purchase")
                .setAllowedOrigins("*");
    }
}
