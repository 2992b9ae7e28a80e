/*
 * Request whose operation is fixed to "check", carrying only the device id and platform in its
 * values.
 */
package com.elrorix.android.mobilepush.model;

public class PushCheckRequest extends PushRequest {
    public PushCheckRequest(String device_id) {
        super("check", device_id);
    }
}
