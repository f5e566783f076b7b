/*
 * Stand-in for cardslib's Card (cardslib is not served): written from the account screen's calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context mContext;
	protected CardHeader mCardHeader;

	public Card(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public CardHeader getCardHeader() {
		return mCardHeader;
	}
}
