/*
 * Exercises the app's custom views inside a plain Activity. Each view is built with an attribute
 * set made by Robolectric. Its fields, text, visibility or progress are then read, before and
 * after clicks or touch events. Together the tests show how each view turns its attributes into
 * state: text size, hint text, trim length, star progress and card title.
 */
package lat.fandango.framework.app.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import lat.fandango.framework.app.common.view.component.NotFoundView;
import lat.fandango.framework.app.common.view.component.RatingView;
import lat.fandango.framework.app.common.view.component.layout.FandangoCardView;
import lat.fandango.framework.app.common.view.component.layout.StatusMovieLayout;
import lat.fandango.framework.app.common.view.ui.FandangoButton;
import lat.fandango.framework.app.common.view.ui.FandangoEditTextPassword;
import lat.fandango.framework.app.common.view.ui.FandangoExpandableTextView;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void textViewsTakeTheirStylesFromTheirAttributes() {
        FandangoButton button = new FandangoButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontBut, "17").build());
        // A fontBut value of 17 gives a size of 16 sp. It is multiplied by scaledDensity to
        // compare in pixels.
        assertEquals(16 * activity.getResources().getDisplayMetrics().scaledDensity, button.getTextSize(), 0.01);

        NotFoundView notFound = new NotFoundView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hint, "No theaters here").build());
        assertEquals("No theaters here", notFound.hintTextView.getText().toString());
        // Without the hint attribute, the view falls back to its default hint text.
        assertEquals("Nothing found", new NotFoundView(activity).hintTextView.getText().toString());

        FandangoExpandableTextView expandable = new FandangoExpandableTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.trimLength, "40").build());
        assertEquals(40, expandable.trimLength);
        // The first click lifts the line limit to Integer.MAX_VALUE, and the second collapses the
        // text back to one line.
        expandable.performClick();
        assertEquals(Integer.MAX_VALUE, expandable.getMaxLines());
        expandable.performClick();
        assertEquals(1, expandable.getMaxLines());
    }

    @Test
    public void passwordFieldShowsAndHidesItsText() {
        // A null attribute set is accepted, and the field still gets its default hint and toggle
        // label.
        FandangoEditTextPassword password = new FandangoEditTextPassword(activity, null);
        boolean[] shown = new boolean[1];
        // The listener receives the new shown state on each toggle.
        password.setListener(show -> shown[0] = show);
        assertEquals("PASSWORD", password.passwordEdit.getHint().toString());
        password.showToggle.performClick();
        assertTrue(shown[0]);
        // While shown, the input type is plain text with the visible-password variation and the
        // toggle reads Hide. A second click turns the label back to Show.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.passwordEdit.getInputType());
        assertEquals("Hide", password.showToggle.getText().toString());
        password.showToggle.performClick();
        assertEquals("Show", password.showToggle.getText().toString());
    }

    @Test
    public void ratingViewDrawsHalfStarsAndFollowsTheFinger() {
        // Five stars of 20 px with no margin fill the 100 px width exactly. Measure, layout and
        // draw are run so the view has its size before any touch arrives.
        RatingView rating = new RatingView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.currentProgress, "2.5").addAttribute(R.attr.dragEnabled, "true")
                .addAttribute(R.attr.starSize, "20px").addAttribute(R.attr.starMargin, "0px").build());
        rating.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        rating.layout(0, 0, 100, 20);
        rating.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(2.5, rating.getProgress(), 0);

        // Seeded with -1, so a listener that never fires fails the check.
        double[] changed = {-1};
        rating.setOnRatingChangedListener(p -> {
            changed[0] = p;
            return kotlin.Unit.INSTANCE;
        });
        // a touch at 85 of 100 px covers four stars and a quarter of the fifth (a half star), at 95 three quarters
        rating.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 85, 10, 0));
        // 85 px is 4.25 stars and gives 4.5, and 95 px is 4.75 and gives 5.0: a partial star
        // rounds up to the next half.
        assertEquals(4.5, changed[0], 0);
        rating.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 95, 10, 0));
        assertEquals(5.0, changed[0], 0);
    }

    @Test
    public void cardViewPutsChildrenInItsBodyAndCollapsesFromItsHeader() {
        FandangoCardView card = new FandangoCardView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.card_title, "Showtimes").addAttribute(R.attr.card_collapsible, "true").build());
        TextView child = new TextView(activity);
        // addView puts the child inside the card's body container rather than directly inside the
        // card.
        card.addView(child);
        assertEquals(card.getContainer(), child.getParent());
        assertEquals("Showtimes", card.titleTextView.getText().toString());

        // With card_collapsible true, each header click switches the body between GONE and
        // VISIBLE.
        card.headerLayout.performClick();
        assertEquals(View.GONE, card.getContainer().getVisibility());
        card.headerLayout.performClick();
        assertEquals(View.VISIBLE, card.getContainer().getVisibility());

        // An empty title hides both the title text and the collapse image.
        card.setTitle("");
        assertEquals(View.GONE, card.titleTextView.getVisibility());
        assertEquals(View.GONE, card.collapsibleImage.getVisibility());
    }

    @Test
    public void statusBadgeShowsTheMoviesReleaseStatusOrNothing() {
        // A pre-sale status gets its label and the status_pre_sale color as a ColorDrawable
        // background. An unknown status such as ARCHIVED hides the whole badge.
        StatusMovieLayout preSale = new StatusMovieLayout(activity, Movie.MovieStatusValues.getPreSale());
        assertEquals("Pre-sale", preSale.tviStatusMovie.getText().toString());
        assertEquals(activity.getColor(R.color.status_pre_sale),
                ((android.graphics.drawable.ColorDrawable) preSale.llaStatusMovie.getBackground()).getColor());
        assertEquals(View.GONE, new StatusMovieLayout(activity, "ARCHIVED").llaStatusMovie.getVisibility());
    }
}
