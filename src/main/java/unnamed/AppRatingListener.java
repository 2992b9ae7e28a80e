package unnamed;

/** Asks the user whether they like the app, then for a review. */
public interface AppRatingListener {

    void showLikeAppDialog(LikeAppCallback callback);

    void showRateAppDialog(RateAppCallback callback);

    interface LikeAppCallback {
        void onAnswer(boolean likesApp);
    }

    interface RateAppCallback {
        void onSendFeedback();
    }
}
