// Stand-in for the old Optimizely Android SDK's view id names (see com.optimizely.Build): maps
// view ids to the names of the app's R.id fields, so the editor can name views.
package com.optimizely.View.idmanager;

import com.optimizely.Optimizely;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class OptimizelyIdManager {

    private final Optimizely optimizely;
    private final Map<Integer, String> namesById = new HashMap<Integer, String>();
    private final Map<String, Integer> idsByName = new HashMap<String, Integer>();

    public OptimizelyIdManager(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Reads the static int fields of an R.id class. */
    public synchronized void loadIds(Class<?> rIdClass) {
        for (Field field : rIdClass.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    int id = field.getInt(null);
                    namesById.put(id, field.getName());
                    idsByName.put(field.getName(), id);
                } catch (IllegalAccessException e) {
                    optimizely.verboseLog(true, "OptimizelyIdManager", "Cannot read id %s", field.getName());
                }
            }
        }
    }

    /** The R.id name, or "0x" and the id in hex for an id with no name. */
    public synchronized String nameOf(int id) {
        String name = namesById.get(id);
        return name != null ? name : "0x" + Integer.toHexString(id);
    }

    /** The id of a name from nameOf, or -1 if unknown. */
    public synchronized int idOf(String name) {
        Integer id = idsByName.get(name);
        if (id != null) {
            return id;
        }
        if (name != null && name.startsWith("0x")) {
            try {
                return (int) Long.parseLong(name.substring(2), 16);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }
}
