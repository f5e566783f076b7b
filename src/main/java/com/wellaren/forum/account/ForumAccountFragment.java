/*
 * Shows a forum module's account screen as two list cards: account actions (sign in, sign up,
 * messages, conversations, profile, sign out) and forum actions (people, statistics).
 * onActivityCreated reads the module id, looks up its Account, hides both cards and starts
 * LoadCardsTask. That task loads the forum config and signs in with stored credentials, then
 * rebuilds and shows the cards, rebuilds the menu and fades out the progress bar. The refresh
 * item, a result with request code 111 and a finished SignOutTask each rerun the load. Every inner
 * class reads the fragment's shared appContext, moduleId and account, so the cards always reflect
 * the Account object as it stands when they are built.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iskcon.recipes.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources.getColor(int), used below to colour the header titles, is deprecated on newer platform
 * levels.
 */
@SuppressWarnings("deprecation")
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Application-wide holder of the theme settings, the forumManager and the credentialStore that
	 * every part of this fragment reads.
	 */
	protected ApplicationContext appContext;
	/**
	 * Kept so onQueryTextSubmit can collapse the search field after a query is sent.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Identifies which forum module this screen serves; it is passed on to every activity launched
	 * from here.
	 */
	protected long moduleId;
	/**
	 * The most recent card load; the refresh item checks its status so that taps while a load is
	 * running do not start a second one.
	 */
	private LoadCardsTask loadTask;
	/**
	 * Fetched once per onActivityCreated and then mutated in place by the load and sign-out paths,
	 * so the cards, menu and click handlers all see the same state.
	 */
	private Account account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The cast assumes the application object is an ApplicationContext; all later settings and
		// manager lookups depend on it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// PrimaryBgColor must not be null, because equals is called on it; any value other than
		// exactly "DARK" selects the light layout.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments Bundle; if the key is missing, getLong
		// yields 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getAccount(moduleId);
		// The cards are looked up through the activity, which works because the fragment's view is
		// attached by the time onActivityCreated runs.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		// Both cards stay hidden until the first load has built them, so empty cards never flash
		// on screen.
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		loadTask = new LoadCardsTask();
		loadTask.execute(new Void[0]);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is offered only when guests may search or the user is signed in, and only
			// inside MainActivity. Any other host gets the item hidden.
			if ((account.isGuestSearchAllowed() || account.isSignedIn())
					&& getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				// Failures while configuring the SearchView are logged here, so the icon tinting
				// below still runs.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					// Searchable info is attached only when the search service is available.
					// Submitted queries still reach onQueryTextSubmit either way.
					if (null != searchManager) {
						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Icons are picked to stand out from the action bar: a white contrast colour gives
				// white icons, any other gives black. A colour string that parseColor rejects
				// throws, which the outer catch logs, leaving the menu's default icons.
				int actionBarBgColor = Color.parseColor(appContext.settings.theme.ActionBarBgColor);
				int contrastColor = ColorUtil.getContrastColor(actionBarBgColor);
				if (contrastColor == Color.WHITE) {
					menuItemRefresh
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					menuItemRefresh
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// In this branch the refresh icon is left as the menu resource defines it.
				searchItem.setVisible(false);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh is ignored while a load is still running, so overlapping loads never race
			// to replace the cards.
			if (loadTask == null || loadTask.status == BaseTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}
		// The refresh case falls through to the superclass so its return value still decides
		// whether the selection counts as handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload, and it does not check for a running load;
		// loadTask simply points to the newest one.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute(new Void[0]);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves per-keystroke handling to the SearchView; only submitted queries
		// are acted on.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query opens ForumSearchActivity with the module id and the raw query text.
		// The action view is then collapsed so the search field closes, and true marks the
		// submission handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView carry out its default close behaviour.
		return false;
	}

	/**
	 * Loads the forum config and the signed-in user in doInBackground, then rebuilds both cards in
	 * onPostExecute. onPreExecute shows the progress bar that onPostExecute fades out.
	 */
	private final class LoadCardsTask extends BaseTask {

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Each step runs only when its data is missing: config when account.config is null,
		 * sign-in when account.user is null. A session already held by forumManager is reused;
		 * otherwise it logs in with stored credentials before loading the user. Any exception is
		 * logged and gives false, but onPostExecute rebuilds the cards whichever value comes back.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				// Sign In
				if (account.user == null) {
					if (!appContext.forumManager.hasSession()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.login(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}

				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView can be null if the view is gone; the resulting exception is caught and
				// logged rather than aborting the load.
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment was detached while loading, all view work is skipped, because
			// getActivity and getString would have no host.
			if (isAdded()) {

				// update Account card
				AccountCard accountCardData = new AccountCard(appContext);
				// init builds the header and children from the current account, so the card shows
				// the state this load left behind.
				accountCardData.init();
				// The first load installs the card; later loads swap it for the new one.
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardData);
				} else {
					accountCard.replaceCard(accountCardData);
				}
				accountCard.setVisibility(View.VISIBLE);

				// Update Forum card
				ForumCard forumCardData = new ForumCard(appContext);
				forumCardData.init();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardData);
				} else {
					forumCard.replaceCard(forumCardData);
				}
				forumCard.setVisibility(View.VISIBLE);
				// The menu was built before this load; search's visibility depends on what it loaded.
				getActivity().invalidateOptionsMenu();

				try {
					// The fade-out only animates the bar; HideProgressListener sets it to GONE at
					// the end so it does not reappear once the animation finishes.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView()
								.findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new HideProgressListener(
								progress));
						progress.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Account actions card. The header shows the user name and avatar when signed in, and the rows
	 * depend on sign-in state and forum config.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(getContext());
			// The user's name becomes the title only when signed in with a non-empty name.
			// Otherwise the generic title is used and avatarUrl stays null, which selects the
			// default avatar.
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rows are added in a fixed order. A guest on a forum with signUpEnabled "1" gets
			// SIGNIN, SIGNUP. A signed-in user who can both message and converse gets MESSAGE,
			// CONVERSATION, PROFILE, SIGNOUT. Signed in with neither, they get PROFILE, SIGNOUT.
			items = new ArrayList<ListObject>();

			// Sign In
			if (!account.isSignedIn()) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.sign_in);
				card.key = "SIGNIN";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}

			// Sign Up
			if (!account.isSignedIn()
					&& (account.config != null && account.config.signUpEnabled != null
							&& account.config.signUpEnabled.equals("1"))) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.sign_up);
				card.key = "SIGNUP";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}
			
			// Message
			if (account.isSignedIn() && account.canMessage()) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.messages);
				card.key = "MESSAGE";
				card.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(card);
			}

			// Conversation
			if (account.isSignedIn() && account.canConversation()) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.conversations);
				card.key = "CONVERSATION";
				card.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(card);
			}

			// Profile
			if (account.isSignedIn()) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.profile);
				card.key = "PROFILE";
				card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(card);
			}

			// Sign Out
			if (account.isSignedIn()) {
				AccountItem card = new AccountItem(this);
				card.label = getString(R.string.sign_out);
				card.key = "SIGNOUT";
				card.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(card);
			}

			return items;
		}

		@Override
		public int getChildLayoutId() {
			// Same theme rule as onCreateView: only "DARK" picks the dark row layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View setupChildView(ListObject item, View view) {
			// initChildren never sets value, so the value column stays empty for these rows.
			TextView cardLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView cardValue = (TextView) view
					.findViewById(R.id.row_value);
			ImageView cardIcon = (ImageView) view
					.findViewById(android.support.v4.R.id.icon);
			AccountItem card = (AccountItem) item;
			cardLabel.setText(card.label);
			cardValue.setText(card.value);
			cardIcon.setImageResource(card.iconRes);
			// Every icon gets the same translucent blue tint (alpha 200 of 255), whatever the
			// theme.
			cardIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		/**
		 * avatarUrl is filled in by initCardHeader before the header is rendered.
		 */
		public final class AccountHeader extends CardHeader {
			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public String avatarUrl;

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView cardIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardIcon != null) {
						try {
							// An empty URL loads the bundled default avatar matching the theme;
							// otherwise the avatar URL is requested. Animations do not autoplay,
							// and passing the old controller lets the image pipeline reuse it when
							// the header is rebound. Any failure is logged and the title is still
							// set below.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.settings.theme.PrimaryBgColor
										.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder
															.newBuilderWithSource(UriUtil
																	.getUriForResourceId(R.drawable.default_avatar_dark))
															.build());
									builder.setAutoPlayAnimations(false);
									cardIcon.setController(builder
											.setOldController(cardIcon.getController()).build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder
															.newBuilderWithSource(UriUtil
																	.getUriForResourceId(R.drawable.default_avatar_light))
															.build());
									builder.setAutoPlayAnimations(false);
									cardIcon.setController(builder
											.setOldController(cardIcon.getController()).build());
								}
							} else {
								// Request avatar
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(
												ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(avatarUrl))
														.build());
								builder.setAutoPlayAnimations(false);
								cardIcon.setController(builder
										.setOldController(cardIcon.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView cardHeader = (TextView) view
							.findViewById(R.id.card_header_title);
					if (cardHeader != null) {
						// mTitle is the title given through setTitle in initCardHeader.
						cardHeader.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							cardHeader.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							cardHeader.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}

					}

				}
			}

		}

		/**
		 * key decides what a tap does; label, value and iconRes feed setupChildView.
		 */
		public final class AccountItem extends DefaultListObject {
			public String key;
			public String label;
			public String value;
			public int iconRes;

			public AccountItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(
							ListObject object) {
						AccountItem cardData = (AccountItem) object;

						// Taps are dispatched by key string, and each branch opens its activity
						// with the module id. Keys matching no branch do nothing.
						if (cardData.key.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("PROFILE")
								&& account.isSignedIn()) {
							Intent intent = new Intent(appContext,
									ForumProfileActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.putExtra("ARG_USER_NAME", account.user.userName);
							intent.putExtra("ARG_USER_ID", account.user.userId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign in and sign up are started through the hosting activity with
							// request codes 3 and 7, so their results are delivered to that
							// activity.
							getActivity()
									.startActivityForResult(
											intent,
											3);
						} else if (cardData.key.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity()
									.startActivityForResult(
											intent,
											7);
						} else if (cardData.key.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; "no" only dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Local sign-out happens at once on the UI thread.
													// The user and stored credentials are cleared and
													// the drawer is refreshed without waiting for the
													// server call in SignOutTask. Only a MainActivity
													// host has a drawer.
													account.user = null;
													appContext.credentialStore.setUserName(account,
															null);
													appContext.credentialStore.setPassword(account,
															null);
													SignOutTask signOutTask = new SignOutTask();
													signOutTask
															.execute(new Void[0]);

													if (getActivity() instanceof MainActivity)
														((MainActivity) getActivity())
																.refreshDrawer();
												}
											}).setNegativeButton(getString(R.string.no), null)
									.show();
						}
					}
				});
			}
		}
	}

	/**
	 * Forum actions card with a fixed title. initCardHeader never assigns ForumHeader.iconUrl, so
	 * the header icon is hidden.
	 */
	public final class ForumCard extends CardWithList {
		private List<ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumHeader header = new ForumHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			// People is listed for signed-in users, or for guests when the forum allows it
			if (account.config != null && !account.isPeopleDisabled()
					&& ((account.config.guestPeopleEnabled != null
							&& account.config.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn())) {
				ForumItem card = new ForumItem(this);
				card.label = getString(R.string.people);
				card.key = "PEOPLE";
				card.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(card);
			}

			{
				// Statistics is always listed, last. A guest on a forum with guestPeopleEnabled
				// "1" and People not disabled gets PEOPLE, STATISTICS.
				ForumItem card = new ForumItem(this);
				card.label = getString(R.string.statistics);
				card.key = "STATISTICS";
				card.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(card);
			}

			return items;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public View setupChildView(ListObject item, View view) {
			TextView cardLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView cardValue = (TextView) view
					.findViewById(R.id.row_value);
			ImageView cardIcon = (ImageView) view
					.findViewById(android.support.v4.R.id.icon);
			ForumItem card = (ForumItem) item;
			cardLabel.setText(card.label);
			cardValue.setText(card.value);
			cardIcon.setImageResource(card.iconRes);
			cardIcon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class ForumHeader extends CardHeader {
			public ForumHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public String iconUrl;
			
			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView cardIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardIcon != null) {
						// Unlike AccountHeader, an empty URL hides the icon view instead of
						// showing a default image.
						if (TextUtils.isEmpty(iconUrl)) {
							cardIcon.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(
												ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(iconUrl))
														.build());
								builder.setAutoPlayAnimations(false);
								cardIcon.setController(builder
										.setOldController(cardIcon.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}

					}
					TextView cardHeader = (TextView) view
							.findViewById(R.id.card_header_title);
					if (cardHeader != null) {
						cardHeader.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							cardHeader.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							cardHeader.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}

					}

				}
			}

		}

		/**
		 * Same pattern as AccountItem: the key picks the activity on tap, and unknown keys are
		 * ignored.
		 */
		public final class ForumItem extends DefaultListObject {
			public String key;
			public String label;
			public String value;
			public int iconRes;

			public ForumItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(
							ListObject object) {
						ForumItem cardData = (ForumItem) object;

						if (cardData.key.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardData.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Performs the server-side sign-out, then reloads the cards once it finishes.
	 */
	private final class SignOutTask extends BaseTask {
		private boolean updated;

		@Override
		protected Object doInBackground() {
			updated = appContext.forumManager.signOut(moduleId);
			// The session id and cookies are cleared after signOut returns, whatever its result,
			// so the manager stops carrying the old session.
			appContext.forumManager.sessionId = null;
			appContext.forumManager.sessionCookies = null;
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// The cards are rebuilt as a guest's once the session is gone.
				if (!isAdded())
					return;
				// account.user was nulled before this task started, so this load goes through
				// loadAccount's sign-in branch before the cards are rebuilt.
				loadTask = new LoadCardsTask();
				loadTask.execute(new Void[0]);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * View animations do not change a view's visibility, so this listener sets the bar to GONE
	 * when the fade ends; without it the bar would show again.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
