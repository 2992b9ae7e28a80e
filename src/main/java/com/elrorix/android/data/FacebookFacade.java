/*
 * Opens the Facebook app-request dialog. It addresses the request to the given recipients when
 * there are any, and uses the remotely configured request text as the message, or the bundled gift
 * string when that text is null.
 */
package com.elrorix.android.data;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.R;

public class FacebookFacade {

    public static void sendRequest(Facebook fb, String recipients,
            Facebook.DialogListener dialogListener, Context context) {
        Bundle params = new Bundle();
        if (recipients != null)
            params.putString("to", recipients);
        String message = Properties.instance().getProperties().mskFbRequestBody;
        message = (message != null) ? message : context.getString(R.string.msk_gift);
        params.putString("message", message);
        fb.dialog(context, "apprequests", params, dialogListener);
    }

}
