/*
 * Declares one empty handle overload for each of the sixteen packet classes registered in
 * PacketProtocol. A subclass overrides only the packets it cares about, and the rest are ignored
 * without notice. Java picks the overload at compile time from the argument's static type, which
 * is why Packet.handle takes this handler: a packet subclass can call handler.handle(this) to
 * reach the overload for its own type.
 */
package ru.velrira.mcore.network.protocol.handler;

import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.handshake.Handshake;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.OnlineUpdate;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerJoin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLeave;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLogin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;
import ru.velrira.mcore.network.protocol.packet.proxy.ServerAction;
import ru.velrira.mcore.network.protocol.packet.server.ArenaStatus;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;
import ru.velrira.mcore.network.protocol.packet.server.CommandDispatch;
import ru.velrira.mcore.network.protocol.packet.server.MapsPacket;
import ru.velrira.mcore.network.protocol.packet.server.ServerPacket;

public abstract class AbstractPacketHandler {

    /**
     * Handshake and ConnectionAccept make up the HANDSHAKE table; ConnectionAccept is also id 0
     * under BUKKIT and BUNGEE.
     */
    public void handle(final Handshake packet) {}
    public void handle(final ConnectionAccept packet) {}
    public void handle(final OnlineUpdate packet) {}
    public void handle(final PlayerAction packet) {}
    public void handle(final CommandAction packet) {}
    public void handle(final AlertPacket packet) {}
    public void handle(final PlayerJoin packet) {}
    public void handle(final PlayerLeave packet) {}
    public void handle(final CommandDispatch packet) {}
    public void handle(final ServerAction packet) {}
    public void handle(final ServerPacket packet) {}
    public void handle(final PlayerLogin packet) {}
    public void handle(final ProxySettings packet) {}
    public void handle(final ArenaStatus packet) {}
    public void handle(final MapsPacket packet) {}
    public void handle(final PlayersPacket packet) {}

}
