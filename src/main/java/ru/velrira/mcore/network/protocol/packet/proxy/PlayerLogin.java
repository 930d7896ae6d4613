/*
 * Carries a player, a message and an allowed flag, encoded as string, string, boolean by both
 * write and read. disallow clears the flag and sets the message in one step, leaving player
 * unchanged.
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
public class PlayerLogin extends Packet {
	
	@Getter
	private String player;
	
	@Getter
	private String message;
	
	@Getter
	private boolean allowed;
	
	@Override
	public void write(NetOutput out) throws IOException {
		out.writeString(player);
		out.writeString(message);
		out.writeBoolean(allowed);
	}

	@Override
	public void read(NetInput in) throws IOException {
		player = in.readString();
		message = in.readString();
		allowed = in.readBoolean();
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}
	
	/**
	 * No method sets allowed back to true, and the no-arg constructor already leaves it false.
	 * True comes only from the all-args constructor or from read.
	 */
	public void disallow(String message) {
		allowed = false;
		this.message = message;
	}

}
