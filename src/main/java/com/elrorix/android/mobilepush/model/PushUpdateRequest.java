/*
 * Request whose operation is fixed to "update", otherwise built the same way as the other request
 * types.
 */
package com.elrorix.android.mobilepush.model;

public class PushUpdateRequest extends PushRequest {
    public PushUpdateRequest(String device_id) {
        super("update", device_id);
    }
}
