/*
 * Implements ChannelWrapper around a Netty Channel and that connection's PacketProtocol. Calls to
 * get or set the handler are passed on to the BossHandler found in the channel pipeline.
 */
package ru.velrira.mcore.network.protocol.channel;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.PacketProtocol;
import ru.velrira.mcore.network.protocol.ProtocolMode;
import ru.velrira.mcore.network.protocol.handler.BossHandler;
import ru.velrira.mcore.network.protocol.handler.PacketHandler;

public class ServerChannelWrapper implements ChannelWrapper
{

    /**
     * Volatile so that a close done on one thread is seen by isClosed on other threads.
     */
    private volatile boolean closed;
    private Channel handle;
    private PacketProtocol protocol;

    public ServerChannelWrapper(Channel channel, PacketProtocol protocol) {
        this.handle = channel;
        this.protocol = protocol;
    }

    @Override
    public PacketProtocol getProtocol() {
        return protocol;
    }

    @Override
    public void setSubProtocol(final ProtocolMode mode) {
        getProtocol().setSubProtocol(mode);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public PacketHandler getHandler()
    {
        // Looks up the BossHandler by class on every call, so the pipeline must contain one.
        return getHandle().pipeline().get(BossHandler.class).getHandler();
    }

    @Override
    public void setHandler(final PacketHandler handler)
    {
        getHandle().pipeline().get(BossHandler.class).setHandler(handler);
    }

    @Override
    public void write(final Packet packet)
    {
        // Flushes at once, so each packet is sent without waiting for a batch.
        handle.writeAndFlush(packet);
    }

    @Override
    public void close()
    {
        if (!closed)
        {
            closed = true;

            // Flushing first sends anything already written but not yet flushed before the channel
            // is closed.
            handle.flush();
            handle.close();
            handle.disconnect();
        }
    }

    @Override
    public InetSocketAddress getAddress()
    {
        return (InetSocketAddress) handle.remoteAddress();
    }

    @Override
    public Channel getHandle()
    {
        return handle;
    }

    @Override
    public BossHandler getBoss()
    {
        return handle.pipeline().get(BossHandler.class);
    }

    @Override
    public ChannelWrapper getChannel()
    {
        return this;
    }
}
