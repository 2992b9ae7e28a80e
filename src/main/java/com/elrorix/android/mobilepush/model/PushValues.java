/*
 * Holds the device and targeting values sent with a push request as public fields. The constructor
 * fills only device_id and platform, fixed to "android". Every other field stays null until set,
 * and the version fields use Integer rather than int so they can stay null too.
 */
package com.elrorix.android.mobilepush.model;

import java.util.ArrayList;

public class PushValues {
    public String device_id;
    public String platform;

    public String country;
    public String locale;
    public String timezone;
    public String token;
    public String token_platform;
    public ArrayList<String> opt_outs;

    public String build_type;
    public String package_name;
    public String device_type;
    public String device_model;
    public String device_make;
    public Integer version_code;
    public String version_name;
    public Integer platform_version;

    public ArrayList<String> krux_segments;
    public ArrayList<String> gtm_channels;

    public PushValues(String device_id) {
        this.device_id = device_id;
        this.platform = "android";
    }
}
