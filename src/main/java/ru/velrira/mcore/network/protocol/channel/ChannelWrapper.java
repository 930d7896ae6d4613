/*
 * Wraps one live connection: its Netty channel, its packet protocol, its current packet handler
 * and writes to it. Getting and setting the handler go through the BossHandler installed in the
 * connection's pipeline.
 */
package ru.velrira.mcore.network.protocol.channel;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.PacketProtocol;
import ru.velrira.mcore.network.protocol.ProtocolMode;
import ru.velrira.mcore.network.protocol.handler.BossHandler;
import ru.velrira.mcore.network.protocol.handler.PacketHandler;

public interface ChannelWrapper
{

    boolean isClosed();

    ChannelWrapper getChannel();

    PacketHandler getHandler();

    void setHandler(PacketHandler handler);

    void write(Packet packet);

    PacketProtocol getProtocol();

    void setSubProtocol(ProtocolMode mode);

    void close();

    InetSocketAddress getAddress();

    Channel getHandle();

    BossHandler getBoss();
}
