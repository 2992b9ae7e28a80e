package unnamed;

/** Told when the ad server (MPS) answers with an ad to show. */
public interface MpsListener {
    void onMpsResponse(AdData mpsResponse);
}
