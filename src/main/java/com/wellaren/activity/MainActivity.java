/*
 * Hosts the forum account fragment inside a drawer layout. onCreate colours the action bar from
 * the settings theme, adds the fragment for the configured module only on a fresh start, and keeps
 * the drawer title in step with that module's Account from the shared ForumManager. Results from
 * the sign-in and sign-up screens come back to this activity and are passed on to the fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.iskcon.recipes.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The app's main screen: the forum account screen, with a drawer that shows who is signed in.
 */
public class MainActivity extends AppCompatActivity {
	private ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (ApplicationContext) getApplication();
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot read,
		// which ends onCreate.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
		((DrawerLayout) findViewById(R.id.drawer)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				refreshDrawer();
			}
		});
		// On recreation the fragment manager restores the old fragment itself, and adding another
		// here would stack a second one.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", appContext.settings.forumModuleId);
			Fragment fragment = new ForumAccountFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
		// The title is set once here so it is right before the first open, and the listener renews
		// it on each open because sign-in can change it in between.
		refreshDrawer();
	}

	public void refreshDrawer() {
		// getAccount creates the Account on first use, so it is never null here, and user stays
		// null until a load signs in, which shows the account string.
		Account account = appContext.forumManager.getAccount(appContext.settings.forumModuleId);
		((TextView) findViewById(R.id.drawer_title)).setText(
				account.isSignedIn() ? account.user.userName : getString(R.string.account));
	}

	// Sign in (3) and sign up (7) are started through this activity; an OK reloads the account
	// screen's cards (its request 111).
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK
				&& fragment instanceof ForumAccountFragment) {
			fragment.onActivityResult(111, resultCode, data);
		}
	}
}
