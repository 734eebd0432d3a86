package com.dalnovio.yimaxingtianxia.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalnovio.yimaxingtianxia.R;
import com.dalnovio.yimaxingtianxia.main.MainActivity;
import com.dalnovio.yimaxingtianxia.my.MyFragment;

import org.robolectric.Robolectric;

/** Opens the launcher's Me tab and taps one of its rows; finds a fragment an activity holds. */
public final class MeTab {
	private MeTab() {}

	/** Returns the intent the row with this id started. */
	public static Intent tap(int rowId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(main).getView().findViewById(rowId).performClick();
		Intent next;
		while ((next = shadowOf(main).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(main.getPackageName())) return next;
		return null;
	}

	/** Taps the Me tab of the launcher and returns its MyFragment. */
	public static MyFragment open(MainActivity main) {
		main.findViewById(R.id.rb_my).performClick();
		return fragment(main, MyFragment.class);
	}

	/** Idles the main looper and returns the activity's fragment of this type. */
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}
}
