package com.elrorix.android.activity.common;

/**
 * The older name of the decorated ActionBarSherlock base, kept by the tab pages, the trailer player
 * and the login choice; it is DecoratedSherlockActivity.
 */
public abstract class DecoratedActivity extends DecoratedSherlockActivity {
}
