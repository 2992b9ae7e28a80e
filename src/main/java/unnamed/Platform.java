package unnamed;

/** The platform the app runs on; the home screen's bottom bar animates on Android. */
public enum Platform {
    Android
}
