/*
 * Draws a section sub-header list item as either a material-style text layout or a SubHeader view,
 * titled from a string resource or a plain string.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.view.SubHeader;

import net.elrorix.android.R;

public class LviSubHeader extends Lvi {
    public String mTitle;
    /**
     * 0 means no resource. Any other value takes precedence over mTitle.
     */
    private int titleId;
    public boolean isMaterial;

    /**
     * Leaves both titles unset, so the header shows no text unless mTitle is assigned later.
     */
    @Deprecated
    public LviSubHeader() {
    }


    public LviSubHeader(int titleId) {
        this.titleId = titleId;
    }

    public LviSubHeader(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.SUBHEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Context activity, Handler refreshHandler) {
        View view;
        
        // A new view is built on every call; convertView is never reused.
        if (isMaterial) {
            view = LayoutInflater.from(activity).inflate(R.layout.sub_header_material, parent, false);
        } else {
            view = new SubHeader(activity);
        }

        if (isMaterial) {
            // With neither a resource id nor mTitle set, the view keeps whatever text its layout
            // or constructor gives it.
            if (titleId != 0) {
                ((TextView) view).setText(titleId);
            } else if (mTitle != null) {
                ((TextView) view).setText(mTitle);
            }
        } else {
            if (titleId != 0) {
                ((SubHeader) view).setText(titleId);
            } else if (mTitle != null) {
                ((SubHeader) view).setText(mTitle);
            }
        }
        
        return view;
    }

}
