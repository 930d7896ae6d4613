/*
 * Adds connection lifecycle and error callbacks to the packet overloads; all of them do nothing by
 * default.
 */
package ru.velrira.mcore.network.protocol.handler;

import ru.velrira.mcore.network.protocol.channel.ChannelWrapper;

public abstract class PacketHandler extends AbstractPacketHandler
{

    public void disconnected(final ChannelWrapper channel) {}
    public void connected(final ChannelWrapper channel) {}
    public void exception(final Throwable cause) {}
}
