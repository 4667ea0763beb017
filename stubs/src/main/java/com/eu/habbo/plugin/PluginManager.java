// Stand-in for the hotel emulator that loads this plug-in: finds, enables and disables plug-ins and
// fires events to their listeners.
package com.eu.habbo.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginManager {
    private static final Pattern MAIN = Pattern.compile("\"main\"\\s*:\\s*\"([^\"]+)\"");

    private final List<HabboPlugin> plugins = new ArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void registerEvents(HabboPlugin plugin, EventListener listener) {
        // The plugin argument is ignored in this stub, unlike the emulator, which files each
        // listener's handler methods under that plugin.
        listeners.add(listener);
    }

    /**
     * Calls every @EventHandler method, static ones included, whose one parameter takes the event.
     */
    public void fireEvent(Event event) {
        for (EventListener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(Modifier.isStatic(method.getModifiers()) ? null : listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Creates the main class of each plugin.json that a loader over folder/*.jar finds (the loader
     * also sees the classpath), once per class, and calls onEnable.
     */
    public void loadPlugins(Path folder) throws Exception {
        List<URL> jars = new ArrayList<>();
        if (Files.isDirectory(folder)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, "*.jar")) {
                for (Path jar : stream) {
                    jars.add(jar.toUri().toURL());
                }
            }
        }
        ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), getClass().getClassLoader());
        Set<String> mainClasses = new LinkedHashSet<>();
        for (URL descriptor : Collections.list(loader.getResources("plugin.json"))) {
            try (InputStream stream = descriptor.openStream()) {
                Matcher matcher = MAIN.matcher(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
                if (matcher.find()) {
                    mainClasses.add(matcher.group(1));
                }
            }
        }
        for (String mainClass : mainClasses) {
            HabboPlugin plugin = (HabboPlugin) loader.loadClass(mainClass).getDeclaredConstructor().newInstance();
            plugin.onEnable();
            plugins.add(plugin);
        }
    }

    public void disablePlugins() throws Exception {
        for (HabboPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }
}
