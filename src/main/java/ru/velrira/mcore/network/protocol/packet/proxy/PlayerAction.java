/*
 * Encodes a player name, a Type action and a message as string, int, string, with the enum sent as
 * its ordinal. read maps the int back through Type.values() and rejects values outside the table.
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
public class PlayerAction extends Packet {
	
	@Getter
	private String player;
	
	@Getter
	private String message;
	
	@Getter
	private Type action;
	
	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(player);
		// action must be non-null because ordinal() is called on it. KICK goes out as 3, so
		// reordering or inserting constants in Type changes the numbers on the wire.
		out.writeInt(action.ordinal());
		out.writeString(message);
	}

	@Override
	public void read(NetInput in) throws IOException {
		player = in.readString();
		int ordinal = in.readInt();
		Type[] types = Type.values();
		// With six constants the valid ordinals are 0 to 5; 6 or -1 throws IOException before
		// message is read.
		if(ordinal < 0 || ordinal >= types.length)
			throw new IOException("Unknown action type: " + ordinal);
		action = types[ordinal];
		message = in.readString();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}
	
	public enum Type {
		REDIRECT,
		MESSAGE,
		COMMAND,
		KICK,
		JOINARENA,
		JOINSERVER
	}
	
}
