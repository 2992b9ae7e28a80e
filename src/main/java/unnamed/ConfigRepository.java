package unnamed;

/** The app's configuration as the other version reads it. */
public class ConfigRepository {

    public Platform getPlatform() {
        return Platform.Android;
    }
}
