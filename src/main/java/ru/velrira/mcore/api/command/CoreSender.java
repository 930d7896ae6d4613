/*
 * Console sender named Core whose messages go to the core logger, so Core must already be started.
 */
package ru.velrira.mcore.api.command;

import ru.velrira.mcore.Core;

public class CoreSender implements CommandSender {

    @Override
    public String getName() {
        return "Core";
    }

    @Override
    public void sendMessage(String message) {
        Core.getInstance().getLogger().info(message);
    }

}
