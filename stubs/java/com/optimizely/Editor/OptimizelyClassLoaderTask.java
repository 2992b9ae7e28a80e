// Stand-in for the old Optimizely Android SDK's class loading task (see com.optimizely.Build). In
// the background it reads the app's R.id field names into the id manager (loadFields) and finds
// the plugin classes named in the manifest meta-data under "com.optimizely.plugin." (loadPlugins).
package com.optimizely.Editor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.optimizely.Optimizely;

public class OptimizelyClassLoaderTask extends AsyncTask<Void, Void, Void> {

    private static final String PLUGIN_PREFIX = "com.optimizely.plugin.";

    private final Optimizely optimizely;
    private boolean loadFields;
    private boolean loadPlugins;

    public OptimizelyClassLoaderTask(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public OptimizelyClassLoaderTask loadFields(boolean loadFields) {
        this.loadFields = loadFields;
        return this;
    }

    public OptimizelyClassLoaderTask loadPlugins(boolean loadPlugins) {
        this.loadPlugins = loadPlugins;
        return this;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = optimizely.getCurrentContext();
        if (context == null) {
            return null;
        }
        if (loadFields) {
            try {
                optimizely.getIdManager().loadIds(Class.forName(context.getPackageName() + ".R$id"));
            } catch (ClassNotFoundException e) {
                optimizely.verboseLog(true, "OptimizelyClassLoaderTask", "No R.id class in %s", context.getPackageName());
            }
        }
        if (loadPlugins) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    for (String key : metaData.keySet()) {
                        if (key.startsWith(PLUGIN_PREFIX)) {
                            optimizely.getPluginRegistry().addPluginClassName(String.valueOf(metaData.get(key)));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                optimizely.verboseLog(true, "OptimizelyClassLoaderTask", "Cannot read the manifest meta-data");
            }
        }
        return null;
    }
}
