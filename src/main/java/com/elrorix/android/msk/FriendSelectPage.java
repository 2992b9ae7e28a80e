/*
 * Screen where the user picks phone contacts and sends them an SMS invite, earning up to three
 * movies depending on how many are checked. Contacts enter only through the system phone picker.
 * Each valid, non-duplicate pick is appended to friends, shown checked, and counted in
 * selectedCount. Invite builds an sms: URI from the checked rows and opens the composer with a
 * preset body. On return, the MSK flow reports the gift count to MskController and passes it back
 * as the result; the rewards flow grants movies through ProfileDao and shows a dialog. Reward
 * thresholds and the body come from server properties, chosen by the KEY_IS_MSK extra, with
 * built-in defaults.
 */
package com.elrorix.android.msk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountFacade;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.view.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixListActivity;
import net.elrorix.android.R;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Contact;
import net.elrorix.android.model.Property;
import net.elrorix.android.model.User;

public class FriendSelectPage extends ElrorixListActivity {
    /**
     * Intent extra that selects the MSK flow. It decides which property fields are read, where
     * events are tracked, and how the composer result is handled.
     */
    public static final String KEY_IS_MSK = "KEY_IS_MSK";
    private static final int CONTACT_PICKER_RESULT = 1001;
    private static final int SMS_COMPOSER_RESULT = 1002;
    private static final String SMS_BODY_DEFAULT = "I gave you a full-length movie in Elrorix! http://short.example/movie";
    /**
     * Bounds on the length of the number after spaces, parentheses, dashes and plus signs are
     * stripped.
     */
    private static final int PHONE_MIN_LENGTH = 7;
    private static final int PHONE_MAX_LENGTH = 11;
    /**
     * Read by index: entries 1, 2 and 3 are the friend counts that earn 1, 2 and 3 movies, and
     * entry 0 is not read here. An array from properties must therefore hold at least four
     * entries.
     */
    private static final int[] SMS_REWARDS_DEFAULT = { 0, 10, 15, 25 };
    
    private boolean isMsk;
    private int[] rewardLevels;
    private String body;
    private List<Contact> friends;
    private ContactsAdapter adapter;
    /**
     * Number of checked rows. The picker path raises it by hand, and row clicks raise or lower it.
     */
    private int selectedCount;

    private TextView selectedView;
    private TextView moreView;
    private ImageView addContactView;
    private ImageView inviteView;
    
    /**
     * Only the neutral button of the movie-earned dialog acts, closing the page.
     */
    private final DialogBuilder.DialogListener movieEarnedDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int id) {}

        @Override
        public void onNeutralButtonClick(int id) {
            finish();
        }

        @Override
        public void onNegativeButtonClick(int id) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_select_page);
        createActionBar();
        setActionBarTitle(R.string.select_friends_title);
        
        isMsk = getIntent().getBooleanExtra(KEY_IS_MSK, false);

        Property p = Properties.instance().getProperties();
        // The null check and the value read use the same field chosen by isMsk, so one flow never
        // takes the other's thresholds or body.
        rewardLevels = ((p != null) && ((isMsk) ? (p.mskTextRequestRewardsArray != null) : (p.rewardsSmsArray != null))) ?
            ((isMsk) ? p.mskTextRequestRewardsArray : p.rewardsSmsArray) : SMS_REWARDS_DEFAULT;
        body = ((p != null) && ((isMsk) ? (p.mskTextRequestBody != null) : (p.rewardsSmsBody != null))) ?
            ((isMsk) ? p.mskTextRequestBody : p.rewardsSmsBody) : SMS_BODY_DEFAULT;

        // friends is the adapter's backing list, so rows appear by adding to it and calling
        // notifyDataSetChanged.
        friends = new ArrayList<Contact>();
        adapter = new ContactsAdapter(this, friends);
        setListAdapter(adapter);

        selectedView = (TextView) findViewById(R.id.friend_select_selected);
        moreView = (TextView) findViewById(R.id.friend_select_more);
        addContactView = (ImageView)findViewById(R.id.friend_select_add_contact);
        addContactView.setOnClickListener(addContactClickListener);
        inviteView = (ImageView)findViewById(R.id.friend_select_invite);
        inviteView.setOnClickListener(inviteClickListener);
        // Runs once at start so the labels show zero friends and the first target before any pick.
        updateFriendCountViews();
        if (!isMsk) {
            Trackers.instance().track("/rewards/select-contacts", "Rewards - SelectContacts");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CONTACT_PICKER_RESULT:
                if (resultCode == RESULT_OK && data != null) {
                    Uri result = data.getData();
                    if (result != null) {
                        String[] dataProjection = new String[] {
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                            };
                        Cursor dataCursor = null;
                        // A query failure is tracked in the MSK flow and printed; the cursor stays
                        // null, so nothing is added.
                        try {
                            dataCursor = getContentResolver().query(result, dataProjection, null, null, null);
                        } catch (Exception e) {
                            if (isMsk) {
                                MskController.instance().trackTextRequestExceptionEvent();
                            }
                            e.printStackTrace();
                        }
                        if ((dataCursor != null) && dataCursor.moveToFirst()) {
                            String name = dataCursor
                                    .getString(dataCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // Stripping formatting turns "(555) 123-4567" into 5551234567, which
                            // has 10 characters and passes the 7 to 11 range.
                            String number = dataCursor.getString(
                                    dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replace(" ", "")
                                    .replace("(", "")
                                    .replace(")", "")
                                    .replace("-", "")
                                    .replace("+", "");
                            // Check for duplicate
                            boolean isDuplicate = false;
                            for (Contact c : friends) {
                                // A match on either name or number counts as a duplicate, so two
                                // contacts with the same name cannot both be added.
                                if (c.name.equals(name) || c.number.equals(number)) {
                                    isDuplicate = true;
                                    break;
                                }
                            }
                            // Check number format (must be 7 to 11 characters long)
                            if (isDuplicate || ((number.length() < PHONE_MIN_LENGTH) || (number.length() > PHONE_MAX_LENGTH))) {
                                Toast.makeText(this, getString(R.string.select_friends_toast_invalid_contact), Toast.LENGTH_SHORT).show();
                            } else {
                                Contact c = new Contact(name, null, null, null, number);
                                friends.add(c);
                                adapter.notifyDataSetChanged();
                                // The new row is the last one, so index size minus one checks it.
                                // selectedCount is raised here because setItemChecked does not
                                // pass through onListItemClick.
                                getListView().setItemChecked(friends.size() - 1, true);
                                selectedCount++;
                                updateFriendCountViews();
                            }
                        }
                        // Closes the cursor whether or not a row was read.
                        if (dataCursor != null) {
                            dataCursor.close();
                        }
                    }
                }
                break;
            case SMS_COMPOSER_RESULT:
                // Uses the count at return time; with the defaults {0, 10, 15, 25}, 16 selected
                // gives 2. This branch runs for any result code the composer returns.
                int giftCount = getGiftCount(selectedCount);
                if (isMsk) {
                    MskController.instance().trackTextRequestSuccessEvent(giftCount);
                    Intent i = new Intent();
                    i.putExtra("moviesEarned", giftCount);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    User user = AccountFacade.getSocialUser();
                    // The rights string lists one MTn entry per movie. Any count other than 2 or 3
                    // maps to MT1 alone.
                    user.isMskSmsEligible = false;
                    String purchaseType = null;
                    if (giftCount == 3) {
                        purchaseType = "MT1,MT2,MT3";
                    } else if (giftCount == 2) {
                        purchaseType = "MT1,MT2";
                    } else {
                        purchaseType = "MT1";
                    }
                    Trackers.instance().trackEvent("/rewards", null, "ElrorixRewards", "CompletedReward", "SendTextInvites", giftCount);
                    ProfileDao.insertLockerRight(null, null, purchaseType);
                    // The dialog's neutral button then finishes the page through
                    // movieEarnedDialogListener.
                    this.showDialog(1000000401, movieEarnedDialogListener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the checked state after the click, so a newly checked row adds one and an
        // unchecked row subtracts one.
        if (l.isItemChecked(position)) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        updateFriendCountViews();
    }

    private void updateFriendCountViews() {
        int giftCount = getGiftCount(selectedCount);
        selectedView.setText(
                new StringBuilder()
                .append(selectedCount)
                .append(" ")
                .append((selectedCount == 1) ?
                        getString(R.string.select_friends_friend) : getString(R.string.select_friends_friends))
                .append(" = ")
                .append(giftCount)
                .append(" ")
                .append((giftCount == 1) ?
                        getString(R.string.select_friends_movie) : getString(R.string.select_friends_movies))
                .toString());
        // The target is the lowest threshold not yet reached, capped at index 3. With the defaults
        // and 12 selected it is 15, and the label asks for 3 more; at 25 or more, moreCount is
        // zero or below and the label hides.
        int nextCount = (selectedCount >= rewardLevels[2]) ? rewardLevels[3]
                : (selectedCount >= rewardLevels[1]) ? rewardLevels[2] : rewardLevels[1];
        int moreCount = nextCount - selectedCount;
        if (moreCount > 0) {
            moreView.setText(String.format(getString(R.string.select_friends_more),
                    moreCount));
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }
    
    private int getGiftCount(int friends) {
        // From index 3 upward gives 3, then 2 from index 2, 1 from index 1, and 0 below that. With
        // the defaults: 9 gives 0, 10 gives 1, 24 gives 2 and 30 gives 3.
        return (friends < rewardLevels[3]) ? ((friends >= rewardLevels[2]) ? 2 : (friends >= rewardLevels[1]) ? 1 : 0) : 3;
    }

    private class ContactsAdapter extends ArrayAdapter<Contact> {
        ContactsAdapter(Context context, List<Contact> contacts) {
            super(context, android.R.layout.simple_list_item_multiple_choice, contacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates the platform multiple-choice layout only when none
            // is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
            Contact c = friends.get(position);
            SpannableString nameText = new SpannableString(c.name);
            // The pivot is the given-name length plus the middle-name length and one separator, so
            // "Ann" and "B" give 5. Text before the pivot is normal, and the rest is bold only
            // when a family name exists. Contacts added by this page carry only a name, so the
            // pivot is 0 and no bold span is set.
            int spanPivotPosition = ((c.givenName == null) || c.givenName.equals("")) ? 0 : c.givenName.length();
            spanPivotPosition += ((c.middleName == null) || c.middleName.equals("")) ? 0 : c.middleName.length() + 1;
            // When the name parts are longer than the full name, the split is skipped and the
            // whole name is styled normal.
            if (spanPivotPosition <= c.name.length()) {
                nameText.setSpan(new TextAppearanceSpan(FriendSelectPage.this, R.style.TextNormal),
                        0, spanPivotPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if ((c.familyName != null) && (!c.familyName.equals(""))) {
                    nameText.setSpan(new TextAppearanceSpan(FriendSelectPage.this, R.style.TextNormalBold),
                            spanPivotPosition, c.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                nameText.setSpan(new TextAppearanceSpan(FriendSelectPage.this, R.style.TextNormal),
                        0, c.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(nameText, TextView.BufferType.SPANNABLE);
            return convertView;
        }
    }

    private final View.OnClickListener addContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picks from phone entries, not whole contacts, so the returned URI points at one
            // number row that onActivityResult queries.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            FriendSelectPage.this.startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
        }
    };

    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At least the first-movie threshold must be checked; below it only a toast appears.
            if (selectedCount >= rewardLevels[1]) {
                int giftCount = getGiftCount(selectedCount);
                if (isMsk) {
                    MskController.instance().trackTextRequestAttemptEvent(giftCount, selectedCount);
                } else {
                    Trackers.instance().trackEvent("/rewards", null, "ElrorixRewards",
                            "SendTextInvites", Integer.toString(giftCount), selectedCount);
                }
                StringBuilder smsRecipients = new StringBuilder("sms:");
                for (int i = 0; i < friends.size(); i++) {
                    if (getListView().isItemChecked(i)) {
                        // A separator goes before every number except the first; the manufacturer
                        // and API-level check decides between a comma and a semicolon.
                        if (smsRecipients.length() > "sms:".length()) {
                            smsRecipients.append(((F.MANUFACTURER.contains("samsung")) && (F.API_LEVEL < 14)) ? "," : ";");
                        }
                        smsRecipients.append(friends.get(i).number);
                    }
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(smsRecipients.toString()));
                // sms_body presets the message text, and SMS_COMPOSER_RESULT routes the return to
                // onActivityResult.
                i.putExtra("sms_body", body);
                FriendSelectPage.this.startActivityForResult(i, SMS_COMPOSER_RESULT);
            } else {
                Toast.makeText(FriendSelectPage.this, getString(R.string.select_friends_toast_add_more),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
