package unnamed;

import android.app.Activity;

/**
 * The splash screen's work: with no stored city it looks for the API's city nearest to the device and asks the
 * host (an InitFragmentListener) to confirm it; without a location nothing is asked.
 */
public class InitActionListenerImpl implements InitActionListener {

    private final Activity activity;
    private final InitRepository repository;

    public InitActionListenerImpl(Activity activity, InitFragment initFragment, InitRepository repository) {
        this.activity = activity;
        this.repository = repository;
        initFragment.setActionListener(this);
    }

    @Override
    public void start() {
        if (UserPreferencesProvider.getInstance().getUserPreferencesDAO(activity).getSelectedCity() != null) {
            return;
        }
        repository.locateCity(activity, city -> {
            if (!activity.isFinishing()) {
                ((InitFragment.InitFragmentListener) activity).confirmLocation(city);
            }
            return kotlin.Unit.INSTANCE;
        }, message -> {
            Logger.debug("no city for the start: %s", message);
            return kotlin.Unit.INSTANCE;
        });
    }
}
