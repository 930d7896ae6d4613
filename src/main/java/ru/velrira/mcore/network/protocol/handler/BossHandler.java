/*
 * Netty inbound handler that owns one connection's state. On activation it wraps the channel, arms
 * a read timeout and installs a HandshakeHandler. It then forwards every decoded Packet to
 * whichever PacketHandler is current, and others can swap that handler through setHandler. Close
 * and error events go to the same current handler.
 */
package ru.velrira.mcore.network.protocol.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;

import ru.velrira.mcore.network.connection.HandshakeHandler;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.PacketProtocol;
import ru.velrira.mcore.network.protocol.channel.ChannelWrapper;
import ru.velrira.mcore.network.protocol.channel.ServerChannelWrapper;

/**
 * Last handler of each pipeline: hands decoded packets and connection events to the current
 * PacketHandler, which starts as a HandshakeHandler.
 */
public class BossHandler extends SimpleChannelInboundHandler<Packet> {

    /**
     * Name of the timeout entry in the pipeline, used to find and replace it.
     */
    private static final String TIMEOUT = "timeout";
    private final PacketProtocol protocol;
    /**
     * Both fields are set in channelActive; the other callbacks rely on it having run first.
     */
    private ChannelWrapper channel;
    private PacketHandler handler;

    public BossHandler(PacketProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * A new channel may stay silent for 30 seconds until its handshake passes.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        channel = new ServerChannelWrapper(ctx.channel(), protocol);
        // Must come after channel is assigned, since setReadTimeout reaches the pipeline through
        // it.
        setReadTimeout(30);
        handler = new HandshakeHandler();
        handler.connected(channel);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
        // The handler is read anew for every packet, so a setHandler call takes effect from the
        // next packet on.
        packet.handle(handler);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        handler.disconnected(channel);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        handler.exception(cause);
        // Closing the channel after any pipeline exception also leads Netty to call
        // channelInactive, which reports the disconnect.
        channel.close();
    }

    public PacketHandler getHandler() {
        return handler;
    }

    public void setHandler(PacketHandler handler) {
        this.handler = handler;
    }

    /**
     * 0 removes the timeout.
     */
    public void setReadTimeout(int seconds) {
        // Pipeline names must be unique, so an existing timeout is removed first. Adding a second
        // one under the same name would throw.
        if (channel.getHandle().pipeline().get(TIMEOUT) != null) {
            channel.getHandle().pipeline().remove(TIMEOUT);
        }
        if (seconds > 0) {
            // addFirst puts the timeout ahead of framing and decoding, so any inbound bytes, even
            // part of a frame, reset it. When it fires, the ReadTimeoutException reaches
            // exceptionCaught, which closes the channel.
            channel.getHandle().pipeline().addFirst(TIMEOUT, new ReadTimeoutHandler(seconds));
        }
    }
}
