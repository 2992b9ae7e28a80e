/*
 * Shows one movie's details on a TV-style screen. The title and ids come in as fragment arguments,
 * onActivityCreated starts a fetch, and once the Movie arrives dataHandler fills the scroll view
 * with a header, up to ten critic reviews and the action buttons. The Back, Trailer and Watch
 * buttons never take real focus: the scroll view holds focus, and its key listener steers a
 * FakeFocusButtonManager, which marks one button as pressed and clicks it on Enter. Back is
 * registered in onCreateView, but Trailer and Watch only later in populateFragment, so the
 * manager's list order matches the left-to-right order of the visible buttons.
 */
package com.elrorix.android.activity.gtv;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrorix.android.activity.common.DaoHandler;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.gtv.CriticReview;
import com.elrorix.android.view.gtv.MovieDetailHeader;
import com.elrorix.android.view.gtv.Subheader;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.Review;
import net.elrorix.android.model.User;

/**
 * GTV-native movie detail fragment
 */
@TargetApi(11)
public class MovieDetailFragment extends Fragment {

    /**
     * Caps the critic reviews that populateFragment adds: with 25 reviews only the first 10 are
     * shown, and with 3 all 3 are.
     */
    private static final int MAX_REVIEW_COUNT = 10;

    // references to XML resources
    private View rootLayout;
    private ProgressBar throbber;
    private LinearLayout scrollViewLayout;
    private TextView title;
    private TextView year;

    // left hand side buttons
    private View scrollView;
    private TextView back;
    private TextView trailer;
    private TextView watch;
    private FakeFocusButtonManager fakeButtonManager;

    // key data
    private String movieTitle;
    private Movie movie;
    /**
     * Locker right resolved from the EXTRA_RIGHT_ID argument. It stays null when no user is signed
     * in or the id is 0, and then the Watch button is never shown.
     */
    private LockerRight right;

    /**
     * Receives the result of fetchMovie. On success the view is filled only while the fragment
     * still has an activity and isn't being removed, because the reply can arrive after the user
     * has left. populateFragment must run before focusSelf so that Trailer and Watch are already
     * in the button list when the rightmost one is chosen.
     */
    private final DaoHandler dataHandler = new DaoHandler() {
        public void handleMessage(Message msg) {
            if (isMsgSuccess()) {
                Logger.d("FlxMain", "MovieDetailFragment.dataHandler success");
                Context hostContext = getActivity();
                if (hostContext != null && !isRemoving()) {
                    throbber.setVisibility(View.GONE);
                    movie = (Movie) getMsgObj();
                    populateFragment(movie, hostContext);
                    focusSelf();
                }
            } else {
                throbber.setVisibility(View.GONE);
                ErrorDialog.handleException(getException(), (Main) getActivity());
            }
        }
    };

    /**
     * Shared by the three buttons, which are clicked both by touch and through
     * FakeFocusButton.performClick. The movie and right used here are set before the matching
     * button is made visible.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    ((Main) getActivity()).removeTopFragment();
                    break;
                case R.id.trailer:
                    Trackers.instance().track("/trailer", "Trailer - " + movieTitle);
                    Starter.launchVideo(movie.getTrailerHigh(), getActivity());
                    break;
                case R.id.watch:
                    Drm.manager().playMovie(right);
                    break;
            }
        }
    };

    /**
     * Attached to the scroll view, which holds the real focus. On key-up, Enter, Space and D-pad
     * center click the fake-focused button, and Left and Right move the fake focus. On key-down,
     * Left is consumed while a button remains to the left, so the framework doesn't move real
     * focus away. At the leftmost button the fake focus is dropped and false is returned, which
     * lets the framework move real focus out of the fragment.
     */
    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean isHandled = false;

            // Example: with Back, Trailer and Watch at 0, 1 and 2 and Watch focused, two Left
            // presses reach Back. A third key-down sets the index to -1, and a later Right key-up
            // lands on Back again.
            if (KeyEvent.ACTION_UP == event.getAction()) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    fakeButtonManager.performClick();
                    isHandled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    isHandled = fakeButtonManager.moveFocusLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    isHandled = fakeButtonManager.moveFocusRight();
                    break;
                default:
                    break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    isHandled = fakeButtonManager.canMoveFocusLeft();
                    if (!isHandled) {
                        // no button to the left, drop remaining focus
                        fakeButtonManager.loseFocusToLeft();
                    }
                    break;
                default:
                    break;
                }
            }
            return isHandled;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.movie_detail_fragment, container, false);

        scrollView = rootLayout.findViewById(R.id.scrollview);
        scrollView.setOnKeyListener(onKeyListener);
        scrollViewLayout = (LinearLayout) rootLayout.findViewById(R.id.scrollview_layout);
        title = (TextView) rootLayout.findViewById(R.id.movie_title);
        year = (TextView) rootLayout.findViewById(R.id.movie_year);
        throbber = (ProgressBar) rootLayout.findViewById(R.id.throbber);
        back = (TextView) rootLayout.findViewById(R.id.back);
        trailer = (TextView) rootLayout.findViewById(R.id.trailer);
        watch = (TextView) rootLayout.findViewById(R.id.watch);

        back.setOnClickListener(onClickListener);
        trailer.setOnClickListener(onClickListener);
        watch.setOnClickListener(onClickListener);

        // Back is always added here, so the list is never empty when setFocusRightmost runs later.
        fakeButtonManager = new FakeFocusButtonManager();
        fakeButtonManager.addButton(new FakeFocusButton(back));

        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 for a missing key, so 0 marks an absent id here and also for
        // rightId below.
        long id = 0;
        Bundle args = getArguments();
        if (args != null) {
            movieTitle = args.getString("net.elrorix.android.EXTRA_TITLE");
            if (movieTitle != null) {
                title.setText(movieTitle);
            }

            id = args.getLong("net.elrorix.android.EXTRA_ID");
            long rightId = args.getLong("net.elrorix.android.EXTRA_RIGHT_ID");
            User user = AccountManager.instance().getUser();
            if (user != null && rightId > 0) {
                right = user.getLockerRightFromRightId(rightId);
            }
        }

        // No movie can be fetched without an id, so a missing or zero id stops the fragment here.
        if (id == 0) {
            throw new AssertionError("MovieDetailFragment missing id");
        }

        throbber.setVisibility(View.VISIBLE);
        DiWrap.elrorixComponent(getActivity()).apis().movieNew().fetchMovie(id, dataHandler);
    }

    /**
     * Gives real focus to the scroll view so its key listener receives D-pad events. It then
     * fake-focuses the rightmost button: Watch when playable, otherwise Trailer when present,
     * otherwise Back.
     */
    private void focusSelf() {
        scrollView.requestFocus();
        fakeButtonManager.setFocusRightmost();
    }

    /**
     * Trailer and Watch are appended only when usable, so the fake-focus order stays Back,
     * Trailer, Watch, with hidden buttons simply left out.
     */
    private void populateFragment(Movie movie, Context context) {
        if (movie.getTrailerHigh() != null) {
            trailer.setVisibility(View.VISIBLE);
            fakeButtonManager.addButton(new FakeFocusButton(trailer));
        }

        String releaseYear = movie.getReleaseYear();
        if (releaseYear != null) {
            year.setText("(" + releaseYear + ")");
        }

        MovieDetailHeader detailHeader = new MovieDetailHeader(context);
        // Inserted at index 0 so the header sits above the review views appended after it.
        scrollViewLayout.addView(detailHeader, 0);
        detailHeader.load(movie, this.right);

        List<? extends Review> reviews = movie.getCriticReviewsList();
        if (reviews != null && reviews.size() > 0) {
            TextView header = new Subheader(context);
            header.setText(getString(R.string.details_criticReviews));
            scrollViewLayout.addView(header);

            int size = Math.min(MAX_REVIEW_COUNT, reviews.size());
            for (int i = 0; i < size; i++) {
                Review r = reviews.get(i);
                CriticReview cr = new CriticReview(context);
                scrollViewLayout.addView(cr);
                cr.load(r);
            }
        }

        if (this.right != null && Drm.logic().isAssetPlayable(right)) {
            watch.setVisibility(View.VISIBLE);
            fakeButtonManager.addButton(new FakeFocusButton(watch));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-marks the button whose fake-focus flag is still set, so it shows as pressed again
        // when the fragment returns.
        fakeButtonManager.restoreFocus();
        Trackers.instance().track("/movie/info", "Movie Info - " + movieTitle);
    }

    /**
     * Wraps a button view and shows fake focus through its pressed state, so the scroll view can
     * keep the real focus.
     */
    private static class FakeFocusButton {
        private final TextView view;
        private boolean isFakeFocused;

        FakeFocusButton(TextView view) {
            this.view = view;
        }

        boolean isFakeFocused() {
            return this.isFakeFocused;
        }

        void fakeFocus() {
            this.isFakeFocused = true;
            view.setPressed(true);
        }

        void clearFakeFocus() {
            this.isFakeFocused = false;
            view.setPressed(false);
        }

        void performClick() {
            view.performClick();
        }
    }

    /**
     * Keeps the buttons in left-to-right order, with currFocusPos holding the index of the
     * fake-focused one, or -1 when none is. Each move clears the old button before marking the new
     * one.
     */
    private static class FakeFocusButtonManager {
        private final List<FakeFocusButton> buttons;
        private int currFocusPos;

        FakeFocusButtonManager() {
            buttons = new ArrayList<FakeFocusButton>();
            currFocusPos = -1;
        }

        void addButton(FakeFocusButton button) {
            buttons.add(button);
        }

        /**
         * Requires at least one button. The index jumps straight to the last one without clearing
         * any earlier fake focus.
         */
        void setFocusRightmost() {
            currFocusPos = buttons.size() - 1;
            buttons.get(currFocusPos).fakeFocus();
        }

        void restoreFocus() {
            for (FakeFocusButton button : buttons) {
                if (button.isFakeFocused()) {
                    button.fakeFocus();
                }
            }
        }

        boolean canMoveFocusLeft() {
            return currFocusPos > 0;
        }

        boolean canMoveFocusRight() {
            // From -1 this is true whenever any button exists, so Right re-enters the row at index
            // 0.
            return currFocusPos + 1 < buttons.size();
        }

        boolean moveFocusLeft() {
            boolean moved = false;

            if (canMoveFocusLeft()) {
                buttons.get(currFocusPos).clearFakeFocus();
                currFocusPos--;
                buttons.get(currFocusPos).fakeFocus();
                moved = true;
            }
            return moved;
        }

        boolean moveFocusRight() {
            boolean moved = false;

            if (canMoveFocusRight()) {
                // At -1 no button is marked, so there is nothing to clear.
                if (currFocusPos > -1) {
                    buttons.get(currFocusPos).clearFakeFocus();
                }

                currFocusPos++;
                buttons.get(currFocusPos).fakeFocus();
                moved = true;
            }
            return moved;
        }

        /**
         * Called only when no left move is possible, where the index is 0 or -1; clearing button 0
         * covers both cases.
         */
        void loseFocusToLeft() {
            buttons.get(0).clearFakeFocus();
            currFocusPos = -1;
        }

        void performClick() {
            // Does nothing while no button is fake-focused.
            if (currFocusPos > -1) {
                buttons.get(currFocusPos).performClick();
            }
        }
    }
}
