/*
 * Wraps a single message string that write puts on the wire and read takes back. handle routes the
 * packet to the handler's AlertPacket overload.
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
public class AlertPacket extends Packet {
	
	@Getter
	private String message;
	
	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(message);
	}

	@Override
	public void read(NetInput in) throws IOException {
		// read replaces the field, so after the no-arg constructor it holds whatever string the
		// stream gives.
		message = in.readString();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

}
