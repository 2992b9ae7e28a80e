/*
 * Shows a message with an icon, on a background colour chosen by a WARN or ERROR type, inflating
 * its layout in every constructor. The four-argument load with a String sets the text, colour,
 * icon and optional click and long-click listeners. The other overloads either resolve a string
 * resource or pass a null long-click listener, then delegate to it.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;

public class MessageView extends RelativeLayout {
    private Context context;
    private ImageView iView;
    private TextView msg;

    public MessageView (Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public MessageView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public MessageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        inflate(context, 2130903160, this);
        iView = (ImageView) findViewById(R.id.image);
        msg = (TextView) findViewById(R.id.text);
    }

    /**
     * Listeners are only ever added, so passing null keeps any listener and clickable state from
     * an earlier load; a null type likewise keeps the previous background and icon.
     */
    public void load(final View.OnClickListener c, final View.OnLongClickListener l, final String message, final MessageType type) {
        msg.setText(message);
        if (type == MessageType.WARN) {
            setBackgroundColor(getResources().getColor(2131624087));
            iView.setImageResource(2130837768);
        } else if (type == MessageType.ERROR) {
            setBackgroundColor(getResources().getColor(2131624020));
            iView.setImageResource(2130837767);
        }

        if (null != c) {
            setClickable(true);
            setOnClickListener(c);
        }

        if (null != l) {
            setClickable(true);
            setOnLongClickListener(l);
        }
    }

    //Convenience methods
    public void load(final View.OnClickListener c, final String message, final MessageType type) {
        load(c, null, message, type);
    }

    /**
     * message is a string resource id, resolved here before delegating.
     */
    public void load(final View.OnClickListener c, final View.OnLongClickListener l, final int message, final MessageType type) {
        load(c, l, getResources().getString(message), type);
    }

    public void load(final View.OnClickListener c, final int message, final MessageType type) {
        load(c, getResources().getString(message), type);
    }

    /**
     * Only these two values change the styling in load.
     */
    public enum MessageType {
        WARN,
        ERROR
    }
}
