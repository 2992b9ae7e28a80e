/*
 * Inflates one saved payment card row and binds a PaymentCard to it: the card number text, a brand
 * icon, a check mark for the default card and a delete button. Each constructor sets mInflater
 * before calling initViews, which needs it to inflate and also stores the context that setValues
 * later uses to read brand names. Deletion itself is not done here; the delete click is passed to
 * the OnCardActionListener given to setValues.
 */
package lat.fandango.framework.user.profile.payment.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import unnamed.PaymentCard;

public class CardSaveItemLayout extends RelativeLayout {

    public Context mContext;
    public ImageView mImgCard;
    public ImageView mImgCheck;
    public ImageView mImgDelete;
    public TextView mTxtCard;
    public LayoutInflater mInflater;


    public CardSaveItemLayout(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        initViews(context);
    }

    public CardSaveItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        initViews(context);

    }

    public CardSaveItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initViews(context);
    }

    public void initViews(Context context) {
        mContext = context;
        mInflater.inflate(R.layout.payment_method_item, this, true);
        mImgCard = (ImageView) findViewById(R.id.iviCreditCard);
        mImgCheck = (ImageView) findViewById(R.id.iviCheck);
        mTxtCard = (TextView) findViewById(R.id.tviCreditCard);
        mImgDelete = (ImageView) findViewById(R.id.iviDelete);
    }

    public void setValues(final PaymentCard card, final OnCardActionListener listener) {
        // The card is stored as the view's tag so code holding only the view can get the bound
        // card back.
        setTag(card);
        mTxtCard.setText(card.getCardNumber());
        // Brands are compared case-insensitively against string resources in order, and the first
        // match picks the icon; getBrand must not return null, since equalsIgnoreCase is called on
        // it.
        if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.visa))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.visa_icon));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.american_express)) || card.getBrand().equalsIgnoreCase(mContext.getString(R.string.american_express2))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.american_express));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.masterCard))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.discover))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.discover));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.jcb))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.jcb));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.diners_club)) || card.getBrand().equalsIgnoreCase(mContext.getString(R.string.diners_club2))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.diners_club));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.otro))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));
        } else if (card.getBrand().equalsIgnoreCase(mContext.getString(R.string.unionpay))) {
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.unionpay));
        } else {
            // A brand matching none of the resources gets the generic creditcard icon, the same
            // one the otro branch uses.
            mImgCard.setImageDrawable(getResources().getDrawable(R.drawable.creditcard));
        }

        // Non-default cards use GONE, so a reused row never keeps a stale check mark.
        if (card.isDefault()) {
            mImgCheck.setVisibility(View.VISIBLE);
        } else {
            mImgCheck.setVisibility(View.GONE);
        }
        // Each bind replaces the click listener, so the delete button reports the card and
        // listener from the latest setValues call.
        mImgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(card);
            }
        });
    }

    /**
     * Callback for row actions; onDelete receives the card captured when the row was bound.
     */
    public interface OnCardActionListener {

        public void onDelete(final PaymentCard card);
    }

}
