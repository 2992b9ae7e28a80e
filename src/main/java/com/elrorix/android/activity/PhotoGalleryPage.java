/*
 * Builds a grid with a centred spinner over it, sets the title from the extras, then fetches
 * photos in one of two ways: a user's photos go through PhotoDao's own call, while a movie's or
 * actor's list is fetched on a worker thread. Both paths report to photosHandler, which runs on
 * the main thread, hides the spinner, shows an error or fills mPhotos, and then attaches a new
 * PhotoAdapter. mPhotos is the state the handler, the adapter and showPhoto share. A tap passes
 * the grid position to ScrollGalleryPage, either with the movie or actor id or with a copy of the
 * list.
 */
package com.elrorix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.ScrollGalleryPage;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Photo;

/**
 * The photo grid of a movie (extra EXTRA_MOVIE_ID, with "title"), an actor (ACTOR_ID, with
 * ACTOR_NAME) or a user (KEY_USERNAME). A tapped photo opens the full-screen gallery at that photo.
 */
public class PhotoGalleryPage extends DecoratedActionBarFragmentActivity {

    /**
     * The same key is written back into the gallery intent in showPhoto; onCreate and showPhoto
     * test it before ACTOR_ID, so a movie id wins when both are present.
     */
    private static final String EXTRA_MOVIE_ID = "net.elrorix.android.EXTRA_MOVIE_ID";

    /**
     * The adapter reads this list directly, so it must only change before notifying the grid,
     * which here means before setAdapter is called.
     */
    private final List<Photo> mPhotos = new ArrayList<Photo>();
    private GridView mGrid;
    private ProgressBar mProgress;
    private String mTitle;
    /**
     * Serves as both the minimum column width and the fixed row height of every cell.
     */
    private int mPhotoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        mGrid = new GridView(this);
        mPhotoSize = getResources().getDimensionPixelOffset(R.dimen.gallery_photo_size);
        mGrid.setColumnWidth(mPhotoSize);
        // With AUTO_FIT and STRETCH_COLUMN_WIDTH, as many columns as fit are laid out and then
        // widened to fill the row; for example a 1080 px grid with a 300 px size gives 3 columns
        // of 360 px, ignoring spacing.
        mGrid.setNumColumns(GridView.AUTO_FIT);
        mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        content.addView(mGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(this);
        // Nothing but photosHandler hides the spinner, so it stays up until a result or an error
        // arrives.
        content.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        createActionBar();

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_MOVIE_ID)) {
            mTitle = intent.getStringExtra("title");
        } else if (intent.hasExtra("ACTOR_ID")) {
            mTitle = intent.getStringExtra("ACTOR_NAME");
        } else {
            mTitle = intent.getStringExtra("KEY_USERNAME");
        }
        // With no title the bar keeps its title hidden, because createActionBar turns the title
        // off.
        if (mTitle != null) {
            setActionBarTitle(mTitle);
        }
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPhoto(position);
            }
        });
        loadPhotos();
    }

    private void loadPhotos() {
        final Intent intent = getIntent();
        if (intent.hasExtra("KEY_USERNAME")) {
            // PhotoDao handles this fetch itself and calls back through photosHandler, so no
            // worker thread is started here.
            PhotoDao.getUserPhotos(intent.getStringExtra("KEY_USERNAME"), mPhotos, photosHandler, photosHandler);
            return;
        }
        ThreadHelper.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing id is read as 0 and is still passed to PhotoDao.
                    List<Photo> photos = intent.hasExtra(EXTRA_MOVIE_ID)
                            ? PhotoDao.getMoviePhotos(intent.getLongExtra(EXTRA_MOVIE_ID, 0))
                            : PhotoDao.getActorPhotos(intent.getLongExtra("ACTOR_ID", 0));
                    // sendMessage sets the handler as the target, so a Message obtained with a
                    // null target still reaches photosHandler.
                    photosHandler.sendMessage(Message.obtain(null, 0, photos));
                } catch (DaoException de) {
                    Logger.e("FlxMain", "PhotoGalleryPage.loadPhotos", de);
                    photosHandler.sendMessage(Message.obtain(null, 0, de));
                }
            }
        }, "PhotoGalleryPage");
    }

    /**
     * Gets the fetched list (movie, actor), an empty message (user photos were added to mPhotos)
     * or the DaoException of a failed fetch.
     */
    private final Handler photosHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the page has started closing touches no views and opens
            // no dialog.
            if (isFinishing()) {
                return;
            }
            // The spinner is hidden on both success and failure.
            mProgress.setVisibility(View.GONE);
            if (msg.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) msg.obj, PhotoGalleryPage.this);
                return;
            }
            // The user path sends no List, so mPhotos keeps what PhotoDao added and is not
            // cleared.
            if (msg.obj instanceof List) {
                mPhotos.clear();
                mPhotos.addAll((List<Photo>) msg.obj);
            }
            // A fresh adapter is attached on every message, which makes the grid re-read mPhotos.
            mGrid.setAdapter(new PhotoAdapter());
        }
    };

    /**
     * Movie and actor galleries open by their id; a user's photos are handed over as a generic
     * gallery.
     */
    private void showPhoto(int index) {
        Intent intent = new Intent(this, ScrollGalleryPage.class);
        Intent source = getIntent();
        if (source.hasExtra(EXTRA_MOVIE_ID)) {
            intent.putExtra(EXTRA_MOVIE_ID, source.getLongExtra(EXTRA_MOVIE_ID, 0));
            intent.putExtra("title", mTitle);
        } else if (source.hasExtra("ACTOR_ID")) {
            intent.putExtra("ACTOR_ID", source.getLongExtra("ACTOR_ID", 0));
            intent.putExtra("ACTOR_NAME", mTitle);
        } else {
            // The list is copied, so later changes to mPhotos do not reach the gallery's copy.
            ObjectHolder.instance().put("KEY_PHOTOS", new ArrayList<Photo>(mPhotos));
            intent.putExtra("KEY_GENERIC_GALLERY", true);
            intent.putExtra("KEY_TITLE", mTitle);
        }
        // Because the adapter maps positions straight onto mPhotos, the grid position is also the
        // photo's index in the list.
        intent.putExtra("PHOTO_INDEX", index);
        startActivity(intent);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since photos carry no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and its scale type and size are set again on each call.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PhotoGalleryPage.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Row height is fixed at mPhotoSize, while the width comes from the stretched column.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPhotoSize));
            // The loading drawable is shown until the thumbnail arrives.
            components().imageWrapper().loadInto(mPhotos.get(position).thumbnailUrl, imageView, R.drawable.photo_loading);
            return imageView;
        }
    }

}
