/*
 * Error holder with separate developer and user messages, filled by
 * ResponseBuilder.createUnicornError.
 */
package com.elrorix.android.model.gson;

public class UnicornError {

    public String error;
    public String devMessage;
    public String userMessage;
    public String displayErrorCode;
    public int errorCode;

}
