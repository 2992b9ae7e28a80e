/*
 * Shows a paged list of news articles with an ad at the top, loading five articles per page from
 * NewsDao and appending each page as list rows. onFetchData adds each page to one shared
 * ArrayAdapter and records one LviFromAdapter per new adapter position. onCreatePresentation then
 * moves only the entries not yet shown into mDataHolder, using mLastSize as the boundary.
 * loadNextPage advances mPage before the base class continues, and reset rewinds page, boundary,
 * prepared list and adapter together. onResume forces a full reload when the day or login state
 * differs from what was last recorded.
 */
package com.elrorix.android.activity.phone;


import net.elrorix.android.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.EndlessLviFragment;
import com.elrorix.android.analytics.TrackerBuilder;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.data.NewsDao;
import com.elrorix.android.model.NewsItem;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.view.ImageWrappedView;

import java.util.ArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.lvi.LviAd;
import net.elrorix.android.lvi.LviFromAdapter;

/**
 * Box Office - News (Articles)
 *
 */
public class NewsListFragment extends EndlessLviFragment {

    /**
     * Day and session state recorded at creation or at the last forced reload; onResume compares
     * the current values against these to decide whether to reload.
     */
    private int lastDay = -1;
    private boolean hadSession = false;
    /**
     * The first resume refreshes the ad directly; later resumes re-apply the visibility hint
     * instead, which tracks the page view and refreshes the ad when visible.
     */
    private boolean hasResumedOnce = false;

    /**
     * Wrapper i points at adapter position i, in load order; entries 0 to mLastSize-1 have already
     * been added to mDataHolder.
     */
    private ArrayList<LviFromAdapter> mPreparedLviList;
    private ArrayAdapter mAdapter;
    /**
     * mPage is the 1-based page passed to NewsDao; mLastSize counts prepared entries already
     * presented.
     */
    private int mPage, mLastSize;

    /**
     * Shared by every card; it relies on getView tagging the card layout with its NewsItem.
     */
    private final View.OnClickListener mArticleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsItem ni = (NewsItem) v.getTag();
            long id = ni.getId();
            String url = ni.getLinkUrl();
            onLinkCLick(url);
            // The article id serves both as the screen label and as the editorial id.
            components().gaTracker().trackCustomScreenView(
                    "/boxoffice/news/article",
                    String.valueOf(id),
                    new TrackerBuilder()
                            .editorialId(id)
                            .build());
        }
    };

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastDay = ElrorixApplication.getDay();
        hadSession = AccountManager.instance().hasUserSession();

        mPage = 1;
        mPreparedLviList = new ArrayList<>();
        // The adapter starts empty over its own list and grows only through onFetchData.
        mAdapter = new NewsItemAdapter(getActivity(), getLayoutInflater(null),
                R.layout.lvi_news, new ArrayList<NewsItem>(), mArticleClickListener);
    }


    @Override
    public void onResume() {
        super.onResume();

        // setUserVisibleHint is re-run with the current value only to repeat its tracking and
        // ad-refresh side effects.
        if (hasResumedOnce) {
            setUserVisibleHint(getUserVisibleHint());
        } else if (getUserVisibleHint() && lviAd != null) {
            lviAd.refresh();
        }
        hasResumedOnce = true;

        // Forced refresh for date/session change
        if ((ElrorixApplication.getDay() == lastDay)
                && (AccountManager.instance().hasUserSession() == hadSession)) {
            checkState();
        } else {
            // The snapshot is updated before reset so the next resume sees no change and does not
            // reload again.
            lastDay = ElrorixApplication.getDay();
            hadSession = AccountManager.instance().hasUserSession();
            setForceFetch();
            reset();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            trackPage();

            if (lviAd != null) {
                lviAd.refresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView.setContentDescription("Box Office: News");
        return view;
    }

    @Override
    protected void onFetchData() {
        super.onFetchData();
        try {
            ArrayList<NewsItem> tempList = new ArrayList<>();
            // Requests page mPage with five items into tempList. If a DaoException or
            // IllegalArgumentException is thrown, nothing is added and the last page is not
            // marked.
            NewsDao.getNewsArticles(tempList, mPage, 5);

            // An empty page marks the end, so no further pages are requested.
            if (tempList.size() > 0) {
                mAdapter.addAll(tempList);
                mAdapter.notifyDataSetChanged();

                for (int i = 0; i < tempList.size(); i++) {
                    // Positions continue from mLastSize, which equals the adapter count before
                    // addAll once the previous page has been presented. For example, after page 1
                    // (positions 0-4) mLastSize is 5, so page 2 wraps positions 5-9.
                    mPreparedLviList.add(new LviFromAdapter(mAdapter, mLastSize + i));
                }
            } else {
                setIsLastPage(true);
            }
        } catch (DaoException de) {
            Logger.e("FlxMain", "ReviewListFragment.onFetchData DaoException", de);
        } catch (IllegalArgumentException ise) {
            Logger.e("FlxMain", "ReviewListFragment.onFetchData argument exception", ise);
        }
    }

    @Override
    protected void onCreatePresentation() {
        // Without a prepared list the base presentation is used unchanged.
        if (mPreparedLviList == null){
            super.onCreatePresentation();
        } else {
            // The ad is inserted only on the first presentation after creation or reset, with any
            // earlier ad destroyed first. delayRefresh holds its refresh while the fragment is
            // resumed but hidden, until setUserVisibleHint(true) refreshes it.
            if (mLastSize == 0) {
                destroyExistingLviAd();
                lviAd = new LviAd();
                lviAd.placement = "Homepage";
                lviAd.delayRefresh = (isResumed() && !getUserVisibleHint());
                mDataHolder.add(lviAd);
            }
            // Only the new tail is appended; with mLastSize 5 and ten prepared entries, indices
            // 5-9 are added.
            for (int i = mLastSize; i < mPreparedLviList.size(); i++) {
                mDataHolder.add(mPreparedLviList.get(i));
            }
            mLastSize = mPreparedLviList.size();

            super.onCreatePresentation();
        }
    }

    @Override
    protected void loadNextPage() {
        // The page is advanced before the base call, so the fetch that follows reads the new page.
        mPage++;
        super.loadNextPage();
    }


    @Override
    protected void reset() {
        // Page, presented count, wrappers and adapter items are cleared together so wrapper
        // indices and adapter positions start again from zero.
        mPage = 1;
        mLastSize = 0;
        mPreparedLviList.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        super.reset();
    }

    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Opens the article link as a generic view intent, handed to Starter.tryLaunch.
     */
    private void onLinkCLick(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        Starter.tryLaunch(getActivity(), i);
    }

    private void trackPage() {
        components().gaTracker().track("/boxoffice/news", "Box Office - News");
    }


    /**
     * Array adapter for news cards that reuses row views through a ViewHolder stored in the row's
     * tag.
     */
    private static class NewsItemAdapter extends ArrayAdapter<NewsItem> {
        private LayoutInflater mLayoutInflater;
        private View.OnClickListener mClickListener;
        private int mLayoutId;

        public NewsItemAdapter(Context context, LayoutInflater layoutInflater,
                               int layoutId,
                               ArrayList<NewsItem> newsList,
                               View.OnClickListener clickListener) {
            super(context, layoutId, newsList);
            mLayoutInflater = layoutInflater;
            mLayoutId = layoutId;
            mClickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A recycled view is reused only if its tag is a ViewHolder; any other view is
            // replaced by a fresh inflation.
            if (convertView != null
                    && convertView.getTag() instanceof ViewHolder) {
                vh = (ViewHolder) convertView.getTag();
            }
            if (vh == null) {
                convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
                vh = new ViewHolder();
                vh.root = convertView.findViewById(R.id.lvi_news_root);
                vh.cardLayout = (LinearLayout) convertView.findViewById(R.id.news_card_layout);
                vh.titleView = (TextView) convertView.findViewById(R.id.news_card_title);
                vh.heroImageView = (ImageWrappedView) convertView.findViewById(R.id.news_card_image);
                convertView.setTag(vh);
            }

            final NewsItem newsItem = getItem(position);
            vh.newsItem = newsItem;

            vh.titleView.setText(newsItem.getFormattedTitle());
            vh.heroImageView.setImageUrl(newsItem.getImageUrl(), R.drawable.thumbnail_empty_landscape);
            // The click listener reads the article back from this tag.
            vh.cardLayout.setTag(newsItem);
            vh.cardLayout.setOnClickListener(mClickListener);
            vh.cardLayout.setContentDescription(newsItem.getTitle());
            return convertView;
        }

        private static class ViewHolder {
            public NewsItem newsItem;
            public View root;
            public LinearLayout cardLayout;
            public TextView titleView;
            public ImageWrappedView heroImageView;
        }
    }
}
