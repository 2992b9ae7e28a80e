/*
 * A checked IOException subtype, so callers must catch or declare it.
 */
package net.elrorix.android.model;

import java.io.IOException;

public class ElrorixFbSessionException extends IOException {

    public ElrorixFbSessionException(String msg) {
        super(msg);
    }
    
    /**
     * Leaves the detail message null.
     */
    public ElrorixFbSessionException() {
        super();
    }
}
