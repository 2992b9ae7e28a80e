/*
 * Plain holder of an actor id, a movie id and an error string.
 */
package com.elrorix.android.model.gson;

public class VanityResponse {

    public long actorId;
    public long movieId;
    public String error;

}
