/*
 * Turns the row built by the parent message panel into a tappable panel: super.getView builds it,
 * then this code sets the active background, vertical padding from dimension resources with no
 * side padding, and the stored click listener.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import net.elrorix.android.R;

public class LviClickableMessagePanel extends LviMessagePanel {
    private View.OnClickListener lviMessagePanelClick;

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        final View returnedView = super.getView(position, cv, parent, activity,
                refreshHandler);
        returnedView.setBackgroundResource(R.drawable.bgpanel_active_topdiv);

        returnedView.setPadding(0,
                returnedView.getResources()
                        .getDimensionPixelSize(R.dimen.iconpanel_padding_top),
                0,
                returnedView.getResources()
                        .getDimensionPixelSize(R.dimen.iconpanel_padding_bottom));
        returnedView.setClickable(true);
        returnedView.setOnClickListener(this.lviMessagePanelClick);
        return returnedView;
    }

    /**
     * Only stores the listener; a row already on screen gets it on its next getView call.
     */
    public void setOnClickListener(View.OnClickListener c) {
        this.lviMessagePanelClick = c;
    }
}
// end of class
