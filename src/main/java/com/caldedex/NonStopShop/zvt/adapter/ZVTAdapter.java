package com.caldedex.NonStopShop.zvt.adapter;

import com.caldedex.NonStopShop.zvt.PaymentConfig;
import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Owns one TCP connection to the terminal and a reader thread that splits incoming bytes into
 * APDUs and passes each to every listener.
 */
@Service
public class ZVTAdapter implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(ZVTAdapter.class);

	/**
	 * Holds configuration data.
	 */
	private final PaymentConfig _paymentConfig;
	
	/**
	 * Stores the current tcp connection.
	 */
	private Socket socket;
	
	/**
	 * List of ZVT listener.
	 */
	private final List<ZVTProtocolListener> listener;
	
	/**
	 * A thread for receiving data from the connection.
	 */
	private final Thread ownThread;
	
	/**
	 * A data buffer in order process incomplete data.
	 */
	private byte[] dataBuffer = new byte[0];

	/**
	 * Constructor.
	 * @param config   an instance of the configuration holder
	 */
	public ZVTAdapter(PaymentConfig config) {
		_paymentConfig = config;
		
		listener = new ArrayList<>();
		
		// The reader thread starts with the bean and runs for the life of the process, idling
		// until openConnection succeeds.
		ownThread = new Thread(this, ZVTAdapter.class.getSimpleName());
		ownThread.start();
	}
	
	/**
	 * Establishes a connection.
	 * @return   has the connection been successfully established?
	 */
	public boolean openConnection() {
		try {
			socket = new Socket();
			// Set before connecting so that later reads also time out.
			socket.setSoTimeout(_paymentConfig.getSocketTimeout());
			socket.connect(
					new InetSocketAddress(
							_paymentConfig.getIp(),
							_paymentConfig.getPort()
					), _paymentConfig.getSocketTimeout());
			return isConnected();
		}
		catch(Exception e) {
			log.error("Error connection CCV socket on: {}:{}:{}", _paymentConfig.getIp(), _paymentConfig.getPort(), e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Closes the connection.
	 */
	public void closeConnection() throws IOException {
		// Requires an open socket; it is null before openConnection and after the reader thread
		// saw a SocketException.
		socket.shutdownOutput();
		socket.shutdownInput();
		socket.close();
	}
	
	/**
	 * Tests if there is an open connection.
	 * @return   is there an open connection
	 */
	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Sends raw data over the tcp connection.
	 * @param data   the data to send
	 * @throws IOException   if an error occurs while sending
	 */
	public void sendData(byte[] data) throws IOException {
		// Same precondition as closeConnection: socket must not be null.
		log.trace("ZVT ---> {}", new ZvtAPDU(data));
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}
	
	/**
	 * Sends raw data over the tcp connection.
	 * @param data   the data to send
	 * @throws IOException   if an error occurs while sending
	 */
	public void sendData(ZvtAPDU data) throws IOException {
		sendData(data.getDataArray());
	}
	
	/**
	 * Gets the input stream of the tcp connection.
	 * @return   the input stream of the tcp connection
	 * @throws IOException   if an error occurs while getting the stream
	 */
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}
	
	/**
	 * Adds a listener.
	 * @param listener   a listener to add
	 */
	public void addListener(ZVTProtocolListener listener) {
		// Null listeners are ignored, so processZVTData never sees a null receiver.
		if(null == listener) {
			return;
		}
		
		this.listener.add(listener);
	}
	
	@Override
	public void run() {
		while(true) {
			try {
				// Waiting on this monitor gives a 100 ms poll interval without holding the lock
				// while reading.
				synchronized(this) { this.wait(100); }
				if(!isConnected()) {
					continue;
				}
				
				int bytesAvailable = this.getInputStream().available();
				// Fewer than 3 bytes stay in the stream until more arrive.
				if(bytesAvailable < 3) {
					continue;
				}
				byte[] data = new byte[bytesAvailable];

				
				socket.getInputStream().read(data, 0, data.length);
				
				// Bytes of an incomplete APDU from the last pass are put in front of the new ones.
				if(dataBuffer.length != 0) {
					byte[] combinedArray = new byte[dataBuffer.length + data.length];
					
					System.arraycopy(dataBuffer, 0, combinedArray, 0         , dataBuffer.length);
					System.arraycopy(data      , 0, combinedArray, dataBuffer.length, data.length);
					
					data = combinedArray;
					dataBuffer = new byte[0];
				}

				// Parse as many ZVT APDU from data as possible
				while(data.length != 0) {
					ZvtAPDU apdu = new ZvtAPDU(data);
					// Negative means the APDU is not yet complete; positive counts the bytes that
					// follow the first APDU.
					int excessBytes = apdu.checkIfDataComplete();
					log.trace("ZVT Adapter received data. len({}): {}", data.length, apdu);
					log.debug("Check ZVT APDU, excess bytes: {}", excessBytes);
					// Incomplete data is kept whole and parsed again once more bytes arrive.
					if(excessBytes < 0) {
						log.debug("ZVT Data incomplete");
						dataBuffer = data;
						data = new byte[0];
						continue;
					}
					else if(excessBytes > 0) {
						// Example: 10 bytes with 4 excess yield an APDU from bytes 0 to 5; bytes 6
						// to 9 go round the loop again.
						byte[] firstArray = Arrays.copyOfRange(data, 0, data.length - excessBytes);
						apdu = new ZvtAPDU(firstArray);
						log.trace("Created ZVT APDU: " + apdu);
						// Listeners run on the reader thread in the order they were added.
						for(ZVTProtocolListener zvtProtocolListener : listener) {
							zvtProtocolListener.processZVTData(apdu);
						}
						data = Arrays.copyOfRange(data, data.length - excessBytes, data.length);
					}
					else { // Complete data, no excess bytes no incomplete
						log.trace("Created ZVT APDU: " + apdu);
						for (ZVTProtocolListener zvtProtocolListener : listener) {
							zvtProtocolListener.processZVTData(apdu);
						}
						data = new byte[0];
					}
				}
			} catch (InterruptedException e) {
				log.warn("Wait in ZVT adapter was interrupted");
			} catch (SocketException e) {
				// Nulling the socket makes isConnected false, so the loop idles until a new
				// connection is opened.
				socket = null;
				log.warn("ZVT socket has unexpectedly closed: " + e.getMessage());
			} catch (IOException e) {
				log.error("Error reading socket for ZVT", e);
			} catch (Exception e) {
				log.error("Error in ZVT Adapter thread: " + e.getMessage());
			}
		}
	}
}
