/*
 * Wraps failures from fetching API data in a checked exception tagged with a Type category, so
 * callers can branch on the kind of failure instead of the raw exception class. create(Exception)
 * maps parser, HTTP, socket and SSL exceptions onto categories through instanceof checks in a
 * fixed order. create(String) parses a server error body, first as the newer error shape and then
 * as the legacy one, and builds a SERVER_ERROR_MSG exception with a readable message. hasError
 * lets a caller test a JSON body for error markers without building an exception.
 */
package net.elrorix.android.data;

import com.elrorix.android.model.gson.LegacyError;
import com.elrorix.android.model.gson.UnicornError;
import com.elrorix.android.model.gson.utils.ResponseBuilder;
import com.elrorix.android.net.HttpUnauthorizedException;
import com.elrorix.android.utils.Logger;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import net.elrorix.android.ElrorixApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indicates some type of problem obtaining data from the API.
 *
 */
public class DaoException extends Exception {
    public enum Type {
        /**
         * Network not available or host unreachable.
         */
        NETWORK,

        /**
         * Network issue, could try again
         */
        NETWORK_UNSTABLE,

        /**
         * Assigned for an InterruptedIOException that is not a SocketTimeoutException, because
         * create(Exception) tests the timeout subclass first.
         */
        NETWORK_INTERRUPTED,

        /**
         * We had a problem in the DAO parsing the HTTP response
         */
        SERVER_DATA,

        /**
         * Server API response was not successful.
         */
        SERVER_API,

        /**
         * Server API response was not successful but it contains an error message from Elrorix backend
         */
        SERVER_ERROR_MSG,

        /**
         * User Account (authentication?)
         */
        USER_ACCT,

        /**
         * Assigned when an SSL handshake fails with a message containing "Certificate expired".
         */
        SYSTEM_TIME,

        /**
         * Assigned for every other SSL handshake failure.
         */
        SSL_HANDSHAKE,

        /**
         * No usable DRM license for the content, e.g. a download played offline before its
         * license was fetched
         */
        NOT_LICENSED,

        /**
         * Unknown
         */
        UNKNOWN
    }

    /**
     * Set once by a constructor and never changed afterwards.
     */
    private final Type type;

    protected DaoException(Type type, Exception cause) {
        super(cause);

        this.type = type;
    }

    protected DaoException(Type type, String msg) {
        super(msg);

        this.type = type;
    }

    public Type getType() {
        return type;
    }



    /**
     * Returns true only when the text parses as a JSON object with a top-level "error" or
     * "errorCode" key; text that does not parse as an object, such as an empty string or a JSON
     * array, yields false instead of throwing.
     */
    public static boolean hasError(String json) {
        boolean hasError = false;
        try {
            JSONObject responseJsonObj = new JSONObject(json);
            if (responseJsonObj.has("error") || responseJsonObj.has("errorCode")) {
                hasError = true;
            }
        } catch (JSONException jex) {
        }
        return hasError;
    }

    /**
     * Order matters inside the IOException branch: SocketTimeoutException is tested before its
     * superclass InterruptedIOException, so a timeout becomes NETWORK_UNSTABLE rather than
     * NETWORK_INTERRUPTED.
     */
    public static DaoException create(Exception e) {
        DaoException de = null;
        if (e instanceof JSONException || e instanceof JsonSyntaxException) {
            String msg = e.toString();
            // An empty body makes the org.json parser report end of input at character 0, which is
            // treated as a transient network problem rather than bad server data.
            if (msg.contains("End of input at character 0")) {
                de = new DaoException(Type.NETWORK_UNSTABLE, e);
            } else if (msg.contains("Expected")) {
                de = new DaoException(Type.SERVER_DATA, e);
            } else {
                de = new DaoException(Type.SERVER_DATA, e);
            }
        } else if (e instanceof IOException) {
            // Server vs. network exception
            if (e instanceof HttpUnauthorizedException) {
                de = new DaoException(Type.USER_ACCT, e);
            } else if (e instanceof SocketTimeoutException) {
                de = new DaoException(Type.NETWORK_UNSTABLE, e);
            } else if ((e instanceof UnknownHostException) 
                    || (e instanceof ConnectException)) {
                de = new DaoException(Type.NETWORK, e);
            } else if (e instanceof InterruptedIOException) {
                de = new DaoException(Type.NETWORK_INTERRUPTED, e);
            } else if (e instanceof SSLHandshakeException) {
                if (e.getMessage().contains("Certificate expired")) {
                    // likely a wrong device clock
                    de = new DaoException(Type.SYSTEM_TIME, e);
                } else {
                    de = new DaoException(Type.SSL_HANDSHAKE, e);
                }
            } else if (!(e instanceof FileNotFoundException)
                        && !ElrorixApplication.isConnected()) {
                de = new DaoException(Type.NETWORK, e);
            } else {
                de = new DaoException(Type.SERVER_API, e);
            }
        } else {
            // Anything that is neither a parse error nor an IOException, runtime exceptions
            // included, ends up as UNKNOWN.
            de = new DaoException(Type.UNKNOWN, e);
        }

        return de;
    }

    public static DaoException create(Type type, String msg) {
        return new DaoException(type, msg);
    }

    /**
     * A null body yields a generic SERVER_API failure. If neither error shape parses, both parse
     * errors are logged and the second one becomes the cause of a SERVER_API exception.
     */
    public static DaoException create(String apiJson) {
        DaoException de = null;
        if (apiJson == null) {
            de = new DaoException(Type.SERVER_API, "Unsuccessful response");
        } else {
            StringBuilder err = null;
            UnicornError unicornErr = null;
            LegacyError legacyErr = null;
            try {
                unicornErr = ResponseBuilder.createUnicornError(apiJson);
            } catch (JsonSyntaxException jse) {
                try {
                    legacyErr = ResponseBuilder.createLegacyError(apiJson);
                } catch (JsonSyntaxException jse2) {
                    Logger.w("FlxMain", "DaoException.create", jse);
                    Logger.w("FlxMain", "DaoException.create", jse2);
                    return new DaoException(Type.SERVER_API, jse2);
                }
            }

            // legacyErr is only set when the first parse threw, so this branch handles the
            // fallback shape. Its message is the error text and the code on two lines.
            if (legacyErr != null) {
                err = new StringBuilder();
                err.append(legacyErr.error).append("\n");
                err.append(legacyErr.errorCode);
                de = new DaoException(Type.SERVER_ERROR_MSG, err.toString());
            } else {
                err = new StringBuilder();
                // With a display code, the message is the user message if present, otherwise the
                // developer message, followed by the code in parentheses, e.g. "Try again
                // later\n(1234)\n". Without one, the plain error and code are used, and failing
                // that the raw JSON body itself.
                if (unicornErr.displayErrorCode != null) {
                    boolean isUserDisplayCode = unicornErr.userMessage != null;
                    err.append(isUserDisplayCode ? unicornErr.userMessage : unicornErr.devMessage).append("\n");
                    err.append("(").append(unicornErr.displayErrorCode).append(")").append("\n");
                } else {
                    if (unicornErr.error != null) {
                        err.append(unicornErr.error).append("\n");
                        err.append(unicornErr.errorCode);
                    } else {
                        err.append(apiJson);
                    }
                }
                de = new DaoException(Type.SERVER_ERROR_MSG, err.toString());
            }
        }

        return de;
    }
}
