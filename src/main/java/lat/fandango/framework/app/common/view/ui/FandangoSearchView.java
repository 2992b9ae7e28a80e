package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.elrorix.android.R;

/**
 * A search field: tells its listener each change of the text, when it is emptied and when the search key asks for
 * the results again. While inactive (the home screen's box) it is not typed into, and a tap opens the search.
 */
public class FandangoSearchView extends LinearLayout {

    /** Each screen overrides only the callbacks it uses. */
    public interface SearchListener {
        default void onSearchClicked() {
        }

        default void onSearchTextChanged(String query) {
        }

        default void onSearchClosed() {
        }

        default void onSearchCleared() {
        }

        default void onSearchRefresh() {
        }
    }

    public final EditText editText;
    private SearchListener searchListener;

    public FandangoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setHint(R.string.txt_search);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener == null) return;
                searchListener.onSearchTextChanged(s.toString());
                if (s.length() == 0) searchListener.onSearchCleared();
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH || searchListener == null) return false;
            searchListener.onSearchRefresh();
            return true;
        });
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /** Hands taps on the field to the listener. */
    public void setup() {
        editText.setOnClickListener(v -> {
            if (searchListener != null) searchListener.onSearchClicked();
        });
    }

    /** An inactive field is not typed into: a tap opens the search. */
    public void setActive(boolean active) {
        editText.setFocusable(active);
        editText.setFocusableInTouchMode(active);
        editText.setCursorVisible(active);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void requestSearchFocus() {
        editText.requestFocus();
    }

    public void setKeyboardVisible(boolean visible) {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
