/*
 * Checks PasswordInputView's finish callback and its six-digit limit, counting listener calls in a
 * field.
 */
package com.dalnovio.yimaxingtianxia.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputViewTest {
    /**
     * JUnit builds a new test instance for each test method, so this count starts at 0 in both
     * tests.
     */
    private int finished;

    private PasswordInputView newView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordInputView view = new PasswordInputView(activity, null);
        view.setOnFinishListener(new PasswordInputView.OnFinishListener() {
            @Override
            public void setOnPasswordFinished() {
                finished++;
            }
        });
        return view;
    }

    @Test
    public void finishesOnlyWhenSixDigitsAreIn() {
        PasswordInputView view = newView();
        view.setText("12345");
        assertEquals(0, finished);
        // Five digits did not fire the listener; the sixth, appended, fires it exactly once.
        view.append("6");
        assertEquals(1, finished);
        assertEquals("123456", view.getOriginText());
        assertEquals(view.getMaxPasswordLength(), view.getOriginText().length());
    }

    @Test
    public void inputBeyondSixDigitsIsCut() {
        PasswordInputView view = newView();
        view.setText("1234567");
        assertEquals("123456", view.getOriginText());
        // Seven digits were cut to six and fired once; clearing to empty must not fire again.
        view.setText("");
        assertEquals(1, finished);
    }
}
