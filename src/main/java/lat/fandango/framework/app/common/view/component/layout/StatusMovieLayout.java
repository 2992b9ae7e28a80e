/*
 * A coloured strip with a label showing a movie's status, built by inflating status_movie_layout
 * into this LinearLayout and styling it from the given status string.
 */
package lat.fandango.framework.app.common.view.component.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import unnamed.ActivityStyler;
import unnamed.Movie;

public class StatusMovieLayout extends LinearLayout {
    public Context context;
    public TextView tviStatusMovie;
    public LinearLayout llaStatusMovie;
    public LayoutInflater layoutInflater;
    public String status;

    public StatusMovieLayout(Context context, String status) {
        super(context);
        this.context = context;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated views to this layout, so the findViewById calls below can locate
        // them.
        layoutInflater.inflate(R.layout.status_movie_layout, this, true);

        tviStatusMovie = (TextView) findViewById(R.id.tviStatusMovie);
        llaStatusMovie = (LinearLayout) findViewById(R.id.llaStatusMovie);
        this.status = status;

        // status must be non-null, since updateStatusView calls equals on it.
        updateStatusView();
    }

    public void updateStatusView() {
        // Reset to visible first, so a strip hidden for an unknown status reappears when status is
        // changed and this method is called again.
        llaStatusMovie.setVisibility(View.VISIBLE);
        if (status.equals(Movie.MovieStatusValues.getNewRelease())) {
            llaStatusMovie.setBackgroundColor(ActivityStyler.resolveColor(context, R.color.status_new_release));
            tviStatusMovie.setText(context.getString(R.string.txt_new_release));
        } else if(status.equals(Movie.MovieStatusValues.getPreSale())) {
            llaStatusMovie.setBackgroundColor(ActivityStyler.resolveColor(context, R.color.status_pre_sale));
            tviStatusMovie.setText(context.getString(R.string.txt_pre_sale));
        }else if(status.equals(Movie.MovieStatusValues.getPreRelease())){
            llaStatusMovie.setBackgroundColor(ActivityStyler.resolveColor(context, R.color.status_pre_release));
            tviStatusMovie.setText(context.getString(R.string.txt_pre_release));
        }else{
            // Any other status hides the strip entirely and leaves the previous colour and text in
            // place.
            llaStatusMovie.setVisibility(View.GONE);
        }
    }
}
