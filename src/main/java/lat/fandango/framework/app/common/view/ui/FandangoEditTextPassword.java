/*
 * Password field built from an inflated layout that pairs an edit text with a tappable label that
 * toggles whether the password is visible. Each tap flips passwordShown, swaps the input type and
 * label text through showPass, then notifies an optional listener. getText, setText and setError
 * pass straight through to the inner edit text.
 */
package lat.fandango.framework.app.common.view.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import unnamed.FontLoader;

public class FandangoEditTextPassword extends RelativeLayout implements View.OnClickListener {

    public TextView showToggle;
    public EditText passwordEdit;

    /**
     * Starts false, but showPass is not called at construction, so the first display uses whatever
     * input type the layout gives the edit text.
     */
    public boolean passwordShown;
    public PasswordVisibilityListener mListener;

    public FandangoEditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.password_edit_text_layout, this);
        showToggle = (TextView) findViewById(R.id.tviShow);
        passwordEdit = (EditText) findViewById(R.id.etePass);
        passwordEdit.setHint(passwordEdit.getHint().toString().toUpperCase());
        showToggle.setOnClickListener(this);
        passwordShown = false;
    }

    private void showPass(boolean show) {
        if (show) {

            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showToggle.setText(getContext().getString(R.string.txt_hide));
            // The typeface is set after the input type in both branches, so the FontLoader font is
            // applied to the field whichever variation is active.
            passwordEdit.setTypeface(FontLoader.getTextStyle(getContext(), 24).getTypeface());

        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showToggle.setText(getContext().getString(R.string.txt_to_show));
            passwordEdit.setTypeface(FontLoader.getTextStyle(getContext(), 24).getTypeface());

        }
    }

    public CharSequence getText() {
        return passwordEdit.getText();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tviShow) {
            passwordShown = !passwordShown;
            showPass(passwordShown);
            if(mListener != null){
                // The listener gets the state after the change, for example true on the first tap.
                mListener.onVisibilityChanged(passwordShown);
            }
        }
    }

    public void setError(String s) {
        passwordEdit.setError(s);
    }

    public interface PasswordVisibilityListener {
        void onVisibilityChanged(boolean show);
    }

    public void setListener(PasswordVisibilityListener listener) {
        this.mListener = listener;
    }

    public void setText(String pass) {
        passwordEdit.setText(pass);
    }
}
