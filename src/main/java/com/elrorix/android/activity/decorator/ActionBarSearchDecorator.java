package com.elrorix.android.activity.decorator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.elrorix.android.R;
import net.elrorix.android.Starter;

/**
 * The search field of the action bar: a menu item that expands into a text field. The IME search
 * action opens the search screen with the typed query. A DecorHandler lets the screen react when
 * the field opens or closes.
 */
@SuppressWarnings("deprecation")
public class ActionBarSearchDecorator extends ActivityDecorator implements TextView.OnEditorActionListener {

    private MenuItem searchItem;
    private EditText searchField;
    private CharSequence pendingText = "";
    private DecorHandler decorHandler;

    public ActionBarSearchDecorator(Activity activity) {
        super(activity);
        decorHandler = new PhoneDecorHandler(this);
    }

    public void setDecorHandler(DecorHandler decorHandler) {
        this.decorHandler = decorHandler;
    }

    /**
     * Adds the collapsed search item to the options menu. Called on every menu creation.
     */
    public void createCollapsibleSearch(Menu menu) {
        if (searchField != null) {
            // The menu is being rebuilt: the typed text carries over to the new field.
            pendingText = searchField.getText().toString();
        }
        searchField = new EditText(activity);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setHint(R.string.search);
        searchField.setText(pendingText);
        searchField.setOnEditorActionListener(this);

        searchItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.search);
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(searchItem, searchField);
        MenuItemCompat.setShowAsAction(searchItem,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                decorHandler.onSearchExpand();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                hideSoftKeyboard(searchField);
                decorHandler.onSearchCollapse();
                return true;
            }
        });
    }

    public boolean isExpanded() {
        return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    public void expand() {
        if (searchItem != null) {
            MenuItemCompat.expandActionView(searchItem);
        }
    }

    /**
     * Opens the field and the soft keyboard for typing.
     */
    public void expandKeyboard() {
        expand();
        if (searchField != null) {
            searchField.requestFocus();
            searchField.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public void collapse() {
        if (searchItem != null) {
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    public CharSequence getText() {
        return searchField != null ? searchField.getText() : pendingText;
    }

    /**
     * Text set before the menu exists is shown once the field is created.
     */
    public void setText(String text) {
        pendingText = text == null ? "" : text;
        if (searchField != null) {
            searchField.setText(pendingText);
            searchField.setSelection(searchField.length());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = v.getText().toString().trim();
            hideSoftKeyboard(v);
            collapse();
            if (query.length() > 0) {
                Starter.launchSearch(query, activity);
            }
            return true;
        }
        return false;
    }

    protected void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The screen's reaction to the search field opening and closing.
     */
    public interface DecorHandler {
        void onSearchExpand();

        void onSearchCollapse();
    }

    /**
     * Hides the action bar title while the field is open, so the field gets the width of the bar.
     */
    public static class PhoneDecorHandler implements DecorHandler {

        private final ActionBarSearchDecorator decorator;
        private boolean titleHidden;

        public PhoneDecorHandler(ActionBarSearchDecorator decorator) {
            this.decorator = decorator;
        }

        private ActionBar getActionBar() {
            return decorator.activity instanceof AppCompatActivity
                    ? ((AppCompatActivity) decorator.activity).getSupportActionBar() : null;
        }

        @Override
        public void onSearchExpand() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                actionBar.setDisplayShowTitleEnabled(false);
                titleHidden = true;
            }
        }

        @Override
        public void onSearchCollapse() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null && titleHidden) {
                actionBar.setDisplayShowTitleEnabled(true);
            }
            titleHidden = false;
        }
    }
}
