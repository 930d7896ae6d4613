/*
 * Broadcasts random configured messages to groups of servers on a timer. `load` reads the groups
 * from config, `onStart` schedules one fixed-rate task per group on the core scheduler, and
 * `onStop` cancels them. Each run picks one message from the group at random and writes an
 * `AlertPacket` to every connected server whose name equals the group name or matches that group's
 * hub regex.
 */
package ru.velrira.mcore.modules.automessage;

import com.google.common.collect.Lists;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.api.config.Configuration;
import ru.velrira.mcore.modules.Module;
import ru.velrira.mcore.network.connection.Server;
import ru.velrira.mcore.network.protocol.packet.proxy.AlertPacket;

public class AutoMessage extends Module {
    public List<Group> groups = Lists.newArrayList();
    public List<ScheduledFuture> tasks = Lists.newArrayList();

    public void load() {
        // Each key under `autoMessage.grouping` is a group name; its `.time` is the interval and
        // its `.list` names message ids.
        final Configuration grouping = Core.getInstance().getConfig().getSection("autoMessage.grouping");
        for(String groupName : grouping.getKeys())
            groups.add(new Group(groupName,
                    grouping.getInt(groupName+".time"),
                    new ArrayList<String>() {{
                        for(String msg : grouping.getStringList(groupName+".list"))
                            add(Core.getInstance().getConfig().getString("autoMessage.messages." + msg));
                    }}));
    }

    @Override
    public String getName() {
        return "AutoMessage";
    }

    @Override
    public void onStart() {
        load();
        // Hub groups here carry a `.regex`, which lets one message group reach many servers.
        Configuration c = Core.getInstance().getConfig().getSection("proxy.hubs.groups");
        for (Group group : groups) {
            tasks.add(Core.getInstance().getScheduler().scheduleAtFixedRate(() -> {
                // The connections map is read on each run, so servers that connect later are
                // included.
                for (Server srv : Server.getConnections().values())
                    if (srv.getName().equals(group.getGroupName()) || (c.contains(group.getGroupName()) && srv.getName().matches(c.getString(group.getGroupName() + ".regex"))))
                        srv.getChannel().write(new AlertPacket(group.getEntries().get(ThreadLocalRandom.current().nextInt(group.getEntries().size()))));
            }, group.getTimeout(), group.getTimeout(), TimeUnit.SECONDS));
        }
    }

    @Override
    public void onStop() {
        tasks.removeIf(x -> {
            // `cancel(true)` may interrupt a run in progress, and returning true removes every
            // future from the list.
            x.cancel(true);
            return true;
        });
    }

    /**
     * Группа сообщений: имя группы, интервал отправки и список сообщений
     */
    public static class Group {
        public String groupName;
        public int timeout;
        public List<String> entries = Lists.newArrayList();

        /**
         * Names the constructor parameters so that bean tools can map them to the matching
         * getters.
         */
        @ConstructorProperties({"groupName", "timeout", "entries"})
        public Group(String groupName, int timeout, List<String> entries) {
            this.groupName = groupName;
            this.timeout = timeout;
            this.entries = entries;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getTimeout() {
            return timeout;
        }

        public List<String> getEntries() {
            return entries;
        }

        @Override
        public String toString() {
            return "AutoMessage.Group(groupName=" + getGroupName() + ", timeout=" + getTimeout() + ", entries=" + getEntries() + ")";
        }
    }
}
