/*
 * Sorts one list of movies by title and then by tomatometer score and checks the resulting id
 * order. The movies include a lowercase title, a missing title, a score of zero and a missing
 * score.
 */
package com.elrorix.android.data.sort;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrorix.android.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortersTest {

    /**
     * A null argument leaves that property unset, so the sorters also meet movies without a title
     * or score.
     */
    private static Movie movie(long id, String title, Integer tomatometer) {
        Movie m = new Movie(id);
        if (title != null) {
            m.setProperty("title", title);
        }
        if (tomatometer != null) {
            m.setIntProperty("rottenTomatoes", tomatometer);
        }
        return m;
    }

    private static String ids(List<Movie> movies) {
        List<Long> ids = new ArrayList<>();
        for (Movie m : movies) {
            ids.add(m.getId());
        }
        return ids.toString();
    }

    @Test
    public void titleSortIgnoresCaseAndTomatometerSortPutsUnscoredLast() {
        List<Movie> movies = new ArrayList<>(Arrays.asList(movie(1, "quarry road", 0), movie(2, null, null),
                movie(3, "Paper Comets", 84), movie(4, "Iron Orchard", 84), movie(5, "Static Bloom", 42)));

        new TitleSorter().sort(movies);
        // Case is ignored, so quarry road sorts between Paper Comets and Static Bloom, and
        // untitled movie 2 comes first.
        assertEquals("[2, 4, 3, 1, 5]", ids(movies));

        new TomatometerSorter().sort(movies);
        // Scores run down 84, 84, 42, 0, and the unscored movie 2 comes last, after the one scored
        // 0. Of the two scored 84, movie 3 comes before movie 4.
        assertEquals("[3, 4, 5, 1, 2]", ids(movies));
    }
}
