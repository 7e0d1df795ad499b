/*
 * Confirms a logout. On OK it clears the stored current account in the "authdata_file" preferences
 * and asks the activity to open the login screen. setup() must run before show(), and either
 * button dismisses the dialog.
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.activity.MyTopActivity;

public class LogOutDialog extends Dialog{

	private final MyTopActivity activity;

	public LogOutDialog(MyTopActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setup(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_logout);
  		setButtonClickListner(R.id.select_cancel, R.id.select_ok);
	}

	@Override
	public void show() {
		super.show();
	}

	private void setButtonClickListner(int... idSets) {

		CustomOnClickListner listner = new CustomOnClickListner();

		for (int id: idSets) {
            Button button = (Button)findViewById(id);
            button.setOnClickListener(listner);
		}
	}


	private void logOut(){
		//ここで現在のアカウント idを null にする
  		SharedPreferences pref = activity.getSharedPreferencesPrivate("authdata_file");
  		// commit() writes synchronously, so the cleared account is stored before the login call
  		// below runs.
  		pref.edit().putString("current_account", null)
  			.commit();
		// Called only after the account value has been cleared.
		activity.call_LoginActivity(0);
	}

	private class CustomOnClickListner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Cancel, or any other id, just falls through to dismiss.
			switch(v.getId()){
				case R.id.select_ok:
					logOut();
					break;

				default:
					break;
			}
			dismiss();
		}
	}
}
