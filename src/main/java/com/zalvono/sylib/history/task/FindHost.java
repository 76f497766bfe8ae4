/*
 * Discovers hosts on the local network over UDP. startWork runs preWork, which launches a second
 * worker that binds port 9999 and records each reply; onWorking then sends up to four broadcast
 * requests and returns after about 4.8 seconds. postWork then closes the listening socket, which
 * ends the listener's receive loop. The collected replies are read through getDSInfoList, keyed by
 * MAC string.
 */
package com.zalvono.sylib.history.task;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class FindHost extends AbstractThreadWork {
	public static final String TAG = "FindHost";

	public static final int CLIENT_TIMEOUT = 800;
	public static final int SERVER_TIMEOUT = 4800;

	private static final int BROADCAST_COUNT = 4;

	private boolean isWorking = false;

	/**
	 * The listener thread writes this map while callers read it, so the writes in this class lock
	 * on the map itself.
	 */
	private Map<String, NASInfo> mapDSInfo = new HashMap<String, NASInfo>();

	DatagramSocket socketServer;

	public FindHost() {
	}

	@Override
	public void preWork() {
		// Listen for replies in the background until the socket is closed
		AbstractThreadWork thread = new AbstractThreadWork() {
			@Override
			public void onWorking() {
				try {
					socketServer = new DatagramSocket(9999);

					// The loop exits only when receive throws, which happens once postWork closes
					// the socket.
					while (true) {

						byte[] buf = new byte[6936];
						DatagramPacket recvpack = new DatagramPacket(buf, 6936);

						try {
							NASInfo dsInfo = new NASInfo();
							socketServer.receive(recvpack);
							dsInfo.readData(recvpack.getData(), recvpack.getLength());
							String sMac = new String(dsInfo.szMac).trim();
							synchronized (mapDSInfo) {
								// Only the first reply from each MAC is kept, and later duplicates
								// are dropped.
								if (!mapDSInfo.containsKey(sMac)) {
									mapDSInfo.put(sMac, dsInfo);
								}
							}
						} catch (IOException e) {
							break;
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.startWork();
	}

	@Override
	public void postWork() {
		if (socketServer != null && socketServer.isBound()) {
			socketServer.close();
		}
	}

	@Override
	public void onWorking() {
		long startTime = System.currentTimeMillis();
		isWorking = true;
		long lastBroadcastTime = 0;
		int broadcastCount = BROADCAST_COUNT;
		// Polling every 300 ms and requiring a gap over 800 ms sends broadcasts at about 0, 900,
		// 1800 and 2700 ms, then the loop waits until 4800 ms have passed.
		while (true) {
			long now = System.currentTimeMillis();
			if (broadcastCount > 0 && 
					now - lastBroadcastTime > CLIENT_TIMEOUT) {
				doBroadCast();
				broadcastCount--;
				lastBroadcastTime = now;
			}

			if (SERVER_TIMEOUT < System.currentTimeMillis() - startTime) {
				break;
			}

			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				break;
			}
		}
		isWorking = false;
	}

	public boolean isWorking() {
		return isWorking;
	}

	/**
	 * Get the discovered DiskStation info
	 * 
	 * @return map of NASInfo keyed by MAC address
	 */
	public Map<String, NASInfo> getDSInfoList() {
		// Returns the shared map itself, not a copy.
		return mapDSInfo;
	}

	/**
	 * Broadcast request for querying DiskStation
	 */
	private void doBroadCast() {
		try {
			DatagramSocket udp_socket = new DatagramSocket();
			udp_socket.setBroadcast(true);
			DatagramPacket dpClient;
			byte[] data = getClientInfo();
			dpClient = new DatagramPacket(data, data.length, getBroadcastAddress(), 9999);
			udp_socket.send(dpClient);
			udp_socket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Discovery request packet
	private static byte [] clientData = {
		0x12, 0x34, 0x56, 0x78, 0x53, /*set for synology ident  */
		0x59, 0x4E, 0x4F, 0x01,
		0x04, 0x01, 0x00, 0x00,
		0x00, (byte) 0xA4, 0x04, 0x00,
		0x00, 0x02, 0x01
	}; 
	
	public static byte[] getClientInfo() {
		// Returns the static array itself, so a caller that changes it changes every later
		// broadcast.
		byte[] buf = clientData;
		return buf;
	}
	
	InetAddress getBroadcastAddress() throws IOException {
		byte[] addr = {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
		return InetAddress.getByAddress(addr);
	}
}
