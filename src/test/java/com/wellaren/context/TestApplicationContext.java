/*
 * Test mode must be set before super.onCreate, where Fresco.initialize runs.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's host takes this in place of ApplicationContext: SoLoader has no native library
 * folder there, so Fresco's start is told it runs in tests.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
