package com.elrorix.android.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.model.Listing;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Theater;

/**
 * All fields are static and shared by every user of this class. Only the listing hash starts
 * filled; mMovieList, mTheatersByMovieHash and nullTheaterHash stay null until they are assigned.
 */
public class DataHolder {

    public static boolean refreshFromCache = false;
    
    /**
     * The HashMap keeping track of the listings.
     * Indexed by Theater ID
     * Contains a hashmap indexed by movie ID, which holds an arraylist of the listings
     * Technically a 3 dimensional array (theater,movie,listing)
     */
    public static HashMap<Long, HashMap<Long, ArrayList<Listing>>> mTheaterListingByMovieHash 
                        = new HashMap<Long, HashMap<Long, ArrayList<Listing>>>();
    
    /**
     * Starts at zero; no code here keeps it in step with mMovieList.
     */
    public static int numMovies = 0;

    /**
     * The list of movies during app configuration.
     */
    public static List<Movie> mMovieList;
    
    /**
     * The HashMap keeping track of each list of theaters during app configuration.
     * Index by Movie ID
     */
    public static HashMap<Long, List<Theater>> mTheatersByMovieHash;
    
    /**
     * The HashMap keeping track of the null theaters during app configuration.
     * Index by Movie ID
     */
    public static HashMap<Long, Boolean> nullTheaterHash;
}
