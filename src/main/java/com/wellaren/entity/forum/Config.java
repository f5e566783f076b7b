/*
 * Gson fills these strings, and a key missing from the JSON leaves its field null.
 */
package com.wellaren.entity.forum;

/**
 * The forum's config; "1" means on.
 */
public class Config {
	public String signUpEnabled;
	public String guestPeopleEnabled;
	public String guestSearchEnabled;
	public String peopleDisabled;
}
