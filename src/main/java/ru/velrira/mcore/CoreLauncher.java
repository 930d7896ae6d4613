/*
 * Entry point that builds a Core and blocks in its start() console loop.
 */
package ru.velrira.mcore;

public class CoreLauncher {

    public static void main(String... args) throws Exception {
        Core core = new Core();
        core.start();
    }

}
