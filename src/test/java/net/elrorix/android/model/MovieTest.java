/*
 * Checks how Movie.parseFromJSON fills a movie from details JSON and how a second parse merges
 * into it. Fields missing from the later JSON keep their values, and fields present in it replace
 * the old ones. It also checks that a missing poster size falls back to a smaller one. Review
 * totals, review pages and friend reactions must land in separate counts and lists.
 */
package net.elrorix.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    /**
     * Builds movie 7 and parses the given JSON, whose unquoted keys and single quotes org.json
     * accepts.
     */
    private static Movie parsed(String json) throws Exception {
        Movie movie = new Movie(7);
        movie.parseFromJSON(new JSONObject(json));
        return movie;
    }

    @Test
    public void detailsJsonFillsTheMovieAndALaterParseKeepsWhatItLacks() throws Exception {
        Movie movie = parsed("{title: 'Quarry Road', mpaa: 'R', runningTime: '2 hr. 6 min.', genres: ['Thriller', 'Crime'],"
                + " theaterReleaseDate: {year: 2026, month: 12, day: 13}, rottenTomatoes: 73, popcornScore: 55,"
                + " trailer: {high: '/t.mp4', thumbnail: '/t.jpg'}, links: {netflix: 'http://n.example/titles/movies/4411'},"
                + " labels: ['Top Box Office'], directors: [{name: 'Ren Okafor-Blythe'}],"
                + " cast: [{id: 1, name: 'A'}, {id: 2, name: 'B', chars: 'Driver'}, {id: 3, name: 'C'}, {id: 4, name: 'D'}]}");
        // Genres are joined with a comma and a space.
        assertEquals("Thriller, Crime", movie.getProperty("genre"));
        // The JSON month 12 counts from one and the GregorianCalendar month 11 counts from zero,
        // so both mean the same month.
        assertEquals(new GregorianCalendar(2026, 11, 13).getTime(), movie.getTheaterReleaseDate());
        // A tomatometer of 73 with a popcorn score of 55 gives fresh and spilled together.
        assertTrue(movie.isFresh() && movie.isSpilled());
        assertTrue(movie.hasTrailer());
        // Only the high trailer is given, so there is no HD trailer.
        assertNull(movie.getTrailerHd());
        // The id is the last path segment of the link, 4411.
        assertEquals("4411", movie.getNetflixId());
        // A label becomes a property keyed by its own text.
        assertEquals("Top Box Office", movie.getProperty("Top Box Office"));
        // The short cast list stops at three of the four actors.
        assertEquals("A, B, C", movie.getCastShort());
        assertEquals("Driver", movie.mActors.get(1).chars);
        // Directors come back by name under the directors property.
        assertEquals("Ren Okafor-Blythe", movie.getProperty("directors"));

        // This parse carries only a synopsis and a new score. The synopsis is added, and the score
        // of 40 makes the movie no longer fresh. The rating and trailer from the first parse stay.
        movie.parseFromJSON(new JSONObject("{synopsis: 'A night drive.', rottenTomatoes: 40}"));
        assertEquals("A night drive.", movie.getSynopsis());
        assertFalse(movie.isFresh());
        assertEquals("R", movie.getMpaa());
        assertTrue(movie.hasTrailer());
    }

    @Test
    public void posterSizeTakesTheNextSmallerPosterWhenOneIsMissing() throws Exception {
        Movie all = parsed("{poster: {thumbnail: 't', profile: 'p', detailed: 'd', original: 'o', hero: 'h'}}");
        // With all five poster fields present, each size maps to its own field.
        assertEquals("t", all.getPoster(Movie.PosterSize.p61x91));
        assertEquals("p", all.getPoster(Movie.PosterSize.p120x180));
        assertEquals("d", all.getPoster(Movie.PosterSize.p180x270));
        assertEquals("o", all.getPoster(Movie.PosterSize.p800x1200));
        assertEquals("h", all.getPoster(Movie.PosterSize.Hero));

        Movie some = parsed("{poster: {thumbnail: 't', detailed: 'd'}}");
        // Without profile, p120x180 falls back to the thumbnail; without original or hero, Hero
        // falls back to detailed.
        assertEquals("t", some.getPoster(Movie.PosterSize.p120x180));
        assertEquals("d", some.getPoster(Movie.PosterSize.Hero));
        // A movie with no poster data returns null.
        assertNull(new Movie(8).getPoster(Movie.PosterSize.p320x480));
    }

    @Test
    public void reviewCountsComeFromTheTotalsAndPagesAddToTheLists() throws Exception {
        Movie movie = parsed("{reviews: {criticsTotal: 5, critics: [{name: 'Hal'}, {name: 'Noor'}], recentTotal: 1,"
                + " recent: [{review: 'Good', score: '4.5', user: {firstName: 'Juno', lastName: 'Wren'}}],"
                + " friends: [{score: '+'}, {score: '-'}, {score: '3'}, {score: '+'}]}}");
        // The count comes from criticsTotal (5), not from the two critics on the page.
        assertEquals(5, movie.getNumCriticReviews());
        assertEquals(2, movie.getCriticReviewsListSize());
        // A user review's name joins the first and last names, and its score string becomes 4.5
        // stars.
        assertEquals("Juno Wren", movie.getUserReviewsList().get(0).name);
        assertEquals(4.5, movie.getUserReviewsList().get(0).stars, 0);
        // The two "+" scores count as want to see and the numeric score counts as one rated
        // review. The "-" score is in neither count.
        assertEquals(2, movie.getFriendWantToSeeListSize());
        assertEquals(1, movie.getFriendRatedReviewsListSize());
        assertEquals(1, movie.getIntProperty("FRIENDS_RATED_COUNT"));

        // parseReviews appends a page: the critics list grows from 2 to 3 while the total stays at
        // 5.
        movie.parseReviews(new JSONObject("{critics: [{name: 'Ines'}]}"));
        assertEquals(3, movie.getCriticReviewsListSize());
        assertEquals(5, movie.getNumCriticReviews());

        // A full parse with a reviews object replaces the lists instead. The critics shrink to
        // one, and the friend lists absent from this object are emptied.
        movie.parseFromJSON(new JSONObject("{reviews: {criticsTotal: 1, critics: [{name: 'Ines'}]}}"));
        assertEquals(1, movie.getCriticReviewsListSize());
        assertEquals(0, movie.getFriendWantToSeeListSize());
    }
}
