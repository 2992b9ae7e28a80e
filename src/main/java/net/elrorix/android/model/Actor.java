package net.elrorix.android.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

/**
 * An actor or director. ActorDao fills the fields from the API; a movie's cast entries also carry
 * the played characters in chars.
 */
public class Actor {
    public long id;
    public String name;
    public String elrorixUrl;
    public String rtUrl;
    public Date birthDate;
    public String birthDay;
    public String birthplace;
    public String biography;
    public int photoCount;
    public String thumbnailUrl;
    public String largeUrl;
    public String heroUrl;
    public int movieCount;
    public ArrayList<Movie> movies;
    public ArrayList<Photo> photos;
    /** The character(s) played in one movie, null for directors. */
    public String chars;
    /** Set by the image loader once the thumbnail has been fetched. */
    public Bitmap bitmap;
    /** Row id that lists assign to remember a position. */
    public int positionId;
}
