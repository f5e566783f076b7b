/*
 * Drives MainActivity and its account fragment under Robolectric against a ForumServer on a free
 * port, and checks the card rows, menu items, drawer title and started screens. Each test picks
 * its case by changing the server's data properties, the settings or the stored credentials before
 * launch. Loads run on BaseTask's single thread, so the helpers drain the main looper until the
 * fragment's task reads FINISHED, and holdTasks blocks that thread to catch the screen mid-load.
 */
package com.wellaren.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.*;

import com.iskcon.recipes.R;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.helper.ColorUtil;
import com.wellaren.util.BaseTask;

import forumstub.ForumServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The account screen's jobs, started from MainActivity against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These are the same objects the activity uses, so a test's writes to them change what the
	 * screen loads.
	 */
	private ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private Account account = app.forumManager.getAccount(app.settings.forumModuleId);
	private ForumServer server;
	private AppCompatActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new ForumServer("stubs/forum.properties");
		// start(0) lets the server choose a port and returns it. The trailing slash is needed
		// because request appends the path directly.
		app.forumManager.url = "http://localhost:" + server.start(0) + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitLoaded();
	}

	private void waitLoaded() {
		// Waits until the fragment has created a task and that task's onPostExecute has run.
		waitFor(() -> loadTask() != null && loadTask().status == BaseTask.Status.FINISHED);
	}

	private BaseTask loadTask() {
		try {
			// Reads the fragment's private loadTask field by reflection, so renaming that field
			// breaks these tests.
			Field field = ForumAccountFragment.class.getDeclaredField("loadTask");
			field.setAccessible(true);
			return (BaseTask) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.content));
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	private void store(String userName, String password) {
		app.credentialStore.setUserName(account, userName);
		app.credentialStore.setPassword(account, password);
	}

	// Holds the thread that all tasks share in turn until the latch opens.
	private static CountDownLatch holdTasks() {
		CountDownLatch latch = new CountDownLatch(1);
		// This task is queued first on the single shared thread, so every later task waits behind
		// it until countDown.
		new BaseTask() {
			protected Object doInBackground() {
				try {
					latch.await();
				} catch (InterruptedException ex) {
				}
				return null;
			}
			protected void onPreExecute() {}
			protected void onPostExecute(Object result) {}
			protected void onCancelled() {}
		}.execute();
		return latch;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Runs at most 1000 rounds of about 10 ms, roughly ten seconds, and each round first runs
		// the main thread's posted work.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}
		// Checked once more after the loop, so a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	// The card's header title, then each row's label
	private List<String> card(int id) {
		List<String> labels = new ArrayList<String>();
		ViewGroup card = (ViewGroup) activity.findViewById(id);
		for (int i = 0; i < card.getChildCount(); i++) {
			// For a guest the result is, for example, [Account, Sign in, Sign up].
			labels.add(text(card.getChildAt(i), i == 0 ? R.id.card_header_title : R.id.row_label));
		}
		return labels;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tap(int cardId, String label) {
		((ViewGroup) activity.findViewById(cardId)).getChildAt(card(cardId).indexOf(label)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started(Class<?> screen) {
		// Screens are started through the Application, so the intent is taken from its shadow.
		// Each intent must carry module id 1 and the new-task flag.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	private MenuItem searchItem() {
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
	}

	private void refresh() {
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitLoaded();
	}

	@Test
	public void guestSeesCardsAfterTheLoad() {
		// While the thread is held, the load cannot finish, so the progress view shows and both
		// cards stay GONE.
		CountDownLatch latch = holdTasks();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
		latch.countDown();
		waitLoaded();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
		// Advances the looper clock one second, so that work posted with a delay also runs before
		// the progress view is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void signedInUserSeesAccountRows() {
		store("alice", "wonderland");
		launch();
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
		((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
		assertEquals("alice", text(activity.getWindow().getDecorView(), R.id.drawer_title));
	}

	@Test
	public void rowsFollowConfigAndPermissions() {
		// With both options off, a guest loses the Sign up row and the People row.
		server.data.setProperty("config.signUpEnabled", "0");
		server.data.setProperty("config.guestPeopleEnabled", "0");
		launch();
		assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
		// bob may neither message nor converse, and a forum with people disabled lists none
		server.data.setProperty("config.peopleDisabled", "1");
		// Clears the cached config, so the rows after the refresh come only from the new load.
		account.config = null;
		store("bob", "builder");
		refresh();
		assertEquals(asList("bob", "Profile", "Sign out"), card(R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void wrongPasswordStaysGuest() {
		// The server refuses this password, so login returns false, user stays null and the guest
		// rows show.
		store("alice", "rabbit");
		launch();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void darkThemePicksDarkLayouts() {
		// Set before launch so that the first build of the cards sees the dark theme.
		app.settings.theme.PrimaryBgColor = "DARK";
		launch();
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
	}

	@Test
	public void refreshReloadsUnlessALoadRuns() throws Exception {
		// With the server down, every request throws, and config stays null, so every
		// config-driven row is off.
		server.stop();
		launch();
		// a failed load still shows the cards
		assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
		startServer();
		CountDownLatch latch = holdTasks();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		BaseTask running = loadTask();
		// A second refresh while the held load is still RUNNING must keep the same task.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask());
		latch.countDown();
		waitLoaded();
		assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void rowTapsOpenTheirScreens() {
		store("alice", "wonderland");
		launch();
		// started() removes each intent from the queue, so the checks must follow the order of the
		// taps.
		tap(R.id.card_account, "Messages");
		started(ForumMessageActivity.class);
		tap(R.id.card_account, "Conversations");
		started(ForumConversationActivity.class);
		tap(R.id.card_account, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
		tap(R.id.card_forum, "People");
		started(ForumPeopleActivity.class);
		tap(R.id.card_forum, "Statistics");
		started(ForumStatisticsActivity.class);
	}

	@Test
	public void signInStoresCredentialsAndReloads() {
		launch();
		tap(R.id.card_account, "Sign up");
		// The activity starts Sign up and Sign in for a result with codes 7 and 3, the codes that
		// MainActivity.onActivityResult forwards.
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		tap(R.id.card_account, "Sign in");
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());

		Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		EditText password = (EditText) signIn.findViewById(R.id.password);
		((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
		// Only the user name is set at this point, so the password field gets the error and
		// nothing is stored.
		signIn.findViewById(R.id.sign_in).performClick();
		assertEquals("Required", password.getError().toString());
		assertNull(app.credentialStore.getUserName(account));
		password.setText("wonderland");
		signIn.findViewById(R.id.sign_in).performClick();
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

		// The OK is forwarded to the fragment as request 111, which starts a load with the stored
		// credentials.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitLoaded();
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		store("alice", "wonderland");
		launch();
		// The cookie is kept here to prove at the end that the server no longer accepts it.
		String cookie = app.forumManager.sessionCookies;
		tap(R.id.card_account, "Sign out");
		// The negative button cancels, so the account stays signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(account.isSignedIn());
		tap(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The local state is cleared right after confirming, while the session fields and the
		// guest rows change later and are awaited below.
		assertFalse(account.isSignedIn());
		assertNull(app.credentialStore.getUserName(account));
		assertNull(app.credentialStore.getPassword(account));
		assertEquals("Account", text(activity.getWindow().getDecorView(), R.id.drawer_title));
		waitFor(() -> app.forumManager.sessionCookies == null && app.forumManager.sessionId == null);
		waitFor(() -> card(R.id.card_account).equals(asList("Account", "Sign in", "Sign up")));
		// Sending the old cookie to the user endpoint returns 401, which shows the server ended
		// that session.
		HttpURLConnection user = (HttpURLConnection) new URL(app.forumManager.url + "user").openConnection();
		user.setRequestProperty("Cookie", cookie);
		assertEquals(401, user.getResponseCode());
	}

	@Test
	public void signOutInAnotherHost() {
		store("alice", "wonderland");
		// A plain AppCompatActivity with MainActivity's layout but none of its code, so sign-out
		// must work without the drawer listener or result forwarding.
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.setContentView(R.layout.main);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(new Bundle());
		fragment.getArguments().putLong("ARG_MODULE_ID", 1);
		// commitNow adds the fragment at once, so loadTask() can find it in R.id.content.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitNow();
		waitLoaded();
		tap(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> card(R.id.card_account).equals(asList("Account", "Sign in", "Sign up")));
	}

	@Test
	public void searchShowsWhenSignedInAndOpensSearch() {
		launch();
		// A guest on a forum without guest search gets no search item.
		assertFalse(searchItem().isVisible());
		store("alice", "wonderland");
		refresh();
		MenuItem search = searchItem();
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("recipes", true);
		assertEquals("recipes", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void guestSearchWithBlackIconsOnALightBar() {
		server.data.setProperty("config.guestSearchEnabled", "1");
		// 0.299·255 + 0.587·235 + 0.114·59 ≈ 220.9, which is over 150, so the icons are black.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		launch();
		assertTrue(searchItem().isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(searchItem().getIcon()).getCreatedFromResId());
	}

	@Test
	public void contrastColorIsWhiteOnDarkAndBlackOnLight() {
		// 0.299·63 + 0.587·81 + 0.114·181 ≈ 87.0, which is below 150, so the result is white.
		assertEquals(Color.WHITE, ColorUtil.getContrastColor(Color.parseColor("#3F51B5")));
		assertEquals(Color.BLACK, ColorUtil.getContrastColor(Color.parseColor("#FFEB3B")));
	}
}
