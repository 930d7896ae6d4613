/*
 * Carries one player string, written and read as a single string. The packet hands itself to the
 * handler's PlayerLeave overload.
 */
package ru.velrira.mcore.network.protocol.packet.proxy;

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
public class PlayerLeave extends Packet {
	
	@Getter
	private String player;

	@Override
	public void write(NetOutput out) throws IOException {
		// With the no-arg constructor, player stays null until read fills it, so build the packet
		// with the all-args constructor before writing.
		out.writeString(player);
	}

	@Override
	public void read(NetInput in) throws IOException {
		player = in.readString();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

}
