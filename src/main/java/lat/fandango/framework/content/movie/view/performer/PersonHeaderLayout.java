/*
 * Inflates a fixed person header layout into itself and fills it from a Person with the name, an
 * optional formatted birthday and a remote image. Every constructor chains to the three-argument
 * one, which inflates the layout and looks up the three child views, so setInfo and setPersonName
 * work only after construction has found those views.
 */
package lat.fandango.framework.content.movie.view.performer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import unnamed.ActivityNavigator;
import unnamed.ActivityStyler;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.Person;

public class PersonHeaderLayout extends RelativeLayout {

    public Context mContext;
    public ImageView mPersonImageView;
    public TextView mPersonNameTextView;
    public TextView mPersonBirthdayTextView;

    public PersonHeaderLayout(Context context) {
        this(context, null, 0);
    }

    public void setInfo(Person person) {
        String name = person.getName();

        // A null birthday hides the row with GONE, so a header reused for another person does not
        // keep the previous date and takes no space for it.
        if (person.getBirthday() != null) {
            String birthday = ActivityNavigator.formatDate(person.getBirthday());
            mPersonBirthdayTextView.setText(birthday);
            mPersonBirthdayTextView.setVisibility(View.VISIBLE);
        } else {
            mPersonBirthdayTextView.setVisibility(View.GONE);
        }

        // The header height dimension is read in pixels and rounded, so 180.4 becomes 180, then
        // passed with the image path to build the image URL.
        String imagePath = ActivityNavigator.buildImageUrl(person.getImagePath(), Math.round(mContext.getResources().getDimension(R.dimen.person_header_height)));

        mPersonNameTextView.setText(name);
        // A null URL starts no request, so the image view keeps whatever it showed before.
        if (imagePath != null) {
            ImageRequest imgR = ImageLoader.with(mContext).load(imagePath);
            imgR.fade(600);
            imgR.centerCrop();
            imgR.placeholder(ActivityStyler.getDrawable(mContext, R.drawable.placeholder_landscape));
            imgR.into(mPersonImageView);
        }
    }

    public PersonHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_person_header, this, true);
        mPersonImageView = (ImageView) findViewById(R.id.personImageView);
        mPersonNameTextView = (TextView) findViewById(R.id.personNameTextView);
        mPersonBirthdayTextView = (TextView) findViewById(R.id.personBirthdayTextView);
    }

    public void setPersonName(String name) {
        mPersonNameTextView.setText(name);
    }
}
