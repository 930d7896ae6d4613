/*
 * Serializes a handshake with a type, a name, a password and a version, written as int, string,
 * string, int and read back in that order. handle routes it to the handler's Handshake overload.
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
public class Handshake extends Packet {
	/**
	 * The static 11 never goes on the wire; only the instance field version is written and read.
	 */
	public static int VERSION = 11;

	@Getter
	private int type;

	@Getter
	private String name;

	@Getter
	private String password;

	@Getter
	private int version;

	@Override
	public void write(NetOutput out) throws IOException {
		out.writeInt(type);
		out.writeString(name);
		out.writeString(password);
		out.writeInt(version);
	}

	@Override
	public void read(NetInput in) throws IOException {
		type = in.readInt();
		name = in.readString();
		password = in.readString();
		version = in.readInt();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

	/**
	 * This is the only setter, so name can be replaced after construction or read while the other
	 * fields stay as set.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
