// Stand-in for Conviva LivePass 2.x's StreamerError: an error code with its severity.
package com.conviva;

public class StreamerError {

    /** Severity values: a fatal error ends playback, a warning does not. */
    public static final int SEVERITY_WARNING = 0;
    public static final int SEVERITY_FATAL = 1;

    private final String _errorCode;
    private final int _severity;
    /** Unscoped errors are not tied to one stream (bitrate or CDN) of the session. */
    private final boolean _scoped;

    private StreamerError(String errorCode, int severity, boolean scoped) {
        _errorCode = errorCode;
        _severity = severity;
        _scoped = scoped;
    }

    public static StreamerError makeUnscopedError(String errorCode, int severity) {
        return new StreamerError(errorCode, severity, false);
    }

    @Override
    public String toString() {
        return (_severity == SEVERITY_FATAL ? "fatal " : "warning ") + (_scoped ? "" : "unscoped ") + _errorCode;
    }
}
