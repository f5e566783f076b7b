/*
 * Checks that both fields are filled in, then writes them to the CredentialStore under the Account
 * of the intent's module id and finishes with RESULT_OK. It never contacts the server, because the
 * caller signs in later with the stored values.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iskcon.recipes.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;

/**
 * Takes the forum user name and password, stores them for the module's Account and returns OK;
 * the account screen then signs in with them.
 */
public class ForumSignInActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signIn();
			}
		});
	}

	private void signIn() {
		EditText userName = (EditText) findViewById(R.id.user_name);
		EditText password = (EditText) findViewById(R.id.password);
		// Checks the user name first and stops at the first empty field, so one error shows at a
		// time and nothing is stored.
		for (EditText field : new EditText[] { userName, password }) {
			if (TextUtils.isEmpty(field.getText())) {
				field.setError(getString(R.string.required));
				return;
			}
		}
		ApplicationContext appContext = (ApplicationContext) getApplication();
		// If ARG_MODULE_ID is missing, the id defaults to 0, which is a separate Account in the
		// manager's map.
		Account account = appContext.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		appContext.credentialStore.setUserName(account, userName.getText().toString());
		appContext.credentialStore.setPassword(account, password.getText().toString());
		setResult(RESULT_OK);
		finish();
	}
}
