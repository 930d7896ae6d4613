package ru.velrira.mcore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ru.velrira.mcore.Harness.Link;
import ru.velrira.mcore.network.protocol.packet.handshake.ConnectionAccept;
import ru.velrira.mcore.network.protocol.packet.handshake.Handshake;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.OnlineUpdate;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerLogin;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayersPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.ProxySettings;
import ru.velrira.mcore.network.protocol.packet.proxy.ServerAction;
import ru.velrira.mcore.network.protocol.packet.server.ArenaStatus;
import ru.velrira.mcore.network.protocol.packet.server.CommandAction;
import ru.velrira.mcore.network.protocol.packet.server.MapsPacket;

/**
 * Proxies and game servers talking to the core over 127.0.0.1 through the stand-in peer.
 */
class NetworkTest {

    @Test
    void handshakeAcceptsAndNumbersGroupServers() throws Exception {
        try (Harness core = new Harness()) {
            Link first = core.connect("server", "BW");
            // Connecting with the group name BW gets the next free number: BW-1 here and BW-2 for
            // the second connection. Acceptance is followed by a CommandAction with action 0.
            first.await(ConnectionAccept.class, x -> x.isAccepted() && x.getServerName().equals("BW-1"));
            first.await(CommandAction.class, x -> x.getAction() == 0);
            core.connect("server", "BW").await(ConnectionAccept.class, x -> x.isAccepted() && x.getServerName().equals("BW-2"));
            core.connect("proxy", "P-1").await(ProxySettings.class, x -> true);
            // Log lines are awaited in the order they are printed, since each match moves the
            // cursor past it.
            core.await("Server BW-1 connected from 127.0.0.1:");
            core.await("Proxy P-1 connected from 127.0.0.1:");
        }
    }

    @Test
    void handshakeRefusesAndCloses() throws Exception {
        try (Harness core = new Harness()) {
            refused(core.connect("server", "S-1", "wrong"), "S-1", core, "[SEVERE] Invalid password from 127.0.0.1:");
            // Peer puts the static Handshake.VERSION into its handshake, so lowering it sends 10
            // to a core that expects 11, as the log shows. The finally block restores it for later
            // tests in this JVM.
            Handshake.VERSION = 10;
            try {
                refused(core.connect("server", "S-1"), "S-1", core, "[SEVERE] Invalid version (10 != 11) from 127.0.0.1:");
            } finally {
                Handshake.VERSION = 11;
            }
            // Peer sends handshake type -1 for any kind other than server or proxy.
            refused(core.connect("client", "S-1"), "S-1", core, "[SEVERE] Bad handshake type from 127.0.0.1:");
            // BW-3 is a numbered name the core hasn't assigned, so it is refused even with the
            // right password.
            refused(core.connect("server", "BW-3"), "BW-3", core, "[SEVERE] Detected assigned but not allowed server BW-3 from 127.0.0.1:");
        }
    }

    private static void refused(Link link, String name, Harness core, String log) throws Exception {
        // A refusal still answers with a ConnectionAccept that carries the requested name but is
        // not accepted; the core then closes the channel, and the log line shows why.
        link.await(ConnectionAccept.class, x -> !x.isAccepted() && x.getServerName().equals(name));
        assertTrue(link.closed());
        core.await(log);
    }

    @Test
    void silentPeerIsClosedAfterTheReadTimeout() throws Exception {
        // The raw socket never sends a handshake, so read blocks until the core closes it and
        // returns -1. The 45 s socket timeout fails the test if that never happens, and 25e9 ns
        // (25 s) is the least the core must wait, which puts its read timeout between 25 and 45 s.
        try (Harness core = new Harness(); Socket silent = new Socket("127.0.0.1", core.port)) {
            Link proxy = core.proxy("P-1");
            long start = System.nanoTime();
            silent.setSoTimeout(45000);
            assertEquals(-1, silent.getInputStream().read());
            assertTrue(System.nanoTime() - start > 25e9);
            // The proxy, which completed its handshake, is still open after that same wait.
            assertTrue(proxy.peer.channel.isActive());
        }
    }

    @Test
    void unknownPacketIdClosesTheConnection() throws Exception {
        try (Harness core = new Harness(); Socket peer = new Socket("127.0.0.1", core.port)) {
            peer.setSoTimeout(10000);
            // Two raw bytes and no handshake. Only the core closing the socket makes read return
            // -1; otherwise the 10 s timeout throws.
            peer.getOutputStream().write(new byte[] {1, 99});
            assertEquals(-1, peer.getInputStream().read());
        }
    }

    @Test
    void proxyIsListedAndGetsServersAndSettings() throws Exception {
        try (Harness core = new Harness()) {
            // The server registers first, so the proxy that connects later must be told about it
            // with a ServerAction with action 0. Using connect rather than proxy leaves
            // ProxySettings unconsumed so it can be inspected.
            core.server("lobby-1");
            Link proxy = core.connect("proxy", "P-1");
            proxy.await(ServerAction.class, x -> x.getServer().equals("lobby-1") && x.getIp().equals("127.0.0.1") && x.getAction() == 0);
            ProxySettings settings = proxy.await(ProxySettings.class, x -> true);
            // The expected values are those of the shipped config.yml, which this test uses
            // unchanged.
            assertEquals("[ProxySettings.Fallback(name=lobby, regex=lobby-\\d+, targetName=lobby), ProxySettings.Fallback(name=BW, regex=BW-\\d+, targetName=lobby)]",
                    Arrays.toString(settings.getFallbacks()));
            assertArrayEquals(new String[] {"§6Network", "§aBedWars and more"}, settings.getMotd());
            assertEquals("Network|Have a good game!", settings.getTab().getHeader() + "|" + settings.getTab().getFooter());
            core.type("connections");
            // One proxy, P-1, holding 0 players.
            core.await("Подключенные прокси  : (1) P-1 (0)");
        }
    }

    @Test
    void playerLoginIsAllowedOnlyForFreeValidNames() throws Exception {
        try (Harness core = new Harness()) {
            Link proxy = core.proxy("P-1");
            proxy.send("PlayerJoin 10.0.0.5 Steve");
            // The log line confirms Steve is taken before the login checks run.
            core.await("Player connect -> Steve");
            // Peer turns the "" token into an empty string argument.
            proxy.send("PlayerLogin Alex_1 \"\" true");
            proxy.await(PlayerLogin.class, x -> x.getPlayer().equals("Alex_1") && x.isAllowed());
            // The refused cases are a name already online, a name that is too short and a name
            // with a character outside the allowed set. Each must come back not allowed, with its
            // own message.
            String[][] refused = {{"Steve", "§cИгрок с вашим ником уже находится на сервере."}, {"ab", "§cВ вашем нике должно быть более 3 букв."},
                    {"bad!name", "§cВаш ник может состоять только из английских букв, цифр и некоторых символов."}};
            for (String[] login : refused) {
                proxy.send("PlayerLogin " + login[0] + " \"\" true");
                proxy.await(PlayerLogin.class, x -> x.getPlayer().equals(login[0]) && !x.isAllowed() && x.getMessage().equals(login[1]));
            }
        }
    }

    @Test
    void playersJoinMoveLeaveAndGoWithTheirProxy() throws Exception {
        try (Harness core = new Harness()) {
            Link proxy = core.proxy("P-1");
            core.server("lobby-1");
            proxy.send("PlayerJoin 10.0.0.5 Steve");
            // Two Infos written name,ip,server; together with Steve this makes 3 players, and Bob
            // is the last one sent.
            proxy.send("PlayersPacket Alex,10.0.0.6,lobby-1 Bob,10.0.0.7,lobby-1");
            core.await("Player connect -> Bob");
            core.type("core info");
            core.await("Онлайн: 3");
            core.type("connections");
            // P-1 holding 3 players.
            core.await("(1) P-1 (3)");
            proxy.await(OnlineUpdate.class, x -> x.getOnline() == 3);
            proxy.send("PlayerAction Steve lobby-1 REDIRECT");
            core.await("Steve redirected to lobby-1");
            core.type("find Steve");
            core.await("Игрок Steve: сервер lobby-1, прокси P-1");
            proxy.send("PlayerLeave Bob");
            core.await("Player disconnect -> Bob");
            // Closing the proxy's channel must take its remaining players, Steve and Alex, with
            // it, so online drops to 0 without any PlayerLeave.
            proxy.peer.channel.close();
            core.await("Proxy P-1 disconnected.");
            core.type("core info");
            core.await("Онлайн: 0");
        }
    }

    @Test
    void serverIsListedGetsNativeCommandsAndMustRepeatItsName() throws Exception {
        try (Harness core = new Harness()) {
            // Plain connect, because server() would consume the first CommandAction that this loop
            // expects.
            Link server = core.connect("server", "lobby-1");
            for (String command : new String[] {"hub", "goto", "alert", "connections", "send", "find", "core", "tell", "reply"}) {
                server.await(CommandAction.class, x -> x.getCommand().equals(command) && x.getAction() == 0);
            }
            // Checks only the CommandActions received so far: shutdown must not be among them.
            assertNull(server.find(CommandAction.class, x -> x.getCommand().equals("shutdown")));
            core.type("connections");
            core.await("сервера : (1) lobby-1");
            Link other = core.server("lobby-2");
            // Peer has already echoed a ConnectionAccept with its own name. A second one naming
            // lobby-3 must make the core close the channel.
            other.send("ConnectionAccept lobby-3 true");
            assertTrue(other.closed());
            core.await("[SEVERE] Fatal! ServerName not match in second accept step.");
        }
    }

    @Test
    void serverPortIsAnnouncedToEveryProxy() throws Exception {
        try (Harness core = new Harness()) {
            Link first = core.proxy("P-1");
            core.server("BW").send("ServerPacket 0.0.0.0 25570 BW-1 16");
            first.await(ServerAction.class, x -> x.getServer().equals("BW-1") && x.getIp().equals("127.0.0.1") && x.getPort() == 25570);
            // A proxy that connects afterwards is told too, so the core keeps the announced port.
            core.proxy("P-2").await(ServerAction.class, x -> x.getServer().equals("BW-1") && x.getPort() == 25570);
        }
    }

    @Test
    void mapsRequestGetsTheSelectorSnapshot() throws Exception {
        try (Harness core = new Harness()) {
            Link proxy = core.proxy("P-1");
            Link arena = core.server("BW");
            core.server("mgLobby1");
            // Castle is waiting on BW-1 with room for 8.
            arena.send("ArenaStatus Castle WAITING BW 8");
            // Steve on BW-1 gives the arena 1 player.
            proxy.send("PlayersPacket Steve,10.0.0.5,BW-1");
            core.await("Player connect -> Steve");
            // These are two separate Sorted for lines, because each await starts after the
            // previous match; the snapshot is requested only after both.
            core.await("Sorted for");
            core.await("Sorted for");
            // With no words after the name, Peer picks MapsPacket's no-argument constructor.
            arena.send("MapsPacket");
            MapsPacket maps = arena.await(MapsPacket.class, x -> true);
            MapsPacket.Mode mode = maps.getModes().get(ArenaStatus.Type.BW);
            // Reads as 1 server and 1 player in mode BW, and Castle on BW-1 with 1 of 8 players on
            // 1 server.
            assertEquals("1 1 BW-1 1 8 1", mode.servers + " " + mode.online + " " + mode.maps.get("Castle").server + " "
                    + mode.maps.get("Castle").cur + " " + mode.maps.get("Castle").max + " " + mode.maps.get("Castle").servers);
            // mgLobby1 is reported as a lobby rather than as one of a mode's servers.
            assertEquals("mgLobby1", maps.getLobbies().get(0).server);
        }
    }

    @Test
    void joinArenaAndJoinServerRedirectThroughTheProxy() throws Exception {
        try (Harness core = new Harness()) {
            Link proxy = core.proxy("P-1");
            // The two BW servers become BW-1 and BW-2, and both report Castle waiting.
            Link first = core.server("BW");
            Link second = core.server("BW");
            Link lobby = core.server("lobby-1");
            first.send("ArenaStatus Castle WAITING BW 8");
            second.send("ArenaStatus Castle WAITING BW 8");
            // Alex on BW-2 makes it the only arena with a player.
            proxy.send("PlayersPacket Steve,10.0.0.5,lobby-1 Alex,10.0.0.6,BW-2");
            core.await("Player connect -> Alex");
            // This move names a player the core doesn't know; Steve's moves after it must still be
            // answered.
            lobby.send("PlayerAction Gone lobby-1 JOINSERVER");
            // For each move the proxy must get a REDIRECT for Steve whose message is the target.
            // The group BW picks BW-2, which holds Alex, over the empty BW-1. Named servers are
            // used as given, and the group lobby resolves to its only server, lobby-1.
            String[][] moves = {{"BW JOINARENA", "BW-2"}, {"BW-1 JOINARENA", "BW-1"}, {"lobby-1 JOINSERVER", "lobby-1"}, {"lobby JOINSERVER", "lobby-1"}};
            for (String[] move : moves) {
                lobby.send("PlayerAction Steve " + move[0]);
                proxy.await(PlayerAction.class, x -> x.getAction() == PlayerAction.Type.REDIRECT && x.getPlayer().equals("Steve") && x.getMessage().equals(move[1]));
            }
        }
    }

    @Test
    void playersFromAServerGoToEveryProxy() throws Exception {
        try (Harness core = new Harness()) {
            Link first = core.proxy("P-1");
            Link second = core.proxy("P-2");
            // A PlayersPacket from a server must be forwarded to every connected proxy.
            core.server("lobby-1").send("PlayersPacket Steve,10.0.0.5,lobby-1");
            for (Link proxy : new Link[] {first, second}) {
                proxy.await(PlayersPacket.class, x -> x.getPlayers()[0].getName().equals("Steve"));
            }
        }
    }

    @Test
    void commandDispatchRunsAsThePlayerOrTheServer() throws Exception {
        try (Harness core = new Harness()) {
            Link proxy = core.proxy("P-1");
            Link server = core.server("lobby-1");
            proxy.send("PlayerJoin 10.0.0.5 Steve");
            core.await("Player connect -> Steve");
            // Run as Steve, the command is logged as his own, and its reply goes to his proxy as a
            // MESSAGE. He joined without a server, hence нет.
            server.send("CommandDispatch Steve find Steve");
            core.await("Steve issued the command: /find Steve");
            proxy.await(PlayerAction.class, x -> x.getAction() == PlayerAction.Type.MESSAGE && x.getPlayer().equals("Steve")
                    && x.getMessage().equals("§aИгрок Steve: сервер нет, прокси P-1"));
            // An empty player runs the command as the server. The alert text is the words after
            // the command joined by spaces, and it reaches the proxy as an AlertPacket.
            server.send("CommandDispatch \"\" alert from the server");
            proxy.await(AlertPacket.class, x -> x.getMessage().equals("from the server"));
        }
    }

    @Test
    void autoMessagesGoToTheGroupsServers() throws Exception {
        // Shortening the configured time makes the automatic messages arrive within Link.await's
        // 10 s.
        try (Harness core = new Harness("time: 60", "time: 1")) {
            Link named = core.server("lobby");
            Link matching = core.server("lobby-1");
            Link other = core.server("BW");
            // Both the server named lobby and lobby-1, which matches that group, get one of the
            // two messages.
            for (Link server : new Link[] {named, matching}) {
                server.await(AlertPacket.class, x -> x.getMessage().startsWith("§eПравила") || x.getMessage().startsWith("§eНаш сайт"));
            }
            // BW is outside the group; this only checks what has arrived by the time the other two
            // got theirs.
            assertNull(other.find(AlertPacket.class, x -> true));
        }
    }

    @Test
    void disconnectedServerLeavesConnections() throws Exception {
        try (Harness core = new Harness()) {
            // The close comes from the peer's side, and the core must drop the server from its
            // list.
            core.server("lobby-1").peer.channel.close();
            core.await("Server lobby-1 disconnected.");
            core.type("connections");
            core.await("сервера : нет");
        }
    }
}
