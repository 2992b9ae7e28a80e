/*
 * Inflates the splash layout and, on every onStart, hands control to the InitActionListener set on
 * it; InitActionListenerImpl registers itself here in its constructor, so it has to be built
 * before the fragment starts or that start does nothing.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/** The splash screen's content; its action listener starts when it shows. */
public class InitFragment extends Fragment {

    /** The host of the splash screen. */
    public interface InitFragmentListener {
        /**
         * Implemented by the hosting activity, which InitActionListenerImpl casts to this type to
         * hand over the city it found.
         */
        void confirmLocation(CityLocation cityLocation);
    }

    private InitActionListener actionListener;

    void setActionListener(InitActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_init, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (actionListener != null) {
            actionListener.start();
        }
    }
}
