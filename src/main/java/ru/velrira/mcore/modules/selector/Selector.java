/*
 * Builds a `MapsPacket` snapshot once a second from all connected servers and keeps it in a static
 * field. `buildPacket` groups arena servers by type into modes that count total players and
 * waiting servers, and for each map keeps the fullest waiting server. Servers whose names start
 * with "mgLobby" are listed as lobbies. `joinArena` routes a player using the live connections
 * map, not the snapshot.
 */
package ru.velrira.mcore.modules.selector;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.Player;
import ru.velrira.mcore.modules.Module;
import ru.velrira.mcore.network.connection.Server;
import ru.velrira.mcore.network.protocol.packet.server.ArenaStatus;
import ru.velrira.mcore.network.protocol.packet.server.MapsPacket;

public class Selector extends Module {
    /**
     * Latest snapshot built by buildPacket. It is null until the first run, one second after onStart.
     */
    @Getter
    private static MapsPacket packet;

    /**
     * Отправляет игрока на сервер с указанным именем либо на самую заполненную
     * ожидающую арену указанного типа
     */
    public static void joinArena(Player pl, String server) {
        // A null player is only logged, and nothing is redirected.
        if (pl == null) {
            Core.getInstance().getLogger().info("Error: Player is null");
            return;
        }

        // The argument is first tried as an exact server name; if no such connection exists, it is
        // treated as an arena type name.
        Server s = Server.getConnections().get(server);

        if (s != null) {
            // A named server is joined only if it reports arena status, is `WAITING` and has a
            // free slot; otherwise the player stays put.
            if (s.getArenaStatus() != null && s.getPlayers().size() < s.getArenaStatus().getMaxPlayers() && s.getArenaStatus().getStatus() == ArenaStatus.Status.WAITING) {
                pl.redirect(s);
            }
        } else {
            Server redirect = null;

            for (Server srv : Server.getConnections().values()) {
                if (srv.getArenaStatus() != null) {
                    if (srv.getArenaStatus().getStatus() == ArenaStatus.Status.WAITING && srv.getArenaStatus().getType().toString().equals(server)) {
                        int online = srv.getPlayers().size();
                        // Full servers are skipped, so a redirect never targets a full arena.
                        if (online >= srv.getArenaStatus().getMaxPlayers())
                            continue;

                        // Keeps the fullest waiting server so players fill one arena before
                        // others, and a tie keeps the first one seen; with 3, 5 and 5 players of
                        // 8, the first 5-player server wins.
                        if (redirect == null || redirect.getPlayers().size() < online) {
                            redirect = srv;
                        }
                    }
                }
            }

            // When no waiting server of that type has room, nothing happens.
            if (redirect != null) {
                pl.redirect(redirect);
            }
        }
    }

    public List<ScheduledFuture> tasks = Lists.newArrayList();

    private MapsPacket buildPacket() {
        MapsPacket packet = new MapsPacket();
        try
        {
            long start = System.nanoTime();

            for (Server server : Server.getConnections().values()) {
                if(server.getArenaStatus() != null) {
                    // `compute` creates the mode the first time a type is seen, so all servers of
                    // one type add into a single entry.
                    packet.getModes().compute(server.getArenaStatus().getType(), (type, m) -> {
                        if (m == null)
                            m = new MapsPacket.Mode(server.getArenaStatus().getType(), 0, 0, Maps.newHashMap());
                        int online = server.getPlayers().size();
                        // Players are counted for every server of the type, but `servers` counts
                        // only waiting ones.
                        m.online += online;
                        if (server.getArenaStatus().getStatus() == ArenaStatus.Status.WAITING) {
                            m.servers++;
                            // With two waiting servers on map "X" holding 2 and 6 players, the
                            // entry ends with the 6-player server, `cur` 6 and `servers` 2.
                            m.maps.compute(server.getArenaStatus().getMapName(), (k, v) -> {
                                if (v == null)
                                    return new MapsPacket.Map(server.getName(), server.getArenaStatus().getMapName(), online, server.getArenaStatus().getMaxPlayers(), 1);
                                // The strict comparison keeps the earlier server when player
                                // counts are equal.
                                if (v.cur < online) {
                                    v.server = server.getName();
                                    v.cur = online;
                                    v.max = server.getArenaStatus().getMaxPlayers();
                                }
                                v.servers++;
                                return v;
                            });
                        }
                        return m;
                    });
                }

                // Checked for every server, whether or not it reports arena status.
                if(server.getName().startsWith("mgLobby"))
                    packet.getLobbies().add(new MapsPacket.Lobby(server.getName(), server.getPlayers().size()));
            }

            Core.getInstance().getLogger().info("Sorted for " + (System.nanoTime() - start) + " nanoseconds");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    @Override
    public String getName() {
        return "Selector";
    }

    @Override
    public void onStart() {
        // Every second the static packet is replaced by a freshly built one.
        tasks.add(Core.getInstance().getScheduler().scheduleAtFixedRate(() -> packet = buildPacket(), 1, 1, TimeUnit.SECONDS));
    }

    @Override
    public void onStop() {
        tasks.removeIf(x -> {
            // Returning true removes each cancelled future, leaving the list empty.
            x.cancel(true);
            return true;
        });
    }

}
