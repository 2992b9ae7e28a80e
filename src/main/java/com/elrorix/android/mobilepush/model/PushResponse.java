/*
 * Base result of a push call: a success flag and an error message, both left at Java defaults
 * until filled.
 */
package com.elrorix.android.mobilepush.model;

public class PushResponse {
    public boolean success;
    public String errorMessage;
}
