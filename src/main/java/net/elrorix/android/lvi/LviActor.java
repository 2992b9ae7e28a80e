/*
 * Binds an actor to a list row: getView reuses or inflates the row layout, caches its child views
 * in a holder kept as the view's tag, then fills the photo and name from the actor. The row's root
 * view is tagged with the actor so an attached click listener can tell which actor was tapped.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.view.ImageWrappedView;
import com.elrorix.android.view.PhotoAdapterView;

import net.elrorix.android.R;
import net.elrorix.android.model.Actor;

public class LviActor extends Lvi {

	public Actor mActor;
	/** Gets the row's view tagged with the actor; null leaves clicks to the list. */
	public View.OnClickListener mActorClick;

	public LviActor(Actor actor) {
		mActor = actor;
	}

	@Override
	public LviAdapter.LviType getItemViewType() {
		return LviAdapter.LviType.ACTOR;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
		// A recycled view is reused only if its tag is a PhotoHolder; any other or missing tag
		// inflates a fresh row and sets its background.
		if (convertView == null || !(convertView.getTag() instanceof PhotoAdapterView.PhotoHolder)) {
			convertView = LayoutInflater.from(activity).inflate(2130903140, parent, false);
			convertView.setBackgroundResource(2130838157);
		}

		MovieDetailsBaseFragment.PersonHolder viewHolder = (MovieDetailsBaseFragment.PersonHolder) convertView.getTag();
		// A freshly inflated row has no tag, so the child lookups run once per new view and are
		// cached for later binds.
		if (viewHolder == null) {
			viewHolder = new MovieDetailsBaseFragment.PersonHolder();
			viewHolder.root = convertView.findViewById(R.id.lvi_photo_loading);
			viewHolder.photoImage = (ImageWrappedView) convertView.findViewById(R.id.actor_image);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.title);
			viewHolder.characterText = (TextView) convertView.findViewById(R.id.subtitle);

			convertView.setTag(viewHolder);
		}

		// With a null actor the row is returned as it was, so a recycled view keeps the previous
		// actor's content.
		if (mActor != null) {
			viewHolder.root.setTag(mActor);
			// A null listener leaves any listener already set on a recycled root in place.
			if (mActorClick != null) {
				viewHolder.root.setOnClickListener(mActorClick);
			}
			viewHolder.photoImage.setImageUrl(mActor.thumbnailUrl, 2130838028);
			viewHolder.nameText.setText(mActor.name);

			// The character line is not shown in this row
			viewHolder.characterText.setVisibility(View.GONE);
		}

		return convertView;
	}
}
