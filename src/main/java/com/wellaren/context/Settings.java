/*
 * Plain fields that Gson fills from settings.json by matching names, so renaming a field breaks
 * the mapping.
 */
package com.wellaren.context;

/**
 * The app's settings, as read from assets/settings.json.
 */
public class Settings {
	public Theme theme;
	public String forumUrl;
	public long forumModuleId;

	public static class Theme {
		// "DARK" or any other value for light
		public String PrimaryBgColor;
		// a colour that Color.parseColor reads
		public String ActionBarBgColor;
	}
}
