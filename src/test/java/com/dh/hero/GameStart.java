package com.dh.hero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import offerwall.OfferWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: GameActivity in Robolectric, its host, with the stand-ins of stubs/ and the offer
 * wall's server stand-in; prints what the app logged. Run by name: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Every log line goes to standard output as it is written; that is this run's output.
		ShadowLog.stream = System.out;
		OfferWallServer server = OfferWallServer.start();
		try {
			Robolectric.buildActivity(GameActivity.class).setup();
			// Waits up to about 10 seconds for the offer wall to load from the server.
			OfferWallTest.await(UnityBridge::hasOfferWall);

			UnityBridge.showOfferWall();
			shadowOf(Looper.getMainLooper()).idle();
			View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
			StringBuilder shown = new StringBuilder("offer wall shows:");
			for (TextView text : OfferWallTest.find(dialog, TextView.class)) {
				shown.append(" [").append(text.getText()).append(']');
			}
			System.out.println(shown);
		} finally {
			// In finally, so the server stops even when a step throws.
			server.stop();
		}
	}
}
