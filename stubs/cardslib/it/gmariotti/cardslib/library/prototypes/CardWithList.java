/*
 * Stand-in for cardslib's CardWithList (cardslib is not served): a card with a header and rows;
 * init() builds them, CardViewNative shows them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	private List<ListObject> mChildren;
	private boolean mClickable;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		mCardHeader = initCardHeader();
		initCard();
		mChildren = initChildren();
	}

	// Whether the card as a whole takes taps; its rows take theirs either way.
	public void a(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public List<ListObject> getChildren() {
		return mChildren;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	// Binds one row into a view inflated from getChildLayoutId().
	public abstract View a(ListObject object, View view);

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void a(ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		protected Card mParentCard;
		private OnItemClickListener mOnItemClickListener;

		public DefaultListObject(Card parentCard) {
			mParentCard = parentCard;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}
	}
}
