/*
 * Announces this device on the local network by UDP broadcast and listens for the same
 * announcements from other devices. The constructor takes a share of the Wi-Fi multicast lock and
 * works out the subnet broadcast address from DHCP. It then binds a broadcast socket on the fixed
 * port and starts a self-rescheduling announce task and a receiving thread. Both stop when close
 * clears running and closes the socket. If the address or the socket cannot be set up, nothing
 * starts and running stays false.
 */
package com.evsalia.net.newrs.net;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.evsalia.net.newrs.Discoverer;
import com.evsalia.net.newrs.ServicesCollector;
import com.evsalia.wild.utils.Utf8Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Discoverer that periodically broadcasts its service id as a UDP
 * packet into the local network and listens for announcements
 * of other devices.
 */
public class BroadcastDiscoverer extends Discoverer {
	/**
	 * Used both to bind and as the destination, so each device also receives its own broadcasts.
	 */
	private static final int PORT = 46879;
	
	private final byte[] msgBytes;
	private final InetAddress address;
	private final DatagramSocket socket;
	private final Timer timer;
	private final CountedMulticastLock countedMulticastLock;
	
	private boolean running = false;
	private final Object threadsLock = new Object();
	
	public BroadcastDiscoverer(WifiManager wifiManager, String ssid, String deviceName, int port) {
		// The service id has the form deviceName;Net;port;ssid and is also the announcement
		// payload.
		super(
				String.format("%s;Net;%s;%s", deviceName, port, ssid), 
				new ServicesCollector(ssid)
		);
		countedMulticastLock = new CountedMulticastLock(wifiManager);
		timer = new Timer("BroadcastDiscoverer");
		msgBytes = Utf8Utils.toBytes(serviceId);
		
		InetAddress address = null;
		try {
			address = getBroadcastAddress(wifiManager);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		this.address = address;
		
		DatagramSocket socket = null;
		if (this.address != null) {
			try {
				socket = new DatagramSocket(PORT);
				socket.setBroadcast(true);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		this.socket = socket;
		
		// Without a socket there is nothing to announce or receive, so the timer thread is stopped
		// and the discoverer stays not running; close still releases the multicast lock.
		if (this.socket == null) {
			timer.cancel();
			return;
		}
		
		synchronized (threadsLock) {
			running = true;
			runAnnounce();
			new DiscoveryThread().start();
		}
	}
	
	private static InetAddress getBroadcastAddress(WifiManager wifi) throws UnknownHostException {
		DhcpInfo dhcp = wifi.getDhcpInfo();
	    int addr = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	    byte[] quads = new byte[4];
	    // Takes the lowest byte first, so quads[0] holds the lowest eight bits of the int.
	    for (int k = 0; k < 4; k++) {
	      quads[k] = (byte) ((addr >> k * 8) & 0xFF);
	    }
	    return InetAddress.getByAddress(quads);
	}
	
	private void runAnnounce() {
		// One-shot task; each run schedules the next one while running, so announcements go out
		// about once per second.
		timer.schedule(new AnnouncingTask(), 1000);
	}
	
	private class AnnouncingTask extends TimerTask {
		@Override
		public void run() {
			boolean balive;
			synchronized (threadsLock) {
				balive = running;
			}
			if (balive) {
				try {
					DatagramPacket packet = new DatagramPacket(
								msgBytes, msgBytes.length, 
								address, PORT
					);
					socket.send(packet);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				runAnnounce();
			}
		}
	}
	
	private class DiscoveryThread extends Thread {
		/**
		 * The socket truncates any datagram longer than 1024 bytes to this size.
		 */
		private final byte[] buf = new byte[1024];
		
		@Override
		public void run() {
			boolean balive = true;
			while (balive) {
				try {
					DatagramPacket recvPack = new DatagramPacket(buf, buf.length);
					socket.receive(recvPack);
					int len = recvPack.getLength();
					byte[] bt = new byte[len];
					// Copies only the received length, because buf still holds bytes from earlier,
					// longer packets.
					System.arraycopy(recvPack.getData(), 0, bt, 0, len);
					String msg = Utf8Utils.toString(bt);
					// Drops this device's own announcement, which arrives because sender and
					// receiver share the port.
					if (!msg.equals(serviceId) /* it is not me*/) {
						_collector.updateService(msg, recvPack.getAddress());
					}
				} catch (Exception ex) {
					// A failed receive is logged here, including the one raised when close shuts
					// the socket, and the loop then rechecks running.
					ex.printStackTrace();
				}
				synchronized(threadsLock) {
		       		balive = running;
		       	}
			}
		}
	}

	// DISCOVERER INTERFACE
	@Override
	public void close() {
		// Released before the running check, so an instance whose setup failed still gives back
		// its share of the lock; unlockOnce makes repeated closes harmless.
		countedMulticastLock.unlockOnce();
		synchronized (threadsLock) {
			if (!running)
				return;
			
			running = false;
			try {
				timer.cancel();
			} catch (Throwable th) {}
			try {
				socket.close();
			} catch (Throwable th) {}
		}
	}
	
	@Override
	public boolean isRunning() {
		synchronized (threadsLock) {
			return running;
		}
	}
	
}
