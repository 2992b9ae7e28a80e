/*
 * Base for push requests: an operation name plus a PushValues object created with the given device
 * id, so values is set by construction.
 */
package com.elrorix.android.mobilepush.model;

public abstract class PushRequest {
    public String operation;
    public PushValues values;

    public PushRequest(String operation, String device_id) {
        this.operation = operation;
        values = new PushValues(device_id);
    }
}
