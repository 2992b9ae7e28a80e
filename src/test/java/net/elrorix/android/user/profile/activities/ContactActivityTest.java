package net.elrorix.android.user.profile.activities;

import static net.elrorix.android.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.elrorix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void contactOpensTheCommentFormWhichRefusesAnEmptyCommentAndTheCallList() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Intent comment = click(contact, "Send a comment");
        assertEquals(SendCommentActivity.class.getName(), comment.getComponent().getClassName());

        SendCommentActivity form = Robolectric.buildActivity(SendCommentActivity.class, comment).setup().get();
        click(form, "Send");
        assertNotNull(((EditText) form.findViewById(R.id.commentEdit)).getError());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.commentEdit)).setText("The trailers play well.");
        Intent mail = click(form, "Send").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@elrorix.com", mail.getDataString());
        assertEquals("The trailers play well.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        Intent byPhone = click(contact, "By phone");
        assertEquals(ByPhoneActivity.class.getName(), byPhone.getComponent().getClassName());
        Activity phones = Robolectric.buildActivity(ByPhoneActivity.class, byPhone).setup().get();
        Intent dial = click(phones, "555-0100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
    }
}
