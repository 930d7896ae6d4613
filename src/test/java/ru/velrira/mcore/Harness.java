/*
 * Starts the core as a separate JVM in a temporary working folder, writes lines to its standard
 * input and collects its merged output on a daemon thread, so tests can wait for log lines in
 * order. Link wraps a stub Peer connected to the core's port and gathers the packets it receives,
 * which tests wait for by type and predicate. Both waits poll CopyOnWriteArrayLists filled on
 * other threads. Harness.await keeps a cursor so successive calls match successive lines, while
 * Link.await removes the packet it returns. Closing a Harness kills the child process.
 */
package ru.velrira.mcore;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import ru.velrira.mcore.network.protocol.Packet;
import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;
import stubs.Peer;

/**
 * Runs the core from CoreLauncher as a child process in a temporary folder, with the shipped
 * config.yml on a free port, and talks to it through its console and through stand-in peers.
 */
class Harness implements AutoCloseable {

    /**
     * Password that connect uses unless a third argument overrides it; tests that expect
     * acceptance rely on it matching the config.yml given to the core.
     */
    static final String PASSWORD = "changeme";
    final Path dir = Files.createTempDirectory("core");
    final int port;
    final Process process;
    /**
     * Appended by the reader thread while test threads read it, hence a copy-on-write list.
     */
    private final List<String> output = new CopyOnWriteArrayList<>();
    /**
     * Index of the first line the next await looks at.
     */
    private int cursor;

    /**
     * Each pair of strings replaces text in the config.yml written for the core.
     */
    Harness(String... replace) throws Exception {
        this(false, true, replace);
    }

    /**
     * tty runs the core on a terminal through script(1), exec'd by its shell so that Ctrl-C reaches the core alone;
     * without config the core writes its own.
     */
    Harness(boolean tty, boolean config, String... replace) throws Exception {
        // Binding port 0 picks a free port, and the socket is closed again before the core starts
        // so the core can bind it; without a written config the fixed 7070 is assumed instead.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = config ? socket.getLocalPort() : 7070;
        }
        // The port is swapped first, then each pair in order, e.g. Harness("time: 60", "time: 1")
        // turns every "time: 60" into "time: 1"; an odd count of strings throws
        // ArrayIndexOutOfBoundsException at replace[i + 1].
        String yml = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8).replace("port: 7070", "port: " + port);
        for (int i = 0; i < replace.length; i += 2) {
            yml = yml.replace(replace[i], replace[i + 1]);
        }
        if (config) {
            Files.writeString(dir.resolve("config.yml"), yml);
        }
        // Same java binary and class path as the test JVM, so the child runs the classes and
        // config.yml resource under test.
        List<String> java = Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), CoreLauncher.class.getName());
        process = new ProcessBuilder(tty ? List.of("script", "-qfec", "exec " + String.join(" ", java), "/dev/null") : java)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Reads until the child closes its output; as a daemon it can never keep the test JVM
        // alive.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8)).lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        // Startup is over once this line appears; resetting the cursor lets a test's first await
        // scan from the start again, startup lines included.
        await("Module Selector enabled.");
        cursor = 0;
    }

    /**
     * Types a line at the core's prompt.
     */
    void type(String line) throws Exception {
        // The newline ends the line for the core's console, and flush pushes it through the pipe
        // at once.
        process.getOutputStream().write((line + "\n").getBytes(UTF_8));
        process.getOutputStream().flush();
    }

    /**
     * Waits for a console line holding text, after the line that the last call found.
     */
    String await(String text) throws InterruptedException {
        // Polls every 50 ms for up to 20 s; a match moves the cursor past it, so awaiting the same
        // text twice needs two distinct lines. On timeout the whole output goes into the
        // AssertionError.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (int i = cursor; i < output.size(); i++) {
                if (output.get(i).contains(text)) {
                    cursor = i + 1;
                    return output.get(i);
                }
            }
        }
        throw new AssertionError("No line with \"" + text + "\" in:\n" + String.join("\n", output));
    }

    List<String> output() {
        return new ArrayList<>(output);
    }

    int exitCode() throws InterruptedException {
        // -1 means the process was still running after 20 s; it is not killed here.
        return process.waitFor(20, TimeUnit.SECONDS) ? process.exitValue() : -1;
    }

    /**
     * A peer of the given kind and name; a third argument is its password.
     */
    Link connect(String kind, String name, String... password) throws Exception {
        return new Link(kind, name, password.length > 0 ? password[0] : PASSWORD);
    }

    /**
     * A proxy once the core has registered it.
     */
    Link proxy(String name) throws Exception {
        Link proxy = connect("proxy", name);
        // await removes this packet, so a test that wants to inspect ProxySettings must call
        // connect instead.
        proxy.await(ProxySettings.class, x -> true);
        return proxy;
    }

    /**
     * A game server once the core has registered it.
     */
    Link server(String name) throws Exception {
        Link server = connect("server", name);
        server.await(CommandAction.class, x -> true);
        return server;
    }

    @Override
    public void close() throws Exception {
        // Waits until the child is gone, so its port is no longer held when close returns.
        process.destroyForcibly().waitFor();
    }

    class Link {

        private final List<Packet> packets = new CopyOnWriteArrayList<>();
        final Peer peer;

        Link(String kind, String name, String password) throws Exception {
            // Peer's constructor returns only once the core has accepted or closed the connection.
            peer = new Peer(new String[] {kind, name, "127.0.0.1", String.valueOf(port), password}, packets::add);
        }

        void send(String line) throws Exception {
            peer.send(line);
        }

        /**
         * Waits for a packet that passes the test and takes it from those received.
         */
        <T extends Packet> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
            // Polls every 20 ms for up to 10 s and takes the earliest matching packet in arrival
            // order; removing it lets a second await for the same type find the next one.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                T found = find(type, test);
                if (found != null) {
                    packets.remove(found);
                    return found;
                }
            }
            throw new AssertionError("No such " + type.getSimpleName() + " in " + packets);
        }

        <T extends Packet> T find(Class<T> type, Predicate<T> test) {
            // Neither waits nor removes: null only means no such packet has arrived yet, so an
            // absence check holds just for the moment of the call.
            return packets.stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().orElse(null);
        }

        boolean closed() throws InterruptedException {
            // True once the channel has closed, false if it is still open after 10 s.
            return peer.channel.closeFuture().await(10, TimeUnit.SECONDS);
        }
    }
}
