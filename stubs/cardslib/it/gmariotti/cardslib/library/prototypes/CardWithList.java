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
	private boolean mUseEmptyView = true;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		mCardHeader = initCardHeader();
		initCard();
		mChildren = initChildren();
	}

	// Whether a card with no rows shows an empty view in their place.
	public void setUseEmptyView(boolean useEmptyView) {
		mUseEmptyView = useEmptyView;
	}

	public boolean isUseEmptyView() {
		return mUseEmptyView;
	}

	public List<ListObject> getChildren() {
		return mChildren;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	// Binds one row into a view inflated from getChildLayoutId().
	public abstract View setupChildView(ListObject object, View view);

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject object);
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
