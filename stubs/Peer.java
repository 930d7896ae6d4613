/*
 * STAND-IN: a plain stand-in for the core's peers, a proxy or a game server with its plugins,
 * which are programs outside this project. It speaks the core's protocol through the core's own
 * PacketSizer, PacketCodec, PacketProtocol and packet classes.
 *
 *   java -cp target/mcore.jar stubs/Peer.java proxy|server NAME [HOST PORT PASSWORD]
 *
 * Host, port and password default to the shipped config.yml. It sends the Handshake, and once
 * accepted switches to the proxy's or server's packet ids and sends the ConnectionAccept back.
 * It prints every packet it receives, one a line, and sends each line of its input as a packet:
 * the packet's class name and its constructor's values, split on spaces, e.g.
 * "PlayerJoin 10.0.0.5 Steve". "" is an empty string; an array takes the rest of the line, and
 * an Info of PlayersPacket is written name,ip,server.
 */
package stubs;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.yaml.snakeyaml.Yaml;

import ru.velrira.mcore.api.config.Configuration;
import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.PacketCodec;
import ru.velrira.mcore.network.protocol.PacketProtocol;
import ru.velrira.mcore.network.protocol.PacketSizer;
import ru.velrira.mcore.network.protocol.ProtocolMode;
import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.handshake.Handshake;

public class Peer extends SimpleChannelInboundHandler<Packet> {

    private final PacketProtocol protocol = new PacketProtocol();
    private final CountDownLatch ready = new CountDownLatch(1);
    private final Consumer<Packet> printer;
    private final boolean proxy;
    public final Channel channel;

    public static void main(String[] args) throws Exception {
        Peer peer = new Peer(args, System.out::println);
        peer.channel.closeFuture().addListener(f -> {
            System.out.println("Connection closed.");
            System.exit(0);
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                peer.send(line);
            } catch (Exception e) {
                System.out.println("Can't send \"" + line + "\": " + e);
            }
        }
        Thread.sleep(1000);
        System.exit(0);
    }

    /**
     * Returns once the core has accepted or closed the connection. A kind other than proxy or
     * server sends handshake type -1.
     */
    public Peer(String[] args, Consumer<Packet> printer) throws Exception {
        Configuration config = new Configuration(new Yaml().<Map<?, ?>>load(Peer.class.getResourceAsStream("/config.yml")));
        String host = args.length > 2 ? args[2] : config.getString("core.host");
        int port = args.length > 3 ? Integer.parseInt(args[3]) : config.getInt("core.port");
        String password = args.length > 4 ? args[4] : config.getString("core.password");
        this.printer = printer;
        this.proxy = args[0].equals("proxy");
        protocol.setSubProtocol(ProtocolMode.HANDSHAKE);

        NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("peer", true));
        channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new PacketSizer(), new PacketCodec(protocol), Peer.this);
            }
        }).connect(host, port).sync().channel();
        channel.closeFuture().addListener(f -> {
            ready.countDown();
            group.shutdownGracefully();
        });
        channel.writeAndFlush(new Handshake(Arrays.asList("server", "proxy").indexOf(args[0]), args[1], password, Handshake.VERSION));
        ready.await(10, TimeUnit.SECONDS);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
        if (ready.getCount() > 0 && packet instanceof ConnectionAccept && ((ConnectionAccept) packet).isAccepted()) {
            protocol.setSubProtocol(proxy ? ProtocolMode.BUNGEE : ProtocolMode.BUKKIT);
            ctx.writeAndFlush(new ConnectionAccept(((ConnectionAccept) packet).getServerName(), true));
        }
        printer.accept(packet);
        ready.countDown();
    }

    /**
     * Builds the packet from a typed line and waits until it is written.
     */
    public void send(String line) throws Exception {
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().split(" +")));
        Class<?> type = packetClass(words.remove(0));
        Constructor<?> constructor = Arrays.stream(type.getConstructors())
                .filter(c -> words.isEmpty() == (c.getParameterCount() == 0))
                .max(Comparator.comparingInt(Constructor::getParameterCount)).orElseThrow();
        Class<?>[] types = constructor.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].isArray() ? array(types[i].getComponentType(), words.subList(i, words.size())) : value(types[i], words.get(i));
        }
        channel.writeAndFlush(constructor.newInstance(values)).sync();
    }

    private static Class<?> packetClass(String name) throws ClassNotFoundException {
        for (String kind : new String[] {"proxy", "server", "handshake"}) {
            try {
                return Class.forName("ru.velrira.mcore.network.protocol.packet." + kind + "." + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException("No packet " + name);
    }

    private static Object array(Class<?> type, List<String> words) throws Exception {
        Object array = Array.newInstance(type, words.size());
        for (int i = 0; i < words.size(); i++) {
            Array.set(array, i, type == String.class ? value(type, words.get(i)) : type.getConstructors()[0].newInstance((Object[]) words.get(i).split(",")));
        }
        return array;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, word);
        }
        return word.equals("\"\"") ? "" : word;
    }
}
