/*
 * Holds an error message and a string error code read from JSON.
 */
package com.elrorix.android.model.gson;

public class LegacyError {

    public String error;
    public String errorCode;

}
