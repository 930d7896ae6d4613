/*
 * Declares an empty public class with no fields or methods, and no supertype beyond Object.
 */
package ru.velrira.mcore.api.command.bans;

public class CommandUnban {
}
