// Stand-in for the old Optimizely Android SDK's plugin registry (see com.optimizely.Build). Plugins
// are classes named in the app's manifest meta-data (found by OptimizelyClassLoaderTask); they are
// created and started only once Optimizely has started.
package com.optimizely.integration;

import com.optimizely.Optimizely;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {

    /** What a plugin class implements. It needs a public no-argument constructor. */
    public interface OptimizelyPlugin {
        void start(Optimizely optimizely);
    }

    private final Optimizely optimizely;
    private final List<String> pluginClassNames = new ArrayList<String>();
    private final List<OptimizelyPlugin> delayedPlugins = new ArrayList<OptimizelyPlugin>();
    private boolean configsLoaded;
    private boolean started;

    public PluginRegistry(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** A plugin found after start is created and started at once. */
    public synchronized void addPluginClassName(String className) {
        if (pluginClassNames.contains(className)) {
            return;
        }
        pluginClassNames.add(className);
        if (configsLoaded) {
            create(className);
        }
        if (started) {
            startDelayedPlugins();
        }
    }

    /** Creates the plugins found so far. */
    public synchronized void loadPluginConfigs() {
        if (!configsLoaded) {
            configsLoaded = true;
            for (String className : pluginClassNames) {
                create(className);
            }
        }
    }

    public synchronized void startDelayedPlugins() {
        started = true;
        for (OptimizelyPlugin plugin : delayedPlugins) {
            plugin.start(optimizely);
        }
        delayedPlugins.clear();
    }

    private void create(String className) {
        try {
            Object plugin = Class.forName(className).newInstance();
            if (plugin instanceof OptimizelyPlugin) {
                delayedPlugins.add((OptimizelyPlugin) plugin);
            } else {
                optimizely.verboseLog(true, "PluginRegistry", "%s is not an Optimizely plugin", className);
            }
        } catch (Exception e) {
            optimizely.verboseLog(true, "PluginRegistry", "Cannot create plugin %s: %s", className, e.toString());
        }
    }
}
