/*
 * Checks the start-up path: the first launch goes splash, intro, main, and a second launch goes
 * from the splash straight to MainActivity.
 */
package com.selbenor.guquan;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppBase {

	/** A first run shows the intro, whose go leads to MainActivity; later runs go there from the splash. */
	@Test
	public void firstRunShowsIntroThenMain() {
		SplashActivity splash = launch();
		BirdManLeadActivity lead = next(splash, BirdManLeadActivity.class);
		((ViewPager) lead.findViewById(R.id.vp_lead)).setCurrentItem(4);
		idle();
		click(lead, R.id.go);
		next(lead, MainActivity.class);
		assertTrue(lead.isFinishing());

		// This second launch in the same test has no intro step.
		next(launch(), MainActivity.class);
	}

	/** The launcher activity, left for its 2 s. */
	private SplashActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Advances the clock past the splash's wait so its next screen has been started.
		idleFor(2000);
		return splash;
	}
}
