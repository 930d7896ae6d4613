/*
 * Keeps a static list of feature modules. `enableModules` creates each concrete module, adds it
 * and starts it, and `disableModules` stops each one and empties the list. Every change is logged
 * through the core logger.
 */
package ru.velrira.mcore.modules;

import com.google.common.collect.Lists;

import java.util.List;

import ru.velrira.mcore.Core;
import ru.velrira.mcore.modules.automessage.AutoMessage;
import ru.velrira.mcore.modules.selector.Selector;

/**
 * Базовый класс модулей
 */
public abstract class Module {
    public static List<Module> modules = Lists.newArrayList();
    public static void enableModules() {
        enableModule(new AutoMessage());
        enableModule(new Selector());
    }
    public static void disableModules() {
        // `removeIf` runs `disableModule` on each element and, because the predicate always
        // returns true, removes every one, leaving the list empty.
        modules.removeIf(x -> {
            disableModule(x);
            return true;
        });
    }
    private static void enableModule(Module module) {
        modules.add(module);
        module.onStart();
        Core.getInstance().getLogger().info("Module " + module.getName() + " enabled.");
    }
    private static void disableModule(Module module) {
        module.onStop();
        Core.getInstance().getLogger().info("Module " + module.getName() + " disabled.");
    }

    public abstract String getName();
    public abstract void onStart();
    public abstract void onStop();
}
