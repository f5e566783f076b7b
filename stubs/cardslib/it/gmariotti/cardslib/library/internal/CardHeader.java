/*
 * Stand-in for cardslib's CardHeader (cardslib is not served): a title and an inner layout that
 * setupInnerViewElements(View) binds once CardViewNative has inflated it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	protected Context mContext;
	protected int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	/**
	 * Empty in this stub, whereas cardslib's version writes the title into its default title view.
	 */
	public void setupInnerViewElements(View view) {
	}
}
