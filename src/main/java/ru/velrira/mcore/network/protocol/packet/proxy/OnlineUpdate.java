/*
 * Carries one int, online, encoded as a single int by write and decoded by read. handle routes the
 * packet to the handler overload for OnlineUpdate.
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
public class OnlineUpdate extends Packet {
	
	/**
	 * Defaults to 0 when the packet is built with the no-arg constructor and has not been read
	 * yet.
	 */
	@Getter
	private int online;

	@Override
	public void read(NetInput in) throws IOException {
		online = in.readInt();
	}

	@Override
	public void write(NetOutput out) throws IOException {
		out.writeInt(online);
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

}
