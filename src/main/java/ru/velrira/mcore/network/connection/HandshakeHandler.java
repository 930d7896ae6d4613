/*
 * Authenticates a new peer's handshake and converts its channel into either a game-server handler
 * or a proxy handler. The connected method must run first, because it stores the channel and puts
 * it into the handshake sub-protocol, and handle later uses that channel. handle checks the
 * password against the "core.password" config value, then the version, then settles the final
 * name. On success it switches the sub-protocol and handler by type and replies with an accepting
 * ConnectionAccept. Any failure is logged, answered with a refusing ConnectionAccept, and the
 * channel is closed.
 */
package ru.velrira.mcore.network.connection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.network.protocol.ProtocolMode;
import ru.velrira.mcore.network.protocol.channel.ChannelWrapper;
import ru.velrira.mcore.network.protocol.handler.PacketHandler;
import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.handshake.Handshake;

public class HandshakeHandler extends PacketHandler {
	/**
	 * Per-group suffix counters, static so that every handshake handler draws from the same
	 * sequence; the keys match autoAssign.
	 */
	private static HashMap<String, AtomicInteger> counters = new HashMap<String, AtomicInteger>() {{
		put("BW", new AtomicInteger());
		put("SW", new AtomicInteger());
		put("BB", new AtomicInteger());
	}};
	/**
	 * Group names that get automatic numbering when sent alone, and that are reserved as prefixes
	 * when sent with anything appended.
	 */
	public List<String> autoAssign = Arrays.asList("BW", "SW", "BB");
	private ChannelWrapper channel;
	
	@Override
	public void handle(Handshake handshake) {
		try	{
			if(!handshake.getPassword().equals(Core.getInstance().getConfig().getString("core.password")))
				throw new InvalidPasswordException();
			if(handshake.getVersion() != Handshake.VERSION) throw new InvalidVersionException();
			
			// Bare group names get a free numbered suffix; names already carrying a group prefix are refused
			if(autoAssign.stream().filter(x -> x.equals(handshake.getName())).count() > 0)	{
				AtomicInteger counter = counters.get(handshake.getName());
				// Tries up to 1000 suffixes, each taking the next counter value, and stops at the
				// first name with no server connection. For example, "SW" with the counter at 4
				// and "SW-5" taken tries "SW-6" next. If all 1000 are taken, the name stays bare.
				for(int i = 0; i < 1000; i++)	{
					String name = handshake.getName() + "-" + counter.incrementAndGet();
					if(!Server.getConnections().containsKey(name))	{
						handshake.setName(name);
						break;
					}
				}
				// Once the counter reaches 777 it wraps to zero, so the next suffix starts at 1
				// again; names still in use are skipped by the loop above.
				if(counter.intValue() >= 777) counter.set(0);
			}
			else if(autoAssign.stream().filter(x -> !x.equals(handshake.getName()) && handshake.getName().startsWith(x)).count() > 0)
				throw new AssignedIdentifierException();
			
			// The read timeout is set to zero only after every check has passed and before the
			// handler is swapped.
			channel.getBoss().setReadTimeout(0);
			// Type 0 registers a game server and type 1 registers a proxy; any other type rejects
			// the handshake.
			switch(handshake.getType())	{
				case 0:
					Core.getInstance().getLogger().info("Server {0} connected from {1}:{2,number,#}", handshake.getName(), channel.getAddress().getHostString(), channel.getAddress().getPort());
					channel.setSubProtocol(ProtocolMode.BUKKIT);
					// The new handler's constructor closes any earlier connection with this name,
					// but the handler joins the connection map only when it handles a
					// ConnectionAccept.
					channel.setHandler(new Server(handshake.getName(), channel));
					break;
				case 1: 
					Core.getInstance().getLogger().info("Proxy {0} connected from {1}:{2,number,#}", handshake.getName(), channel.getAddress().getHostString(), channel.getAddress().getPort());
					channel.setSubProtocol(ProtocolMode.BUNGEE);
					channel.setHandler(new Proxy(handshake.getName(), channel));
					break;
				default:
					throw new InvalidPacketException();
			}
			// The accept carries the final, possibly suffixed name, so the peer learns the name it
			// was given.
			channel.write(new ConnectionAccept(handshake.getName(), true));
		}
		catch(Exception ex)	{
			// Each marker exception gets its own log line; any other exception, such as a null
			// password, only prints a stack trace before the same rejection.
			if(ex instanceof AssignedIdentifierException)	Core.getInstance().getLogger().error("Detected assigned but not allowed server {0} from {1}:{2,number,#}", handshake.getName(), 
					channel.getAddress().getHostString(), channel.getAddress().getPort());
			else if(ex instanceof InvalidPacketException)	Core.getInstance().getLogger().error("Bad handshake type from {0}:{1,number,#}", channel.getAddress().getHostString(), channel.getAddress().getPort());
			else if(ex instanceof InvalidPasswordException)	Core.getInstance().getLogger().error("Invalid password from {0}:{1,number,#}", channel.getAddress().getHostString(), channel.getAddress().getPort());
			else if(ex instanceof InvalidVersionException)	Core.getInstance().getLogger().error("Invalid version (" + handshake.getVersion() + " != " + Handshake.VERSION + ") from {0}:{1,number,#}", 
					channel.getAddress().getHostString(), channel.getAddress().getPort());
			else ex.printStackTrace();
			
			// The refusal carries whatever name the handshake holds at that point, and the channel
			// is closed after it is written.
			channel.write(new ConnectionAccept(handshake.getName(), false));
			channel.close();
		}
	}
	
	@Override public void connected(ChannelWrapper channel) {
		this.channel = channel;
		this.channel.setSubProtocol(ProtocolMode.HANDSHAKE);
	}
	
	/**
	 * Checked marker exceptions, thrown inside handle only to choose the log message in its catch
	 * block.
	 */
	public class InvalidPacketException extends Exception { }
	public class InvalidPasswordException extends Exception { }
	public class InvalidVersionException extends Exception { }
	public class AssignedIdentifierException extends Exception { }
}
