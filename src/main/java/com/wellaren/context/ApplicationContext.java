/*
 * Builds the app-wide objects once, in this order: Fresco, then the Settings that Gson parses from
 * assets/settings.json, then a ForumManager for the configured URL and the CredentialStore.
 * Screens reach these objects by casting getApplication().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.forum.ForumManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The app's Application: settings from assets/settings.json, the forum manager and the credential
 * store, shared by every screen.
 */
public class ApplicationContext extends Application {
	public Settings settings;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		try (Reader reader = new InputStreamReader(getAssets().open("settings.json"), "UTF-8")) {
			settings = new Gson().fromJson(reader, Settings.class);
		} catch (IOException ex) {
			// A missing or unreadable settings file stops the app from starting, since every
			// screen needs the settings.
			throw new IllegalStateException(ex);
		}
		forumManager = new ForumManager(settings.forumUrl);
		credentialStore = new CredentialStore(this);
	}

	// Screens are started from this context, which Android allows only as a new task.
	@Override
	public void startActivity(Intent intent) {
		// addFlags changes the caller's Intent itself and returns it.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
