/*
 * Opens an actor's photo gallery through the starter, waits for its grid to get an adapter, taps
 * one photo, and checks that the full-screen gallery intent carries the actor id and the tapped
 * index. tapPhoto is public and static, so other test classes can call it.
 */
package com.elrorix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import net.elrorix.android.Screens;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.Starter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryPageTest {

    /** Taps a photo of the grid of a gallery page once its photos are in; returns what it started. */
    public static Intent tapPhoto(Activity gallery, int photos, int index) throws Exception {
        GridView grid = find(gallery.getWindow().getDecorView());
        // waitForTexts is used only for its polling here: the predicate ignores the texts and
        // waits up to 20 s until the grid has an adapter.
        Screens.waitForTexts(gallery, t -> grid.getAdapter() != null, 20000);
        assertEquals(photos, grid.getAdapter().getCount());
        // No item view is passed, and both position and id are the index, e.g. 1 for the second
        // photo.
        grid.performItemClick(null, index, index);
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static GridView find(View view) {
        // Depth-first search in child order. The loop stops descending once the view is itself a
        // grid, and a leaf that is not a grid skips the loop and yields null.
        for (int i = 0; !(view instanceof GridView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return (GridView) found;
            }
        }
        return view instanceof GridView ? (GridView) view : null;
    }

    @Test
    public void actorGalleryShowsThePhotosAndOpensTheTappedOne() throws Exception {
        Screens.ready();
        Activity gallery = Screens.start(Screens.launched(c -> Starter.launchActorGallery(880001L, c)));
        // The actor has two photos, and the second (index 1) is tapped.
        Intent full = tapPhoto(gallery, 2, 1);
        assertEquals(ScrollGalleryPage.class.getName(), full.getComponent().getClassName());
        assertEquals(880001L, full.getLongExtra("ACTOR_ID", 0));
        assertEquals(1, full.getIntExtra("PHOTO_INDEX", -1));
    }
}
