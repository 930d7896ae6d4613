/*
 * Handles one connected game server and keeps every live server in a static map keyed by name,
 * which the handshake and proxy code also read. Handling ConnectionAccept registers the server,
 * announces native commands and checks that the accepted name matches. It stores the server's
 * latest self-description and arena status. It forwards player lists and server announcements to
 * all proxies, routes join requests and command dispatches, and answers map requests with the
 * selector's packet.
 */
package ru.velrira.mcore.network.connection;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.ServerSender;
import ru.velrira.mcore.modules.selector.Selector;
import ru.velrira.mcore.network.protocol.channel.ChannelWrapper;
import ru.velrira.mcore.network.protocol.handler.PacketHandler;
import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.ServerAction;
import ru.velrira.mcore.network.protocol.packet.server.ArenaStatus;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;
import ru.velrira.mcore.network.protocol.packet.server.CommandDispatch;
import ru.velrira.mcore.network.protocol.packet.server.MapsPacket;
import ru.velrira.mcore.network.protocol.packet.server.ServerPacket;

public class Server extends PacketHandler implements ServerSender {
	/**
	 * Live servers by name. The handshake searches it for free suffixes, and Proxy reads it to
	 * announce servers and resolve redirects.
	 */
	public static ConcurrentMap<String, Server> connections = Maps.newConcurrentMap();
	
	private ChannelWrapper channel;
	private String name;
	/**
	 * Latest self-description; once it is set, getAddress uses its IP and port instead of the
	 * channel address.
	 */
	private ServerPacket server;
	private ArenaStatus arenaStatus;
	
	public Server(String name, ChannelWrapper channel)	{
		this.name = name;
		this.channel = channel;
		// On a reconnect under the same name, the older channel is closed and its entry removed;
		// this instance is added later, on ConnectionAccept.
		if(connections.containsKey(name))	{
			Core.getInstance().getLogger().warn("Server {0} found. Removing previous...", name);
			connections.get(name).getChannel().close();
			connections.remove(name);
		}
	}
	
	/**
	 * Compares by reference, so only players attached to this exact instance are returned, not
	 * players of an older server with the same name.
	 */
	public List<Player> getPlayers()	{
		ArrayList<Player> players = Lists.newArrayList();
		for(Player pl : Core.getInstance().getPlayers()) if(pl.getServer() == this) players.add(pl);
		return players;
	}
	
	@Override public void handle(ConnectionAccept connectionAccept) {
		// The entry is added, and the commands are sent, before the name check; on a mismatch the
		// channel is then closed.
		connections.put(name, this);
		// Only commands flagged to register as native are announced, each with its permission, its
		// aliases and action 0.
		Command.getCommandMap().values().forEach(cmd -> {
			if(cmd.isRegisterAsNative())
				channel.write(new CommandAction(cmd.getName(), cmd.getPermission(), Arrays.asList(cmd.getAliases()), 0));
		});
		
		if(!connectionAccept.getServerName().equals(name))	{
			Core.getInstance().getLogger().error("Fatal! ServerName not match in second accept step.");
			channel.close();
		}
	}
	@Override public void handle(ArenaStatus arenaStatus) {
		// The status is stamped with this server's name before it is stored, so a reader can tell
		// its source.
		arenaStatus.setServerName(name);
		this.arenaStatus = arenaStatus;
	}
	@Override public void handle(PlayerAction playerAction) {
		// pl may be null: JOINARENA passes it to Selector unchecked, JOINSERVER skips it, and any
		// other action is ignored.
		Player pl = Core.getInstance().getPlayer(playerAction.getPlayer());
		switch (playerAction.getAction())	{
			case JOINARENA:
				Selector.joinArena(pl, playerAction.getMessage());
				break;
			case JOINSERVER:
				if(pl != null) pl.redirectToGroupOrServer(playerAction.getMessage());
				break;
		}
	}
	@Override public void handle(MapsPacket mapsPacket) {
		channel.write(Selector.getPacket());
	}
	/**
	 * Player lists are forwarded unchanged to every connected proxy.
	 */
	@Override public void handle(PlayersPacket playersPacket) {
		Proxy.connections.values().forEach(p -> p.getChannel().write(playersPacket));
	}
	/**
	 * A known player's command runs as that player, and an empty player name runs it as this
	 * server; an unknown non-empty name is ignored.
	 */
	@Override public void handle(CommandDispatch packet) {
		Player player = Core.getInstance().getPlayer(packet.getPlayer());
		if(player != null)
			Command.dispatchCommand(player, packet.getAlias(), packet.getArgs());
		else if(packet.getPlayer().isEmpty())
			Command.dispatchCommand(this, packet.getAlias(), packet.getArgs());
	}
	@Override public void disconnected(ChannelWrapper channel) {
		Core.getInstance().getLogger().info("Server {0} disconnected.", name);
		// Removes the entry only while it still maps to this instance, so a replacement with the
		// same name survives.
		connections.remove(name, this);
	}
	@Override public void handle(ServerPacket serverPacket) {
		// The reported IP is replaced by the channel's remote host while the reported port is
		// kept; for example, port P from host H is announced as H:P.
		serverPacket.setIp(getChannel().getAddress().getHostString());
		server = serverPacket;
		// Announced here as well as in Proxy's accept handling, so proxies that connect either
		// before or after this server learn its address.
		Proxy.connections.values().forEach(proxy -> proxy.getChannel().write(new ServerAction(name, 0, serverPacket.getIp(), serverPacket.getPort())));
	}
	
	/**
	 * Until a ServerPacket arrives, the remote address of the channel is used.
	 */
	public InetSocketAddress getAddress()	{
		if(server == null)
			return channel.getAddress();
		else 
			return new InetSocketAddress(server.getIp(), server.getPort());
	}
	
	@Override public String toString() { return MoreObjects.toStringHelper(this).add("channel", channel).add("name", name).add("server", server).toString(); }
	@Override public void sendMessage(String message) { }
	public static ConcurrentMap<String, Server> getConnections() { return connections; }
	public ChannelWrapper getChannel() { return channel; }
	@Override public String getName() { return name; }
	public ServerPacket getServer() {return server;}
	public ArenaStatus getArenaStatus() { return arenaStatus; }
}
