/*
 * Confirmation dialog whose OK button finishes the hosting activity and whose cancel button just
 * closes it. setup() must run before show().
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.solvolin.blog_lite.R;

public class SelectDialog extends Dialog{

	private final Activity activity;

	public SelectDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setup(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select);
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

	private class CustomOnClickListner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.select_ok:
					// Finishes the activity first; dismiss() below still runs afterwards for every
					// button.
					activity.finish();
					break;

				default:
					break;
			}
			dismiss();
		}
	}
}
