/*
 * Sends Facebook app requests to a friend list in batches and reports the outcome. The constructor
 * packs friend ids into comma-separated strings of up to 50 ids each. start sends the first batch,
 * or opens a request dialog with no preset recipients when there are no ids. Each finished dialog
 * lands in requestListener, which logs the reply, tracks its request id, and sends the next batch
 * while the previous one was sent. When the batches end, or a cancel or error occurs, proceed
 * returns control to MskController if the activity is an MskEntryActivity.
 */
package com.elrorix.android.msk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.elrorix.android.data.FacebookFacade;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.ProfileDao;

public class FacebookRequestController {
    private static final int MAX_RECIPIENTS_PER_REQUEST = 50;

    private final List<String> recipientGroups;
    private final Activity activity;
    /**
     * Set when start found no ids, so the final tracking reports a pick request instead of a
     * send-all.
     */
    private boolean isTypePick;
    /**
     * Running total across all batches of this controller, reported once the chain ends.
     */
    private int numOfRecipientsSent;

    protected FacebookRequestController(Activity activity, Object[] friendsIds) {
        this.activity = activity;
        recipientGroups = (friendsIds == null) ? new ArrayList<String>() : convertToRecipientStrings(friendsIds);
    }

    protected void start() {
        if (recipientGroups.size() > 0) {
            if (activity instanceof MskEntryActivity) {
                MskController.instance().trackFbRequestAll();
            }
            // Removing the batch from the front means recipientGroups always holds just the
            // batches not yet sent.
            String recipients = recipientGroups.remove(0);
            FacebookFacade.sendRequest(ElrorixApplication.sFacebook, recipients, requestListener, activity);
        } else {
            isTypePick = true;
            if (activity instanceof MskEntryActivity) {
                MskController.instance().trackFbRequestPick();
            }
            FacebookFacade.sendRequest(ElrorixApplication.sFacebook, null, requestListener, activity);
        }
    }

    private final Facebook.DialogListener requestListener = new Facebook.DialogListener() {
        @Override
        public void onComplete(Bundle values) {
            // Adds the reply's key count minus one: a bundle with four keys adds 3, and an empty
            // bundle adds nothing.
            if (values.size() > 0) {
                numOfRecipientsSent = numOfRecipientsSent + values.size() - 1;
            }
            for (String key : values.keySet()) {
                Logger.si("FlxMain", "FacebookRequestController.onComplete key=" + key + " value=" + values.get(key));
            }
            boolean wasRequestSent = wasRequestSent(values);
            if (wasRequestSent) {
                String requestId = values.getString("request");
                if (requestId != null) {
                    ProfileDao.trackMskFbRequest(requestId);
                }
            }
            // A reply that does not count as sent ends the chain here, even if batches remain
            // unsent.
            if (wasRequestSent && recipientGroups.size() > 0) {
                String recipients = recipientGroups.remove(0);
                FacebookFacade.sendRequest(ElrorixApplication.sFacebook, recipients, requestListener, activity);
            } else {
                // MSK flows report send-all or pick counts, and both count and histogram events go
                // through MskController. Any other activity is treated as the social rewards flow.
                if (activity instanceof MskEntryActivity) { // MSK
                    if (isTypePick) {
                        MskController.instance().trackFbRequestPickEventSent(numOfRecipientsSent);
                        MskController.instance().trackFbRequestPickEventSentHisto(numOfRecipientsSent);
                    } else {
                        MskController.instance().trackFbRequestAllEventSent(numOfRecipientsSent);
                        MskController.instance().trackFbRequestAllEventSentHisto(numOfRecipientsSent);
                    }
                } else { // Social Rewards
                    MskController.instance().trackFbRequestInvitesRewardEvent(numOfRecipientsSent);
                }
                proceed();
            }
        }

        @Override
        public void onFacebookError(FacebookError e) {
            Logger.e("FlxMain", "FacebookRequestController.onFacebookError " + e.getMessage());
            Toast.makeText(activity, "Facebook Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            proceed();
        }

        @Override
        public void onError(DialogError e) {
            Logger.e("FlxMain", "FacebookRequestController.onError " + e.getMessage());
            Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            proceed();
        }

        @Override
        public void onCancel() {
            proceed();
        }
    };

    private void proceed() {
        if (activity instanceof MskEntryActivity) {
            MskController.instance().handleNativeFbRequestStepCallback((MskEntryActivity) activity);
        }
    }

    /**
     * A reply counts as sent only when it has a request key plus at least one other key.
     */
    private static boolean wasRequestSent(Bundle values) {
        return ((values.size() > 1) && values.containsKey("request"));
    }

    private static List<String> convertToRecipientStrings(Object[] ids) {
        List<String> recipients = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // i runs from 1, so i % 50 closes a batch after every 50th id and i == length closes the
        // final partial one. For example, 120 ids give batches of 50, 50 and 20, each ending in a
        // trailing comma. An empty array gives an empty list.
        for (int i = 1; i < ids.length + 1; ++i) {
            sb.append(ids[i - 1]).append(",");
            if ((i % MAX_RECIPIENTS_PER_REQUEST == 0) || (i == ids.length)) {
                recipients.add(sb.toString());
                sb = new StringBuilder();
            }
        }
        return recipients;
    }
}
