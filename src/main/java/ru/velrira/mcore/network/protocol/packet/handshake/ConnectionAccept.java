/*
 * Serializes a server name and an accepted flag as a string followed by a boolean, and reads them
 * back in the same order. handle hands the packet to the handler so it can react by type.
 */
package ru.velrira.mcore.network.protocol.packet.handshake;

import java.io.IOException;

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
public class ConnectionAccept extends Packet {

	@Getter
	private String serverName;
	
	@Getter
	private boolean accepted;
	
	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(serverName);
		out.writeBoolean(accepted);
	}

	@Override
	public void read(NetInput in) throws IOException {
		serverName = in.readString();
		accepted = in.readBoolean();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		// Passing this picks, at compile time, the handler overload that takes ConnectionAccept.
		handler.handle(this);
	}

}
