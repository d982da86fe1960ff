/*
 * Catches these two checked exceptions when controllers throw them, and answers with HTTP 500
 * whose body is the exception's message. @ResponseBody writes that string to the response
 * directly. An exception created without a message gives a null body.
 */
package com.caldedex.NonStopShop.error;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@ResponseBody
public class ControllerExceptionHandler {
    private final static Logger log = LoggerFactory.getLogger(ControllerExceptionHandler.class);

    @ExceptionHandler(SystemNotReadyException.class)
    public ResponseEntity<String> handleSystemNotReadyException(SystemNotReadyException ex) {
        return ResponseEntity.internalServerError().body(ex.getMessage());
    }

    @ExceptionHandler(UnsupportedProductException.class)
    public ResponseEntity<String> handleUnsupportedProductException(UnsupportedProductException ex) {
        return ResponseEntity.internalServerError().body(ex.getMessage());
    }
}
