package com.elrorix.android.widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the configuration data for storage and re-load.
 *
 */
public class ConfigurationData implements Serializable {
    
    /**
     * The IDs of the movies selected during app configuration.
     */
    public ArrayList<Long> movieIdList;

    /**
     * The HashMap keeping track of the null theaters during app configuration.
     * Index by Movie ID
     */
    public HashMap<Long, Boolean> nullTheaterHash;

    /**
     * The user-defined location latitude.
     */
    public double latitude;

    /**
     * The user-defined location longitude.
     */
    public double longitude;
    
    /**
     * Only the movie ID list starts out empty; nullTheaterHash stays null until it is assigned, so
     * readers must check it before use.
     */
    public ConfigurationData() {
        movieIdList = new ArrayList<Long>();
    }

}
