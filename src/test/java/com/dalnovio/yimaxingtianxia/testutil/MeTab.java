package com.dalnovio.yimaxingtianxia.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.MyFragment;

import org.robolectric.Robolectric;

/** Opens the launcher's Me tab and taps one of its rows. */
public final class MeTab {
	private MeTab() {}

	/** Returns the intent the row with this id started. */
	public static Intent tap(int rowId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MyFragment) f.getView().findViewById(rowId).performClick();
		Intent next;
		while ((next = shadowOf(main).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(main.getPackageName())) return next;
		return null;
	}
}
