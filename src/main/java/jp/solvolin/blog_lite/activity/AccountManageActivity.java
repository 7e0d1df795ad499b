/*
 * Lets the user pick which of three stored blog accounts is current, or sign in to an empty slot.
 * initialize decodes the account list and the current account from the private authdata_file
 * preferences. buildViews then labels the three text views, marking the current account red and
 * the others green. Tapping a filled slot writes that account as JSON to current_account and moves
 * the red highlight. Tapping an empty slot opens LoginActivity for that slot, and a successful
 * result reruns initialize to redraw.
 */
package jp.solvolin.blog_lite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.R_Util;

import net.arnx.jsonic.JSON;

public class AccountManageActivity extends BlogActivity_Base {

	/**
	 * Three account maps indexed 0..2; a slot whose map has no email is treated as empty.
	 */
	private ArrayList<Map<String, String>> _accounts = null;
	private HashMap<String, String> _currentAccount = null;
	/**
	 * MIN_VALUE means no slot matched the current account. buildViews sets it to 1..3, and
	 * switchCurrentAccount uses it to find the old view to recolor; with MIN_VALUE there is none.
	 */
	private int _currentAccount_index = Integer.MIN_VALUE;
	private R_Util r_util = null;


	@Override
	protected void beforeInitialize() {
		super.beforeInitialize();
		// UIの構築
		setContentView(R.layout.acountmanage);

		r_util = new R_Util();
	}


	@Override
	protected void initialize() {

		SharedPreferences pref = this.getSharedPreferences("authdata_file", MODE_PRIVATE);
		// アカウント情報のJSONデータをデシリアライズ (nothing stored yet gives three empty slots)
		_accounts = getAccountList();

		// 現在アクティブなアカウント情報のJSONデータをデシリアライズ
		String currentAccountJSON = pref.getString("current_account", null);
		if (currentAccountJSON != null) {
			_currentAccount = JSON.decode(currentAccountJSON);
		}

		// 画面の構築
		buildViews();
	}

	public void buildViews() {

		View.OnClickListener l = new mOnClickListener_LoginLogout();

		/*
		 *   3 つのアカウント表示部分を構築
		 */
		for (int i = 1; i <= 3; i++) {
			TextView txView = this.getViewById(r_util.getR_id("account_email_" + i));
			txView.setOnClickListener(l);

			// The views are numbered 1..3 and the stored slots 0..2.
			Map<String, String> account = _accounts.get(i - 1);
			String email = account.get("email");

			// Slots without an email keep the layout's default text and color, but still carry the
			// click listener so they can start a login.
			if ( email != null) {
				txView.setText(email);
				
				//読み込んだアカウントと現在のアカウントが同じなら、赤くする
				if (_currentAccount != null && email.equals(_currentAccount.get("email"))) {
					txView.setTextColor(Color.parseColor("red"));
					// Remembered so a later switch can turn this view back to green.
					_currentAccount_index = i;
				}
				else {
					txView.setTextColor(Color.parseColor("green"));
				}

			}
		}
	}


	/**
	 * 認証画面からアカウント情報を受け取る
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Request code 1 is the login started by loginAccount; rereading the preferences
				// and rebuilding the views lets a newly signed-in slot appear.
				initialize();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class mOnClickListener_LoginLogout implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// クリックイベント処理
			switch (v.getId()) {
			case R.id.account_email_1:
				switchCurrentAccount(1);
				break;
			case R.id.account_email_2:
				switchCurrentAccount(2);
				break;
			case R.id.account_email_3:
				switchCurrentAccount(3);
				break;
			default:

				break;
			}
		}

		/**
		 *  currentAccountを 引数idxのHashMapと切替え
		 */
		public void switchCurrentAccount(int idx) {
			Map<String, String> account = _accounts.get(idx - 1);
			String email = account.get("email");
			if (email == null) {
				// The 1-based view number is converted back to the 0-based slot index for
				// LoginActivity.
				loginAccount(idx - 1);
			}
			else {
				SharedPreferences pref = AccountManageActivity.this.getSharedPreferences("authdata_file", MODE_PRIVATE);
				// Only the preference and the highlight index change here; _currentAccount keeps
				// the value decoded in initialize.
				pref.edit().putString("current_account", JSON.encode(account)).commit();

				TextView oldAccountTxView = (_currentAccount_index == Integer.MIN_VALUE) ? null
						: (TextView)getViewById(r_util.getR_id("account_email_" + _currentAccount_index));
				TextView newAccountTxView = getViewById(r_util.getR_id("account_email_" + idx));

				if (oldAccountTxView != null) {
					oldAccountTxView.setTextColor(Color.parseColor("green"));
				}
				newAccountTxView.setTextColor(Color.parseColor("red"));
				_currentAccount_index = idx;
			}
		}

		/**
		 *  アカウントのログインを行う
		 */
		public void loginAccount(int i) {
			// ログイン認証画面の表示
			Intent intent = new Intent(AccountManageActivity.this, LoginActivity.class);
			intent.putExtra("account_index", i);
			intent.putExtra("set_current_account", false);
			// Request code 1 routes the result back to onActivityResult.
			startActivityForResult(intent, 1);

		}
	}


	@Override
	protected void destraction() {
		// Releases references to the decoded account data.
		_accounts = null;
		_currentAccount = null;
	}

}
