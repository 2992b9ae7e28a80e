package com.elrorix.android.activity.hc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;

import net.elrorix.android.ElrorixActivity;
import net.elrorix.android.R;

/**
 * Host of the older tablet UI. A row of section buttons sits over two panes: a section's list
 * fragment opens in the list pane, and what the fragments open from there (movie details, reviews,
 * showtimes, theater info ...) goes on a stack in the content pane, which Back pops. Each fragment
 * gets its intent's extras as its arguments. It opens on the box office.
 */
public class Main extends ElrorixActivity {

    /** The sections, in button order; these fragments open in the list pane. */
    private static final Class<?>[] SECTIONS = { BoxOfficeFragment.class, UpcomingFragment.class,
            TheaterListFragment.class, SearchFragment.class, TopActorsFragment.class, NewsListFragment.class,
            MyMoviesFragment.class };
    private static final int[] SECTION_LABELS = { R.string.tabtext_boxoffice, R.string.box_office_pager_showtimes,
            R.string.tabtext_theaters, R.string.Search, R.string.top_actors, R.string.box_office_pager_news,
            R.string.tabtext_mymovies };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hc_main);
        ViewGroup sections = (ViewGroup) findViewById(R.id.hc_sections);
        for (int i = 0; i < SECTIONS.length; i++) {
            final Class<?> section = SECTIONS[i];
            Button button = new Button(this);
            button.setText(SECTION_LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(new Intent(), section);
                }
            });
            sections.addView(button);
        }
        // Fragments shown before a re-creation come back by themselves.
        if (savedInstanceState == null) {
            startFragment(new Intent(), BoxOfficeFragment.class);
        }
    }

    /**
     * Opens a section's fragment in the list pane, emptying the content stack, or any other
     * fragment on top of the content stack.
     */
    public void startFragment(Intent intent, Class<?> fragmentClass) {
        startFragment(intent, fragmentClass, getSupportFragmentManager().getBackStackEntryCount(), null);
    }

    /**
     * Opens a content fragment above the first {@code depth} entries of the content stack (0 empties
     * it), as content of {@code section}, whose fragment takes the list pane if another shows there.
     */
    public void startFragment(Intent intent, Class<?> fragmentClass, int depth, Class<?> section) {
        FragmentManager fm = getSupportFragmentManager();
        boolean isSection = Arrays.asList(SECTIONS).contains(fragmentClass);
        if (isSection) {
            depth = 0;
        } else if (section != null && !section.isInstance(fm.findFragmentById(R.id.hc_list_pane))) {
            startFragment(new Intent(), section);
            depth = 0;
        }
        if (depth < fm.getBackStackEntryCount()) {
            fm.popBackStack(fm.getBackStackEntryAt(depth).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        if (isSection) {
            fm.beginTransaction().replace(R.id.hc_list_pane, fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().replace(R.id.hc_content_pane, fragment).addToBackStack(fragmentClass.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 1 is the loading dialog that the fragments' loads show and remove through the handlers.
        if (id == 1) {
            ProgressDialog loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.loading));
            loading.setIndeterminate(true);
            loading.setCancelable(true);
            mLoadingDialog = loading;
            return loading;
        }
        return super.onCreateDialog(id);
    }
}
