/*
 * Offers public post, private post and draft-save buttons for an article, plus optional Twitter
 * and Facebook toggles. setup() must run before show(): it stores the PostTasks and PostSets,
 * builds a DraftSave, inflates the layout and wires the toggles and buttons. Toggle changes write
 * 0 or 1 into the shared snsSetting through reflection. A post button passes snsSetting and
 * postSets to the matching ArticlePostInterface.run. The public postSuccess, postFailure and
 * postCancel methods report outcomes; failure and cancel also save a draft.
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.activity.ArticlePostActivity;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.post_util.DraftSave;
import jp.solvolin.blog_lite.post_util.PostSets;
import jp.solvolin.blog_lite.post_util.TimeStamp;

public class ArticlePostDialog extends Dialog{

	private final ArticlePostActivity activity;
	/**
	 * Shared state: the toggle listener writes it and the click listener reads it. It starts at
	 * 0/0, so a removed or unseeded toggle posts as 0.
	 */
	private final SNSSetting snsSetting = new SNSSetting();

	/**
	 * Application context, used only to build the DraftSave.
	 */
	private Context context = null;

	public PostTasks postTasks = null;
	public PostSets postSets = null;

	/**
	 * Assigned only in setup(); postFailure, postCancel and the draft button dereference it, so
	 * they need setup() to have run first.
	 */
	private DraftSave draftSave;

	public ArticlePostDialog(final ArticlePostActivity activity) {
		super(activity);
		this.activity = activity;
		context = activity.getApplicationContext();
	}

	/**
	 * Android requires window features to be requested before content is set, which is why setup()
	 * calls this ahead of setContentView.
	 */
	private void initDialog(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 投稿的ボタンON,OFF
	 */
	private void initButton(){

		LinearLayout layout =
				(LinearLayout)findViewById(R.id.article_post_dialog_layout);

	    ToggleButton twBtn = (ToggleButton)findViewById(R.id.twitter);
	    ToggleButton fbBtn = (ToggleButton)findViewById(R.id.facebook);

	    //新規投稿時のみtwbtn有効
  		if(postSets.editRequest == null){

  			if (postSets.enable_twitter != null
  				&& postSets.enable_twitter.equals("1")){

  				// post_twitter must parse as an integer here; a null or non-numeric value throws
  				// NumberFormatException. For example, "1" gives twitter = 1 and a checked toggle,
  				// and the listener is attached only after setChecked.
  				snsSetting.twitter = Integer.valueOf(postSets.post_twitter);
  				twBtn.setChecked(getPostTwitter());
  				setRadioCheckListner(R.id.twitter);
  			}
  			else{
  				layout.removeView(twBtn);
  			}

  			if (postSets.enable_facebook != null
  				&& postSets.enable_facebook.equals("1")){

  				snsSetting.facebook = Integer.valueOf(postSets.post_facebook);
  				fbBtn.setChecked(getPostFacebook());
  				setRadioCheckListner(R.id.facebook);
  			}
  			else{
  				layout.removeView(fbBtn);
  			}
  		}
  		else{
  			//編集の場合
  			if (postSets.enable_twitter != null
  				&& postSets.enable_twitter.equals("0")){
  				// In edit mode a toggle is removed only when its flag is exactly "0"; null or any
  				// other value keeps it. No listener is attached and snsSetting is not seeded,
  				// though, so both values stay 0.
  				layout.removeView(twBtn);
  			}

  			if (postSets.enable_facebook != null
  				&& postSets.enable_facebook.equals("0")){
  				layout.removeView(fbBtn);
  			}

  		}
	}

  	/**
  	 * True only for the exact string "1"; null or any other value gives false.
  	 */
  	private boolean getPostTwitter(){
  		return (postSets.post_twitter != null && postSets.post_twitter.equals("1"));
  	}
  	private boolean getPostFacebook(){
  		return (postSets.post_facebook != null && postSets.post_facebook.equals("1"));
  	}

	private void initController(){
		// All three action buttons share one listener that dispatches by view id.
		setButtonClickListner(R.id.post_public, R.id.post_private, R.id.draft);
	}

	/**
	 * ArticlePostDialog を使う前に必要
	 */
	public void setup(PostTasks postTasks, PostSets postSets){

		// Java asserts run only when assertions are enabled; otherwise a null task surfaces as a
		// NullPointerException when its button is clicked.
		assert (postTasks.post_public != null && postTasks.post_private != null):
			"some tasks are null.";

		this.postSets = postSets;
		this.postTasks = postTasks;

		// The callback toasts draft_message through the activity when DraftSave reports its
		// result.
		draftSave = new DraftSave(context, postSets, new DraftSave.Callback() {

			@Override
			public void onResult() {
				activity.showToast(R.string.draft_message);
			}
		});

		// Order matters: the feature request comes before setContentView, and
		// initButton/initController need the inflated views for findViewById.
		initDialog();
		setContentView(R.layout.article_post_dialog);
		initButton();
		initController();
	}
	@Override
	public void show() {
		// With assertions disabled this check is skipped, and show() proceeds even if setup() was
		// never called.
		assert (postTasks != null && postSets != null):
			"ArticlePostDialog#setup(PostTask,PostSets) is not call";

		super.show();
	}

	/**
	 * ボタンのクリック処理
	 * @param idSets ボタンのR file id
	 */
	private void setButtonClickListner(int... idSets) {

		CustomOnClickLitener listner = new CustomOnClickLitener();

		for (int id: idSets) {
            Button button = (Button)findViewById(id);
            button.setOnClickListener(listner);
		}
	}

	/**
	 * SNS投稿フラグを作成
	 */
	private void setRadioCheckListner(int... idSets) {
		CustomToggleChangedListner listner = new CustomToggleChangedListner();

		for (int id: idSets) {
			ToggleButton toggleButton = (ToggleButton)findViewById(id);
			toggleButton.setOnCheckedChangeListener(listner);
		}
	}

	/**
	 * 投稿成功
	 */
	public void postSuccess(){
		// Toasts first, then opens the article list and finishes the hosting activity.
		activity.showToast(R.string.success_upload);
		activity.callArticleList();
		activity.finish();
	}

	/**
	 * 投稿失敗
	 */
	public void postFailure(){
		draftSave.apply();
		activity.showToast(R.string.blog_update_fail);
	}

	/**
	 * キャンセルした場合
	 */
	public void postCancel(){
		// Saves the current postSets as a draft, then shows the cancel toast and the draft toast
		// in turn.
		draftSave.apply();
		activity.showToast(R.string.sending_cancel);
		activity.showToast(R.string.draft_message);
	}

	/**
	 * The field names must match the strings passed to setSyncStatus, because that method looks
	 * them up by reflection.
	 */
	public class SNSSetting{
		public int twitter = 0;
		public int facebook = 0;
	}

	public interface ArticlePostInterface{

		Integer articlePost(SNSSetting snsSetting, PostSets postSets);
		void postedProcess(boolean result);
		void showPostResultMessage(int result);

		/**
		 * run receives a callback; the click listener in this class always passes null.
		 */
		void run(SNSSetting snsSetting, PostSets postSets, ArticlePostInterface callback);
	}

	/**
	 * 各投稿処理を共通化
	 *
	 */
	public class PostTasks{
		public ArticlePostInterface post_public;
		public ArticlePostInterface post_private;
	}

	public class CustomOnClickLitener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			PostTasks uploadTasks = postTasks;

			// The timestamp is refreshed on every button click, including the draft button,
			// whenever newRequest is present.
			if(postSets.newRequest != null){
				postSets.newRequest.createstamp = TimeStamp.createStamp();
			}

			Dumper.d("-------post-snsSetting-tw-fb------"
					+ snsSetting.twitter
					+ snsSetting.facebook);

			switch(v.getId()){

				case R.id.post_public:
					// Post buttons do not dismiss the dialog here; only the draft branch does.
					uploadTasks.post_public.run(snsSetting, postSets, null);
					break;
				case R.id.post_private:
					uploadTasks.post_private.run(snsSetting, postSets, null);
					break;

				case R.id.draft:
					// Saves the draft before dismissing.
					draftSave.apply();
					dismiss();
					break;

			}

		}


    }

	//SNSSetting のフィールドをリフレクションで名前指定して更新する（複数選択可）
	private class CustomToggleChangedListner implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.twitter:
				setSyncStatus("twitter", isChecked);
				break;
			case R.id.facebook:
				setSyncStatus("facebook", isChecked);
				break;
			default:
				break;
			}
		}


		/**
		 * getField finds only public fields, and the name must match exactly. For example,
		 * ("facebook", true) sets snsSetting.facebook to 1. Any reflection failure is rethrown
		 * unchecked.
		 */
		public void setSyncStatus(String snsname, boolean isChecked){

			try {
				SNSSetting.class.getField(snsname)
		    		.setInt(snsSetting, isChecked == true ? 1 : 0);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
