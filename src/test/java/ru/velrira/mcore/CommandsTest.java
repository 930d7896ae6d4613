/*
 * Integration tests that start a core through Harness with one proxy link and two server links,
 * then seed the proxy's player list. Each command is run from the console prompt and as a player.
 * Results are checked by waiting either for console lines or for PlayerAction and AlertPacket
 * packets arriving at the proxy.
 */
package ru.velrira.mcore;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.velrira.mcore.Harness.Link;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;
import ru.velrira.mcore.network.protocol.packet.proxy.PlayerAction;

/**
 * The six commands, from the console and from players on proxy P-1: Steve on BW-1, Alex on
 * lobby-1. Players' commands come through BW-1's CommandDispatch.
 */
class CommandsTest {

    Harness core;
    Link proxy;
    Link arena;

    @BeforeEach
    void start() throws Exception {
        // A fresh core for every test, closed in stop, so player state such as reply partners does
        // not carry over between tests.
        core = new Harness();
        proxy = core.proxy("P-1");
        arena = core.server("BW");
        core.server("lobby-1");
        // Each space-separated entry gives a player's name, address and current server.
        proxy.send("PlayersPacket Steve,10.0.0.5,BW-1 Alex,10.0.0.6,lobby-1");
        // Waiting for the last listed player's connect line ensures both players are known before
        // any command runs.
        core.await("Player connect -> Alex");
    }

    @AfterEach
    void stop() throws Exception {
        core.close();
    }

    void player(String name, String line) throws Exception {
        // Player commands are sent as if they arrived on BW-1, whichever server the player is on.
        arena.send("CommandDispatch " + name + " " + line);
    }

    void told(String player, String message) throws Exception {
        // Player messages keep their '§' codes, so expected strings carry the ChatColor prefix.
        // Console awaits leave it out because the logger strips colour codes.
        proxy.await(PlayerAction.class, x -> x.getAction() == PlayerAction.Type.MESSAGE && x.getPlayer().equals(player) && x.getMessage().equals(message));
    }

    void redirected(String player, String server) throws Exception {
        proxy.await(PlayerAction.class, x -> x.getAction() == PlayerAction.Type.REDIRECT && x.getPlayer().equals(player) && x.getMessage().equals(server));
    }

    @Test
    void hubSendsToTheTargetOfTheServersGroup() throws Exception {
        player("Steve", "hub");
        // Passes only when the default config has a hub group whose regex fits BW-1 and whose
        // target is lobby-1.
        redirected("Steve", "lobby-1");
        core.server("SW");
        proxy.send("PlayerAction Alex SW-1 REDIRECT");
        core.await("Alex redirected to SW-1");
        player("Alex", "hub");
        // After the move to SW-1, no group covers that server, so the player gets the red no-hub
        // reply.
        told("Alex", "§cДля вашего сервера не задано лобби.");
        core.type("hub");
        // The console is not a Player, so hub refuses it.
        core.await("Команда доступна только игрокам.");
    }

    @Test
    void gotoSendsThePlayerToAServerOrGroup() throws Exception {
        player("Steve", "goto lobby");
        // "lobby" is a group key; the redirect resolves it to lobby-1.
        redirected("Steve", "lobby-1");
        // goto confirms in send's wording and names the player themself.
        told("Steve", "§aИгрок Steve отправлен на lobby.");
        player("Steve", "goto");
        told("Steve", "§e/goto <сервер|группа>");
        core.type("goto lobby");
        core.await("Команда доступна только игрокам.");
    }

    @Test
    void sendMovesAnOnlinePlayerToAKnownTarget() throws Exception {
        core.type("send Alex BW-1");
        redirected("Alex", "BW-1");
        // From the console, the confirmation appears as a console line rather than a proxy
        // message.
        core.await("Игрок Alex отправлен на BW-1.");
        core.type("send Alex nowhere");
        // An unknown name is neither a live connection nor a group key, so nothing moves.
        core.await("Сервер или группа nowhere не найдены.");
        core.type("send Nobody BW-1");
        core.await("Целевой игрок не в сети.");
        core.type("send Alex");
        // One argument short gives the usage line.
        core.await("/send <игрок> <сервер|группа>");
        player("Steve", "send Alex lobby");
        // When a player runs send, the confirmation goes to the sender while the target is the one
        // moved.
        told("Steve", "§aИгрок Alex отправлен на lobby.");
        redirected("Alex", "lobby-1");
        // Passes only if the proxy holds no further REDIRECT, so none of the refused sends moved
        // anyone.
        assertNull(proxy.find(PlayerAction.class, x -> x.getAction() == PlayerAction.Type.REDIRECT));
    }

    @Test
    void findTellsServerAndProxy() throws Exception {
        core.type("find Steve");
        // The reply names both the server and the proxy the player came through.
        core.await("Игрок Steve: сервер BW-1, прокси P-1");
        core.type("find Nobody");
        core.await("Целевой игрок не в сети.");
        core.type("find");
        core.await("/find <игрок>");
        player("Alex", "find Steve");
        // A player asking gets the same line, with its colour prefix.
        told("Alex", "§aИгрок Steve: сервер BW-1, прокси P-1");
    }

    @Test
    void alertReachesEveryProxyWithColours() throws Exception {
        core.type("alert &aHello all");
        // The proxy receives the text after the '&' codes are translated.
        proxy.await(AlertPacket.class, x -> x.getMessage().equals("§aHello all"));
        core.type("alert");
        core.await("/alert <сообщение>");
        player("Steve", "alert hi");
        // Text without codes arrives unchanged, and a player can alert as well as the console.
        proxy.await(AlertPacket.class, x -> x.getMessage().equals("hi"));
    }

    @Test
    void tellThenReplyGoBothWays() throws Exception {
        player("Steve", "tell Alex hi there");
        // Each side gets its own view: the receiver sees the sender's name, the sender sees the
        // receiver's, and the console logs both names.
        told("Alex", "[Steve » Я]: hi there");
        told("Steve", "[Я » Alex]: hi there");
        core.await("[Steve » Alex]: hi there");
        // The replying player never ran tell, so this passes only if a delivered message also
        // gives its receiver a reply partner.
        player("Alex", "reply hello");
        told("Steve", "[Alex » Я]: hello");
        told("Alex", "[Я » Steve]: hello");
        player("Steve", "tell Nobody hi");
        // The online check happens before anything is stored or sent.
        told("Steve", "§cЦелевой игрок не в сети.");
        player("Steve", "tell Alex");
        told("Steve", "§e/tell <игрок> <сообщение>");
        core.type("tell Alex hi");
        // tell is for players only, even though the console can name an online player.
        core.await("Команда доступна только игрокам.");
    }
}
