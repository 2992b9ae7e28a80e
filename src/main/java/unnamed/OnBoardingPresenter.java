package unnamed;

/** The onboarding's location steps. */
public interface OnBoardingPresenter {

    /** Goes on with the saved city, or reports a location error (code 10) when there is none. */
    void useSavedLocation();

    /** The device's city was found: the location step is done. */
    void onLocationSet();

    /** Finds and stores the device's city; the result or error comes back under the request code. */
    void locate(RequestConfig constants, int requestCode);
}
