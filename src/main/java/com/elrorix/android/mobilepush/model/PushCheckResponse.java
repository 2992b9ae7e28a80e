/*
 * Answer to a check request, adding existence, registration and population flags plus a last
 * update time to the base result.
 */
package com.elrorix.android.mobilepush.model;

public class PushCheckResponse extends PushResponse {
    public boolean exists;
    public boolean registered;
    public boolean populated;
    public long last_update;
}
