/*
 * Adds to DialogActivity a handler that opens the search page when the search key goes down; any
 * other key event is passed to the superclass.
 */
package com.elrorix.android.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.SearchPage;

public class NonTabbedActivity extends DialogActivity {

  /**
   * Opens the search page when the search key is pressed.
   */
  @Override
  public boolean onKeyDown(int keycode, KeyEvent event) {
    final boolean handled;
    final Intent intent;
    if (event.getAction() == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_SEARCH) {
      // className is the runtime simple class name set up in TopLevelActivity.
      Logger.d("FlxMain", className + ".onKeyDown KEYCODE_SEARCH");
      intent = new Intent(this, SearchPage.class);
      startActivity(intent);
      handled = true;
    } else {
      handled = super.onKeyDown(keycode, event);
    }
    return handled;
  }

}
