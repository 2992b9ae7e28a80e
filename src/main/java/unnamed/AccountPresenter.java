package unnamed;

import android.content.Context;

/** The account screen's presenter: loads the signed-in user's profile, or tells the screen that nobody is signed in. */
public class AccountPresenter {

    public interface AccountView {
        /** The signed-in user's profile, or null when nobody is signed in. */
        void showUser(UserProfile profile);
    }

    private final Context context;
    private final AccountView view;
    private final UserRepository repository;

    public AccountPresenter(Context context, AccountView view, UserRepository repository) {
        this.context = context.getApplicationContext();
        this.view = view;
        this.repository = repository;
    }

    public void refresh() {
        if (RateMovieKt.accessToken(context) == null) {
            view.showUser(null);
            return;
        }
        repository.getProfile(context, new HttpRequest.Callback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                view.showUser(result);
            }

            @Override
            public void onError(RequestError error) {
                Logger.log("profile not loaded: " + error.getMessage());
                view.showUser(null);
            }
        });
    }
}
