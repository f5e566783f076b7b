/*
 * Stand-in for cardslib's CardViewNative (cardslib is not served): shows a CardWithList's header
 * and rows, and hands a row tap to the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Here a vertical LinearLayout, unlike cardslib, where CardViewNative is built on the support
 * library's CardView with its rounded corners and shadow.
 */
public class CardViewNative extends LinearLayout {
	private CardWithList mCard;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return mCard;
	}

	public void setCard(CardWithList card) {
		mCard = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.getCardHeader() != null) {
			View header = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
			card.getCardHeader().setupInnerViewElements(header);
			addView(header);
		}
		for (final CardWithList.ListObject object : card.getChildren()) {
			View row = card.setupChildView(object, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(view -> {
				if (object.getOnItemClickListener() != null) {
					object.getOnItemClickListener().onItemClick(object);
				}
			});
			addView(row);
		}
		if (card.getChildren().isEmpty() && card.isUseEmptyView()) {
			TextView empty = new TextView(getContext());
			empty.setText("No data");
			addView(empty);
		}
	}

	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
