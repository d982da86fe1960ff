package com.caldedex.NonStopShop.zvt;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from properties under the "payment" prefix; the field initializers apply only where no
 * property is set.
 */
@Configuration
@ConfigurationProperties(prefix = "payment")
@Setter
@ToString
public class PaymentConfig {
	@Getter private String ip = "192.168.187.30";
	@Getter private int port = 20007;
	@Getter private int password = 10203;
	/**
	 * Used in milliseconds both as the connect timeout and as the read timeout on the socket.
	 */
	@Getter private int socketTimeout = 10000; // Timeout zum Verbinden des Sockets und Lesen des InputStreams
	@Getter private int mutexTimeout = 20000; // Timeout für den Zvt mutex
	@Getter private int diagnosticsPeriod = 5000; // Diagnosen Wiederkehrzeit
	@Getter private int reconnectPeriod = 20000; // Versuch Wiederherstellung der Verbindung Wiederkehrzeit
	@Getter private int diagnosticsTimeout = 4000; // Timeout Wiederkehrzeit des Thread der das ZVT Terminal abfragt
	@Getter private int paymentStartTimeout = 120000; // Timeout zum starten der Bezahlung
	@Getter
	private int paymentCompletionTimeout = 120000; // Timeout zum erhalten der letzten Status-Information der Bezahlung
	@Getter
	private int productIssueTimeout = 600000; //Timeout zum versuch den Products zu zahlen
	@Getter private int printerWidth = 34;
}
