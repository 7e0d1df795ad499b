package jp.solvolin.blog_lite.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import jp.solvolin.blog_lite.R;

public class AboutActivity extends Activity {

	/**
	 * Fallback shown when the package lookup fails; otherwise it is replaced by the installed
	 * versionName.
	 */
	private String _version = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		versionTextSetup();
		contactUsButtonSetup();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics 解析用
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytics 解析用
		EasyTracker.getInstance().activityStop(this);
	}

	private void versionTextSetup() {
		TextView versionText = (TextView) findViewById(R.id.version);

		PackageInfo packageinfo;
		try {
			packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			_version = packageinfo.versionName;

			versionText.setText(getString(R.string.solvolin_blog) + _version + "\n" +
					getString(R.string.copyright));

		} catch (PackageManager.NameNotFoundException e) {

			// The lookup failed, so the same text is built with the fallback version.
			versionText.setText(getString(R.string.solvolin_blog) + _version + "\n" +
					getString(R.string.copyright));
		}

	}

	private void contactUsButtonSetup() {
		Button contactUsBtn = (Button) findViewById(R.id.contact_us);
		contactUsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String subject = getText(R.string.inquiry_subject).toString();
				String inquiry = getText(R.string.inquiry).toString();
				String terminalInformationStr = getText(R.string.terminal_information).toString();
				// The blank lines after the inquiry label leave space for the user's message above
				// the device details.
				String terminalInformation =
						inquiry + ":\n\n\n\n\n"
								+ terminalInformationStr + ":\n"
								+ "Manufacturer " + Build.MANUFACTURER + "\n"
								+ "Model " + Build.MODEL + "\n"
								+ "Android " + Build.VERSION.RELEASE + "\n"
								+ "AP Ver " + _version;

				Uri uri = Uri.parse("mailto:info@mail.example");
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
				Intent i = new Intent(Intent.ACTION_SENDTO, uri);
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT, terminalInformation);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		});
	}
}
