package unnamed;

/** What the splash screen does while it shows. */
public interface InitActionListener {

    /** Looks for the device's city when none is stored yet. */
    void start();
}
