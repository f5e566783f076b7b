/*
 * Keeps each field in the private "forum_credentials" preferences under a key made of the field
 * name and the module id, so each module has its own credentials.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.Account;

/**
 * The forum user name and password of each Account, kept in SharedPreferences. Null clears.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(Account account) {
		// For module 1 the key is "userName.1". The result is null when nothing was stored or the
		// value was cleared.
		return preferences.getString("userName." + account.moduleId, null);
	}

	public void setUserName(Account account, String userName) {
		// apply() updates the in-memory value at once and writes to disk later, so a get right
		// after this sees the new value.
		preferences.edit().putString("userName." + account.moduleId, userName).apply();
	}

	public String getPassword(Account account) {
		return preferences.getString("password." + account.moduleId, null);
	}

	public void setPassword(Account account, String password) {
		preferences.edit().putString("password." + account.moduleId, password).apply();
	}
}
