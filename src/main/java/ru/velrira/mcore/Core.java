/*
 * Runs the central process. The constructor builds a plain console terminal, the logger, the
 * configuration and the connections listener. start() then publishes the single instance,
 * registers commands, binds the listener, opens the Mongo handle, starts a one-second online-count
 * broadcast to proxies, enables modules and blocks reading console commands. The add and remove
 * methods apply proxy packets to the shared players map under the write lock, while lookups take
 * the read lock. shutdown() tears everything down on a separate thread in a fixed order and then
 * ends the JVM.
 */
package ru.velrira.mcore;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.api.command.Command;
import ru.velrira.mcore.api.command.CoreSender;
import ru.velrira.mcore.api.config.Configuration;
import ru.velrira.mcore.api.logger.CoreLogger;
import ru.velrira.mcore.api.metadata.Mongo;
import ru.velrira.mcore.modules.Module;
import ru.velrira.mcore.network.connection.Proxy;
import ru.velrira.mcore.network.connection.Server;
import ru.velrira.mcore.network.protocol.ConnectionsListener;
import ru.velrira.mcore.network.protocol.packet.proxy.OnlineUpdate;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerJoin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;

public class Core {

    /**
     * Set once by start() and null until then, so anything calling Core.getInstance(), such as
     * command registration and CoreSender, needs start() to have run.
     */
    private static Core instance;
    private ConnectionsListener listener;
    /**
     * Guards players for the add, remove and get methods: mutations hold the write lock and
     * lookups the read lock, on top of the map itself being concurrent.
     */
    private ReadWriteLock connectionLock = new ReentrantReadWriteLock();
    /**
     * Online players keyed by name; a name maps to at most one Player, so putting a second Player
     * under the same name replaces the first.
     */
    private Map<String, Player> players = Maps.newConcurrentMap();
    private Configuration config;
    private CoreSender sender;
    private CoreLogger logger;
    private LineReader lineReader;
    private long startTime;
    private Mongo mongo;
    private ScheduledExecutorService scheduler;

    /**
     * Protected, so construction goes through CoreLauncher in this package; the listener is
     * created here, but binding and publishing the static instance wait for start().
     */
    protected Core() throws IOException, NoSuchAlgorithmException, InterruptedException {
        // A dumb terminal with JNA disabled gives a plain line-based console that needs no native
        // terminal support.
        Terminal terminal = TerminalBuilder.builder()
                .dumb(true)
                .jna(false)
                .build();

        lineReader = LineReaderBuilder.builder()
                .terminal(terminal)
                .build();

        logger = new CoreLogger(terminal);

        logger.info(" ");
        logger.info("    §6Core§f v{0} by §aCoreDev", getVersion());
        logger.info(" ");

        sender = new CoreSender();
        config = new CoreConfiguration("config.yml").getConfig();
        // Port and host come from the core section of config.yml; the listener is not bound until
        // start() calls bind().
        listener = new ConnectionsListener(config.getInt("core.port"), config.getString("core.host"), 4);
    }

    public static Core getInstance() {
        return instance;
    }

    public String getVersion() {
        return "1.05";
    }

    public int getOnline() {
        return players.size();
    }

    /**
     * The configuration is replaced before modules are cycled, so getConfig() already returns the
     * new object when modules are re-enabled.
     */
    public void reload() throws IOException {
        config = new CoreConfiguration("config.yml").getConfig();
        Module.disableModules();
        Module.enableModules();
    }

    /**
     * Sets up the running core and then blocks the calling thread in the console loop until input
     * ends or the user interrupts.
     */
    public void start() throws Exception {
        // The instance is published first because registerCommand and CoreSender log through
        // Core.getInstance(); a second start() fails here with IllegalStateException.
        Preconditions.checkState(instance == null, "Core already started");
        instance = this;

        Command.registerCommands();

        listener.bind();
        mongo = new Mongo();
        startTime = System.currentTimeMillis();
        scheduler = Executors.newScheduledThreadPool(2);
        // After a one-second delay, and every second after that, each connected proxy receives an
        // OnlineUpdate carrying the current players.size().
        scheduler.scheduleAtFixedRate(() -> Proxy.getConnections().values().forEach(x -> x.getChannel().write(new OnlineUpdate(getOnline()))), 1, 1, TimeUnit.SECONDS);

        Module.enableModules();

        try {
            String line;

            // Each console line goes through the same dispatcher as player commands, with
            // CoreSender as the sender; a null line ends the loop without calling shutdown().
            while ((line = lineReader.readLine("> ")) != null) {
                try {
                    // An unknown command prints a "command not found" message to the console; an
                    // exception thrown by a command is printed and the loop keeps reading.
                    if (! Command.dispatchCommand(sender, line)) {
                        sender.sendMessage("§a" + "Команда не найдена.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (UserInterruptException e) {
            // An interrupt at the prompt shuts down with the default "Restarting..." reason.
            shutdown();
        }
    }

    /**
     * Drops every player whose proxy is the very same object as the given one (identity, not
     * equals), logging each removed name.
     */
    public void removePlayers(Proxy proxy) {
        connectionLock.writeLock().lock();
        try {
            players.values().removeIf(p -> {
                if (p.getProxy() == proxy) {
                    logger.info("Player disconnect -> {0}", p.getName());
                    return true;
                }
                return false;
            });
        } finally {
            connectionLock.writeLock().unlock();
        }
    }

    /**
     * For each entry, a name already present only has its server updated, and an unknown name
     * becomes a new Player bound to this proxy; servers are looked up by name in
     * Server.getConnections(). Example: with A online, a packet listing A on hub-2 and B on lobby
     * moves A to hub-2, then adds and logs B.
     */
    public void addPlayers(PlayersPacket packet, Proxy bungee) {
        connectionLock.writeLock().lock();
        try {
            for (PlayersPacket.Info pl : packet.getPlayers()) {
                if (players.containsKey(pl.getName())) {
                    players.get(pl.getName()).setServer(Server.getConnections().get(pl.getServer()));
                }
                else {
                    Player player = new Player(pl.getName(), pl.getIp(), bungee);
                    player.setServer(Server.getConnections().get(pl.getServer()));
                    logger.info("Player connect -> {0}", player.getName());
                    players.put(player.getName(), player);
                }
            }
        } finally {
            connectionLock.writeLock().unlock();
        }
    }

    /**
     * Always creates a fresh Player with no server set, replacing any existing entry of the same
     * name.
     */
    public void addPlayer(PlayerJoin packet, Proxy bungee) {
        connectionLock.writeLock().lock();
        try {
            Player player = new Player(packet.getName(), packet.getIp(), bungee);
            logger.info("Player connect -> {0}", player.getName());
            players.put(player.getName(), player);
        } finally {
            connectionLock.writeLock().unlock();
        }
    }

    /**
     * Logs the disconnect even when no player has this name.
     */
    public void removePlayer(String name) {
        connectionLock.writeLock().lock();
        try {
            logger.info("Player disconnect -> {0}", name);
            players.remove(name);
        } finally {
            connectionLock.writeLock().unlock();
        }
    }

    public Player getPlayer(String name) {
        connectionLock.readLock().lock();
        try {
            return players.get(name);
        } finally {
            connectionLock.readLock().unlock();
        }
    }

    /**
     * Returns the map's values view, not a copy, so the view reflects later additions and
     * removals.
     */
    public Collection<Player> getPlayers() {
        connectionLock.readLock().lock();
        try {
            return players.values();
        } finally {
            connectionLock.readLock().unlock();
        }
    }

    public void shutdown() {
        shutdown("Restarting...");
    }

    /**
     * Returns at once, because the teardown runs on a new thread. The order is: modules, the
     * listening channel, the IO group (waited for without limit), the scheduler, every proxy and
     * server channel, and finally System.exit(0).
     */
    public void shutdown(String reason) {
        logger.info("§cShutdown: " + reason);

        new Thread(() -> {
            logger.info("Disable modules");
            Module.disableModules();

            logger.info("Closing listener {0}", listener.getSelf());
            listener.getSelf().close().syncUninterruptibly();

            logger.info("Closing IO threads");
            listener.getGroup().shutdownGracefully();
            try {
                // Long.MAX_VALUE nanoseconds amounts to waiting until the group terminates; an
                // interrupt just moves on to the next step.
                listener.getGroup().awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // interrupted while waiting; continue shutting down
            }

            logger.info("Closing scheduler");
            scheduler.shutdown();

            logger.info("Closing server connections");
            for (Proxy proxy : Proxy.getConnections().values()) {
                proxy.getChannel().close();
            }
            for (Server server : Server.getConnections().values()) {
                server.getChannel().close();
            }

            System.exit(0);
        }).start();
    }

    public ConnectionsListener getListener() {
        return listener;
    }

    public Configuration getConfig() {
        return config;
    }

    public CoreSender getSender() {
        return sender;
    }

    public CoreLogger getLogger() {
        return logger;
    }

    public long getStartTime() {
        return startTime;
    }

    public Mongo getMongo() {
        return mongo;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }
}
