/*
 * Asks whether to pick an image from the album or take one with the camera. The choice is
 * forwarded to the hosting activity's openGallery or openCamera. setup() must run before show(),
 * and any click dismisses the dialog afterwards.
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.camera.Activity_WithDeviceImageUtils;

public class ListDialog extends Dialog{
	private final Activity_WithDeviceImageUtils activity;

	public ListDialog(Activity_WithDeviceImageUtils activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Requests no title before inflating the layout, then wires both buttons to one listener.
	 */
	public void setup(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
  		setButtonClickListner(R.id.album_select, R.id.camera_select);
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
			// Dispatches on the clicked view's id; unknown ids fall to default and only dismiss.
			switch(v.getId()){
				case R.id.album_select:
					activity.openGallery();
					break;

				case R.id.camera_select:
					activity.openCamera();
					break;
				default:
					break;
			}
			// Runs after any branch, so the dialog closes once the activity call returns.
			dismiss();
		}
	}

}
