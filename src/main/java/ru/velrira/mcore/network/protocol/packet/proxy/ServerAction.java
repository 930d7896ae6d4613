/*
 * Carries a server name, an int action, an ip and a port, written and read as string, int, string,
 * int. getAddress turns ip and port into a socket address on demand.
 */
package ru.velrira.mcore.network.protocol.packet.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@AllArgsConstructor @NoArgsConstructor
@ToString
public class ServerAction extends Packet {
	
	@Getter
	private String server;
	
	@Getter
	private int action;
	
	@Getter
	private String ip;
	
	@Getter
	private int port;
	
	/**
	 * Builds a new InetSocketAddress on each call. It tries to resolve ip as a hostname and throws
	 * IllegalArgumentException for a port outside 0–65535, because read does not range-check port.
	 */
	public InetSocketAddress getAddress() {
		return new InetSocketAddress(ip, port);
	}
	
	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(server);
		out.writeInt(action);
		out.writeString(ip);
		out.writeInt(port);
	}

	@Override
	public void read(NetInput in) throws IOException {
		server = in.readString();
		action = in.readInt();
		ip = in.readString();
		port = in.readInt();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

}
