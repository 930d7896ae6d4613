/*
 * Carries a player's name and ip as two strings, with name first on the wire. handle routes the
 * packet to the handler overload for PlayerJoin.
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
public class PlayerJoin extends Packet {
	
	/**
	 * Fields are declared ip then name, so the generated all-args constructor takes (ip, name)
	 * even though the wire order is name, ip.
	 */
	@Getter
	private String ip;

	@Getter
	private String name;

	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(name);
		out.writeString(ip);
	}

	@Override
	public void read(NetInput in) throws IOException {
		name = in.readString();
		ip = in.readString();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

}
