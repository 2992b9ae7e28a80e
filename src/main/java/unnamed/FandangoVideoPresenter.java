package unnamed;

/** Decides how a trailer starts. */
public interface FandangoVideoPresenter {

    void start();
}
