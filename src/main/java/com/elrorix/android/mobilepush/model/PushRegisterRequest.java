/*
 * Request whose operation is fixed to "register"; other values fields stay null until the caller
 * sets them.
 */
package com.elrorix.android.mobilepush.model;

public class PushRegisterRequest extends PushRequest {
    public PushRegisterRequest(String device_id) {
        super("register", device_id);
    }
}
