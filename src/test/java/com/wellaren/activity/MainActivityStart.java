/*
 * Starts MainActivity, then polls every 10 ms until the forum card becomes visible, draining the
 * main looper on each pass so that onPostExecute can run. It then prints each card's title and row
 * labels, and every visible menu title, without asserting anything.
 */
package com.wellaren.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iskcon.recipes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: MainActivity under Robolectric (its host here) against the forum at
 * settings.json's URL; prints what the account screen shows once its cards are loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {
	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (activity.findViewById(R.id.card_forum).getVisibility() != View.VISIBLE) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more drain runs any work that the last load step posted before the cards are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.card_account, R.id.card_forum }) {
			ViewGroup card = (ViewGroup) activity.findViewById(id);
			for (int i = 0; i < card.getChildCount(); i++) {
				// Child 0 of each card is its header, and the later children are rows with a
				// row_label view.
				TextView label = (TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
				System.out.println((i == 0 ? "Card: " : "  row: ") + label.getText());
			}
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("Menu: " + menu.getItem(i).getTitle());
			}
		}
	}
}
