/*
 * Sends players as a count followed by name, ip and server strings for each Info. read checks the
 * count, rebuilds the entries in order and stores them as an array.
 */
package ru.velrira.mcore.network.protocol.packet.proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
public class PlayersPacket extends Packet {
	
	@Getter
	private Info[] players;
	
	@Override
	public void write(NetOutput out) throws IOException {
		// players must be non-null; an empty array writes just the count 0.
		out.writeInt(players.length);
		
		for(Info player : players) {
			out.writeString(player.getName());
			out.writeString(player.getIp());
			out.writeString(player.getServer());
		}
	}

	@Override
	public void read(NetInput in) throws IOException {
		int count = in.readInt();
		// A negative count fails with IOException; a count of zero yields an empty array.
		if(count < 0)
			throw new IOException("Negative players count: " + count);
		
		List<Info> list = new ArrayList<>();
		for(int i = 0; i < count; i++)
			list.add(new Info(in.readString(), in.readString(), in.readString()));
		
		players = list.toArray(new Info[0]);
	}
	
	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}
	
	@AllArgsConstructor
	@ToString
	public static class Info {
		
		@Getter
		private String name;
		
		@Getter
		private String ip;
		
		@Getter
		private String server;
		
	}

}
