// Stand-in for the Bukkit API: loads the plugin named by plugin.yml on the classpath, and delivers
// events to the @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<SimpleEntry<Listener, Method>> handlers = new ArrayList<>();
    private final File serverFolder;

    public PluginManager(File serverFolder) {
        this.serverFolder = serverFolder;
    }

    /** Creates the main class that plugin.yml names, data folder plugins/<name>, then enables it. */
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = PluginManager.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        List<String> commandNames = new ArrayList<>();
        commands.keySet().forEach(command -> commandNames.add(command.toString()));
        plugin.initialize(name, new File(serverFolder, "plugins/" + name), commandNames);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Unlike Bukkit, which also unregisters the plugin's listeners, this stub keeps them.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        Bukkit.getServer().getScheduler().cancelTasks(plugin);
        plugins.remove(plugin);
    }

    /**
     * The plugin argument is ignored, whereas Bukkit throws for a plugin that is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    /**
     * Handlers run in registration order and their exceptions propagate, unlike Bukkit's priority
     * order and logged failures.
     */
    public void callEvent(Object event) {
        for (SimpleEntry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Event handler failed: " + handler.getValue(), e);
                }
            }
        }
    }
}
