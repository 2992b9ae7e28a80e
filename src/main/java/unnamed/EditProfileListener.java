package unnamed;

/** The screen that hosts the profile editor; it ends once the profile is saved. */
public interface EditProfileListener {
    void close();
}
