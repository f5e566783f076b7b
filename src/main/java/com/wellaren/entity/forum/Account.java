/*
 * Holds one module's state, which ForumManager fills in. Every check returns false while config or
 * user is still null, so an account before its first load reads as signed out with each option
 * off.
 */
package com.wellaren.entity.forum;

/**
 * One forum module's account: the forum's config and the signed-in user, null for a guest.
 */
public class Account {
	public final long moduleId;
	public Config config;
	public User user;

	public Account(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchAllowed() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isPeopleDisabled() {
		return config != null && "1".equals(config.peopleDisabled);
	}

	public boolean canMessage() {
		return user != null && user.canMessage;
	}

	public boolean canConversation() {
		return user != null && user.canConversation;
	}
}
