/*
 * Shows a movie's audience or critic reviews page by page, then one review in full. The list
 * fragments read the movie as JSON from their arguments, build a card view and load pages from the
 * content API. The offset of each request is the number of reviews already held, and each success
 * appends its page and hands the whole list to the card. A tapped review goes to the host
 * activity, which must implement AudienceReviewsView or CriticReviewsView. The detail fragments
 * read their fields from arguments that their newInstance factories fill under the shared ARG_
 * keys.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import lat.fandango.framework.app.common.view.component.RatingView
import lat.fandango.framework.content.movie.view.reviews.audience.AudienceReviewsCardView
import lat.fandango.framework.content.movie.view.reviews.critics.CriticReviewsCardView
import net.elrorix.android.R

/** The screen that lists a movie's user reviews opens one of them. */
interface AudienceReviewsView {
    fun openReviewDetails(movieName: String, audienceReview: AudienceReview)
}

/** The screen that lists a movie's critic reviews opens one of them. */
interface CriticReviewsView {
    fun openReviewDetails(movieName: String, criticName: String, publicationName: String, body: String, icon: String, criticReviewDetailsUrl: String)
}

private const val ARG_MOVIE = "movie"
private const val PAGE_SIZE = 10

/** All the user reviews of a movie, a page at a time ("show more" loads the next one). */
class AudienceReviewsFragment : Fragment() {

    private lateinit var card: AudienceReviewsCardView
    private val reviews = mutableListOf<AudienceReview>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The argument is the JSON that newInstance writes from movie.serializableCopy().
        val movie = Gson().fromJson(requireArguments().getString(ARG_MOVIE), Movie::class.java)
        card = AudienceReviewsCardView(requireContext())
        card.showTitle = true
        // The `as` cast throws ClassCastException if the host does not implement
        // AudienceReviewsView; a null movie name is passed as an empty string.
        card.itemListener = { (activity as AudienceReviewsView).openReviewDetails(movie.name.orEmpty(), it) }
        // Each show-more tap fetches the next page, because load takes its offset from
        // reviews.size.
        card.setShowMoreListener { load(movie) }
        load(movie)
        return card
    }

    private fun load(movie: Movie) {
        card.updateShowMore(true)
        // The offset is the count held so far, so after two full pages of 10 the third request
        // asks for offset=20&limit=10.
        ContentRepository(requireContext()).get("content/movies/${movie.id}/audience-reviews?offset=${reviews.size}&limit=$PAGE_SIZE",
            AudienceReviewsPage::class.java, object : HttpRequest.Callback<AudienceReviewsPage> {
                override fun onSuccess(result: AudienceReviewsPage) {
                    // A response that arrives after the fragment has been detached is dropped.
                    if (!isAdded) return
                    // Appending keeps earlier pages, and a page with no reviews leaves the list as
                    // it was.
                    reviews += result.reviews
                    // The card gets a copy of the page whose reviews are the whole accumulated
                    // list, so it shows every page loaded so far, not just the latest.
                    card.set(result.score, result.copy(reviews = reviews.toList()))
                    // Show more stays offered while fewer than total are held: 20 of 23 keeps it,
                    // 23 of 23 hides it.
                    card.setShowMoreVisibility(reviews.size < result.total)
                }

                override fun onError(error: RequestError) {
                    // On failure the card gets the reviews held so far, with the total set to
                    // their count and no score.
                    if (isAdded) card.set(null, AudienceReviewsPage(reviews.toList(), reviews.size))
                }
            })
    }

    companion object {
        @JvmStatic
        fun newInstance(movie: Movie) = AudienceReviewsFragment().apply {
            // The movie travels as a JSON string of its serializable copy, which onCreateView
            // parses back into a Movie.
            arguments = Bundle().apply { putString(ARG_MOVIE, Gson().toJson(movie.serializableCopy())) }
        }
    }
}

/** All the critic reviews of a movie under the critics' summary, a page at a time. */
class CriticReviewsFragment : Fragment() {

    private lateinit var card: CriticReviewsCardView
    private val reviews = mutableListOf<CriticReview>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val movie = Gson().fromJson(requireArguments().getString(ARG_MOVIE), Movie::class.java)
        card = CriticReviewsCardView(requireContext())
        card.showTitle = true
        // Null review fields are passed to the host's openReviewDetails as empty strings.
        card.itemListener = {
            (activity as CriticReviewsView).openReviewDetails(movie.name.orEmpty(), it.criticName.orEmpty(), it.publicationName.orEmpty(),
                it.body.orEmpty(), it.icon.orEmpty(), it.url.orEmpty())
        }
        card.setShowMoreListener { load(movie) }
        load(movie)
        return card
    }

    private fun load(movie: Movie) {
        card.setShowMoreLoading(true)
        ContentRepository(requireContext()).get("content/movies/${movie.id}/critic-reviews?offset=${reviews.size}&limit=$PAGE_SIZE",
            CriticReviewsPage::class.java, object : HttpRequest.Callback<CriticReviewsPage> {
                override fun onSuccess(result: CriticReviewsPage) {
                    if (!isAdded) return
                    reviews += result.reviews
                    // As in the audience list, the whole accumulated list is passed each time.
                    card.set(result.summary, reviews.toList())
                    // Here the total is the summary's ratingCount, and with no summary or count it
                    // is 0, which hides show more; 10 held of a ratingCount of 14 keeps it.
                    card.setShowMoreVisibility(reviews.size < (result.summary?.ratingCount ?: 0))
                }

                override fun onError(error: RequestError) {
                    if (isAdded) card.set(null, reviews.toList())
                }
            })
    }

    companion object {
        @JvmStatic
        fun newInstance(movie: Movie) = CriticReviewsFragment().apply {
            arguments = Bundle().apply { putString(ARG_MOVIE, Gson().toJson(movie.serializableCopy())) }
        }
    }
}

/** One review in full: picture, author, stars or source, text and, for a critic, the link to the whole review. */
open class ReviewDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val view = inflater.inflate(R.layout.fragment_review_details, container, false)
        view.findViewById<ImageView>(R.id.reviewImageView).load(args.getString(ARG_IMAGE))
        view.findViewById<TextView>(R.id.reviewAuthorTextView).text = args.getString(ARG_AUTHOR)
        view.findViewById<TextView>(R.id.reviewBodyTextView).text = args.getString(ARG_BODY)
        val ratingView = view.findViewById<RatingView>(R.id.reviewRatingView)
        // The stars show only when the arguments hold a rating, which
        // AudienceReviewDetailsFragment always puts and CriticReviewDetailsFragment never does.
        if (args.containsKey(ARG_RATING)) ratingView.setProgress(args.getDouble(ARG_RATING)) else hide(ratingView)
        // A missing flag reads as false, so critic details never show the interested line.
        setVisible(view.findViewById(R.id.reviewInterestedTextView), args.getBoolean(ARG_INTERESTED))
        val url = args.getString(ARG_URL)
        val link = view.findViewById<TextView>(R.id.reviewLinkTextView)
        // The link opens the URL in whichever activity handles ACTION_VIEW, and with no URL (as
        // for audience reviews) it is hidden.
        if (url.isNullOrEmpty()) hide(link) else link.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        return view
    }

    companion object {
        const val ARG_IMAGE = "image"
        const val ARG_AUTHOR = "author"
        const val ARG_BODY = "body"
        const val ARG_RATING = "rating"
        const val ARG_INTERESTED = "interested"
        const val ARG_URL = "url"
    }
}

class AudienceReviewDetailsFragment : ReviewDetailsFragment() {
    companion object {
        /** isInterested: whether the user wants to see the movie, null when unknown; the icon is the review's source icon. */
        @JvmStatic
        fun newInstance(userName: String, rating: Double, comment: String, userImage: String, isInterested: Boolean?, icon: String) =
            AudienceReviewDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AUTHOR, userName)
                    putDouble(ARG_RATING, rating)
                    putString(ARG_BODY, comment)
                    // An empty user picture falls back to the review's source icon.
                    putString(ARG_IMAGE, userImage.ifEmpty { icon })
                    // Unknown (null) and false both store false, so the interested line is hidden
                    // in either case.
                    putBoolean(ARG_INTERESTED, isInterested == true)
                }
            }
    }
}

class CriticReviewDetailsFragment : ReviewDetailsFragment() {
    companion object {
        @JvmStatic
        fun newInstance(criticName: String, publicationName: String, body: String, icon: String, webUrl: String) =
            CriticReviewDetailsFragment().apply {
                arguments = Bundle().apply {
                    // Empty names are dropped before joining: "A" and "B" give "A - B", and an
                    // empty publication gives just "A".
                    putString(ARG_AUTHOR, listOf(criticName, publicationName).filter { it.isNotEmpty() }.joinToString(" - "))
                    putString(ARG_BODY, body)
                    putString(ARG_IMAGE, icon)
                    putString(ARG_URL, webUrl)
                }
            }
    }
}
