/*
 * Sender contract: a display name and a way to deliver text replies.
 */
package ru.velrira.mcore.api.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

}
