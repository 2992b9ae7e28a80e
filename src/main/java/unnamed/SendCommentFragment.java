/*
 * Takes a comment from the user and hands it to a mail app through a chooser, addressed to the
 * contact_email string with a fixed subject. The host activity must implement SendCommentListener.
 * It is told once the chooser has started, not when any mail is actually sent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import net.elrorix.android.R;

/**
 * A comment for the app's team, sent by e-mail to its feedback address. An empty comment is refused
 * with an error on the field and nothing is sent.
 */
public class SendCommentFragment extends Fragment {

    public interface SendCommentListener {
        void onCommentSent();
    }

    private EditText commentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_comment, container, false);
        commentEdit = view.findViewById(R.id.commentEdit);
        view.findViewById(R.id.sendCommentButton).setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        // Because the text is trimmed, a comment of only spaces counts as empty.
        String comment = commentEdit.getText().toString().trim();
        if (comment.isEmpty()) {
            commentEdit.setError(getString(R.string.msg_comment_empty));
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto links.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_send_comment))
                .putExtra(Intent.EXTRA_TEXT, comment);
        startActivity(Intent.createChooser(mail, getString(R.string.txt_send_comment)));
        ((SendCommentListener) requireActivity()).onCommentSent();
    }
}
