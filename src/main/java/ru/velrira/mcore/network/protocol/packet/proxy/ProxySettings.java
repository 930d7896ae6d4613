/*
 * Bundles proxy settings: Fallback entries of three strings, MOTD lines and a Tab header and
 * footer. write sends a count and then each fallback's name, regex and targetName, then a count
 * and each line, then the header and footer. read consumes the same sequence and checks both
 * counts through readCount.
 */
package ru.velrira.mcore.network.protocol.packet.proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import ru.velrira.mcore.io.NetInput;
import ru.velrira.mcore.io.NetOutput;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.handler.AbstractPacketHandler;

@AllArgsConstructor @NoArgsConstructor
@ToString
public class ProxySettings extends Packet {
	
	@Getter
	private Fallback[] fallbacks;
	
	@Getter
	private String[] motd;
	
	@Getter
	private Tab tab;
	
	@Override
	public void write(NetOutput out) throws IOException {
		// writing fallbacks
		out.writeInt(fallbacks.length);
		// fallbacks, motd and tab must all be non-null before write, since each one is
		// dereferenced.
		for(Fallback fb : fallbacks) {
			out.writeString(fb.getName());
			out.writeString(fb.getRegex());
			out.writeString(fb.getTargetName());
		}
		
		// writing motd
		out.writeInt(motd.length);
		for(String line : motd)
			out.writeString(line);
		
		// tab
		out.writeString(tab.getHeader());
		out.writeString(tab.getFooter());
	}

	@Override
	public void read(NetInput in) throws IOException {
		// reading fallbacks
		int fallbackCount = readCount(in);
		List<Fallback> fallbackList = new ArrayList<>();
		for(int i = 0; i < fallbackCount; i++)
			fallbackList.add(new Fallback(in.readString(), in.readString(), in.readString()));
		fallbacks = fallbackList.toArray(new Fallback[0]);
		
		// reading motd
		int motdCount = readCount(in);
		List<String> motdList = new ArrayList<>();
		for(int i = 0; i < motdCount; i++)
			motdList.add(in.readString());
		motd = motdList.toArray(new String[0]);
		
		// reading tab
		tab = new Tab(in.readString(), in.readString());
	}

	/**
	 * Rejects negative lengths; for example, -1 throws IOException, while 0 gives an empty array.
	 */
	private static int readCount(NetInput in) throws IOException {
		int count = in.readInt();
		if(count < 0)
			throw new IOException("Negative array length: " + count);
		return count;
	}

	@Override
	public void handle(AbstractPacketHandler handler) {
		handler.handle(this);
	}

	@AllArgsConstructor
	@ToString
	public static class Tab {
		
		/**
		 * Tab and Fallback have setters, so edits to an instance held here show up in the next
		 * write.
		 */
		@Getter @Setter
		private String header;
		
		@Getter @Setter
		private String footer;
		
	}
	
	@AllArgsConstructor
	@ToString
	public static class Fallback {
		
		@Getter @Setter
		private String name;
		
		@Getter @Setter
		private String regex;
		
		@Getter @Setter
		private String targetName;
		
	}
	
}
