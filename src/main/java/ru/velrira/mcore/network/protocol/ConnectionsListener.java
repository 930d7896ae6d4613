/*
 * Starts a Netty TCP server on the configured address and port, using native epoll when the
 * platform supports it and NIO otherwise. Each accepted connection gets its own PacketProtocol,
 * shared by that connection's codec and BossHandler, and a pipeline of sizer, codec and handler in
 * that order. bind returns without waiting for the bind to finish, and success or failure is only
 * logged from the future's listener.
 */
package ru.velrira.mcore.network.protocol;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.network.protocol.handler.BossHandler;

public class ConnectionsListener {

    private int port, threads;
    private String address;
    private Channel channel;
    /**
     * Both stay null until bind runs, and the one group serves both accepting connections and
     * their I/O.
     */
    private EventLoopGroup group;

    public ConnectionsListener(int port, String address, int threads) {
        this.port = port;
        this.threads = threads;
        this.address = address;
    }

    public EventLoopGroup getGroup() {
        return group;
    }

    public Channel getSelf() {
        return channel;
    }

    public void bind() {
        // The channel class chosen below repeats this check because an epoll group can only drive
        // epoll channels, and an NIO group only NIO ones.
        group = Epoll.isAvailable() ? new EpollEventLoopGroup(threads) : new NioEventLoopGroup(threads);

        Core.getInstance().getLogger().info("Using group: {0}", group.getClass().getSimpleName());

        ServerBootstrap server = new ServerBootstrap();
        server.channel(Epoll.isAvailable() ? EpollServerSocketChannel.class : NioServerSocketChannel.class);
        server.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) throws Exception {
                ChannelPipeline pipeline = channel.pipeline();
                channel.config().setOption(ChannelOption.IP_TOS, 0x18);
                channel.config().setOption(ChannelOption.TCP_NODELAY, true);

                // Created for each connection, so switching one connection's sub-protocol never
                // changes another connection's packet ids.
                PacketProtocol protocol = new PacketProtocol();
                // Netty passes inbound events through these handlers in the order added and
                // outbound events in reverse.
                pipeline.addLast("sizer", new PacketSizer());
                pipeline.addLast("codec", new PacketCodec(protocol));
                pipeline.addLast("handler", new BossHandler(protocol));
            }
        });
        server.group(group);
        server.localAddress(new InetSocketAddress(address, port));
        ChannelFuture future = server.bind();
        future.addListener((ChannelFutureListener) channelFuture -> {
            if (channelFuture.isSuccess())
                Core.getInstance().getLogger().info("Core server started on: §e{0}:{1,number,#}", address, port);
            else {
                Core.getInstance().getLogger().warn("Core can't bind to §e{0}§f.", port);
                channelFuture.cause().printStackTrace();
            }
        });
        // Taken from the future before binding has finished, so the field is set even if the bind
        // later fails; only the listener's log tells which happened.
        channel = future.channel();
    }
}
