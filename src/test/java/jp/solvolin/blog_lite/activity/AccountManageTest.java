/*
 * Checks the account screen against the seeded service. Each slot shows its signed-in email, or
 * the no-login text when empty; the current account is drawn red and other signed-in ones green.
 * Tapping an empty slot starts LoginActivity for that slot without making it current, and tapping
 * a signed-in slot makes it current. The second test starts with nothing stored.
 */
package jp.solvolin.blog_lite.activity;

import static jp.solvolin.blog_lite.Host.HANAKO;
import static jp.solvolin.blog_lite.Host.TARO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.R;

/** Account manage. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

	@Test
	public void slotsShowTheirAccountsAndATapSwitchesOrSignsIn() throws Exception {
		Host.service();
		Host.signIn(HANAKO, 0, true);
		// Signing the second account into slot 2 without making it current leaves slot 1 empty
		// between two accounts.
		Host.signIn(TARO, 2, false);
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		TextView first = manage.findViewById(R.id.account_email_1);
		TextView second = manage.findViewById(R.id.account_email_2);
		TextView third = manage.findViewById(R.id.account_email_3);
		assertEquals(HANAKO, first.getText().toString());
		assertEquals(Color.RED, first.getCurrentTextColor());
		assertEquals(manage.getString(R.string.accountmanage_nologin), second.getText().toString());
		assertEquals(TARO, third.getText().toString());
		assertEquals(Color.GREEN, third.getCurrentTextColor());

		// The empty middle slot asks LoginActivity for index 1, with set_current_account false and
		// request code 1.
		second.performClick();
		ShadowActivity.IntentForResult login = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.intent.getIntExtra("account_index", -1));
		assertEquals(false, login.intent.getBooleanExtra("set_current_account", true));
		assertEquals(1, login.requestCode);

		// Tapping the third slot switches the current account, and the colours swap on the screen
		// that is already open.
		third.performClick();
		assertEquals(TARO, manage.getCurrentAccount().get("email"));
		assertEquals(Color.RED, third.getCurrentTextColor());
		assertEquals(Color.GREEN, first.getCurrentTextColor());
	}

	@Test
	public void slotsWorkBeforeAnyAccountOrCurrentAccountIsStored() throws Exception {
		Host.service();
		AccountManageActivity empty = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		TextView slot = empty.findViewById(R.id.account_email_1);
		assertEquals(empty.getString(R.string.accountmanage_nologin), slot.getText().toString());
		// With no account stored, making slot 0 current must throw IOException.
		try {
			empty.setCurrentAccount(0);
			fail();
		} catch (IOException expected) {
		}
		slot.performClick();
		assertEquals(0, shadowOf(empty).getNextStartedActivityForResult().intent.getIntExtra("account_index", -1));

		// Signing in without setCurrent leaves no current account, so slot 1 stays green until it
		// is tapped.
		Host.signIn(HANAKO, 0, false);
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		TextView first = manage.findViewById(R.id.account_email_1);
		assertEquals(HANAKO, first.getText().toString());
		assertEquals(Color.GREEN, first.getCurrentTextColor());
		first.performClick();
		assertEquals(HANAKO, manage.getCurrentAccount().get("email"));
		assertEquals(Color.RED, first.getCurrentTextColor());
	}
}
