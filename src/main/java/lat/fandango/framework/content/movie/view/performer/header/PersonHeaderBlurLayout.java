/*
 * Builds a person header with the name, a blurred copy of the person's image as background and a
 * circle-cropped copy of the same image. The constructors chain into the three-argument one, which
 * inflates the blur header layout into this view and finds the two image views and the name view
 * that setInfo later fills. The two images are loaded by separate requests for one URL, each with
 * its own transformations and placeholder.
 */
package lat.fandango.framework.content.movie.view.performer.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import net.elrorix.android.R;
import unnamed.ActivityNavigator;
import unnamed.FallbackTransformation;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.Person;

public class PersonHeaderBlurLayout extends RelativeLayout {

    public Context mContext;
    public ImageView mPersonImageView;
    public ImageView mPersonCircleImageView;
    public TextView mPersonNameTextView;

    public PersonHeaderBlurLayout(Context context) {
        this(context, null, 0);
    }

    public void setInfo(Person person) {
        String name = person.getName();

        // The size is the header height dimension in pixels rounded to an int, and the single
        // resulting URL feeds both requests below.
        String imagePath = ActivityNavigator.buildImageUrl(person.getImagePath(), Math.round(mContext.getResources().getDimension(R.dimen.person_header_height)));

        mPersonNameTextView.setText(name);
        if (imagePath != null) {

            // Background request: the image goes through BlurTransformation and fades in over 600
            // ms, with no placeholder set, so the view stays as it was until loading ends.
            ImageRequest imageRequest = ImageLoader.with(mContext).load(imagePath);
            imageRequest.transform(new BlurTransformation(mContext));
            imageRequest.fade(600);
            imageRequest.into(mPersonImageView);

            // Circular request for the same URL: it is given CropCircleTransformation and
            // FallbackTransformation together and shows the circular placeholder until the image
            // arrives.
            ImageRequest imageCircleRequest = ImageLoader.with(mContext).load(imagePath);
            imageCircleRequest.transform(new CropCircleTransformation(), new FallbackTransformation(mContext));
            imageCircleRequest.fade(600);
            imageCircleRequest.placeholderRes(R.drawable.placeholder_circular);
            imageCircleRequest.into(mPersonCircleImageView);
        }
    }

    public PersonHeaderBlurLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonHeaderBlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_person_header_blur, this, true);
        mPersonImageView = (ImageView) findViewById(R.id.personImageView);
        mPersonCircleImageView = (ImageView) findViewById(R.id.personCircleImageView);
        mPersonNameTextView = (TextView) findViewById(R.id.personNameTextView);
    }

    public void setPersonName(String name) {
        mPersonNameTextView.setText(name);
    }
}
