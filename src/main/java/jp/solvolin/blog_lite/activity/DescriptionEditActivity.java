/*
 * Screen for editing an article body as text with inline tags. Bold, italic and colour wrap the
 * selection, while pictograms, speech results and picked images go in at the cursor. initialize
 * reads the body, the thumbnail width and the image paths from the intent and wires every button
 * to one EditorClickListener. The camera, gallery and cropping callbacks of
 * Activity_WithDeviceImageUtils end in addImage, which grows the path list. The done button
 * returns the body and the path list with RESULT_OK.
 */
package jp.solvolin.blog_lite.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.camera.Activity_WithDeviceImageUtils;
import jp.solvolin.blog_lite.framework.utility.DescriptionEditHtmlConvert;
import jp.solvolin.blog_lite.framework.utility.U;
import jp.solvolin.blog_lite.wedgets.ColorPickerDialog;
import jp.solvolin.blog_lite.wedgets.ListDialog;
import jp.solvolin.blog_lite.wedgets.SelectDialog;

/**
 * 本文編集画面。テキスト、太字、斜体、文字色、絵文字、画像、音声入力で本文を作り、
 * 完了でArticlePostActivityに本文と画像ファイルのパスを返す。
 */
public class DescriptionEditActivity extends Activity_WithDeviceImageUtils {

	/** 音声入力のリクエストコード */
	private static final int REQUESTCODE_SPEECH = 100000127;

	/** 絵文字カテゴリのボタンと、それぞれが表示する絵文字の表 */
	private static final int[] PICTOGRAM_CATEGORIES = {
		R.id.pictogram_category1, R.id.pictogram_category2, R.id.pictogram_category3,
		R.id.pictogram_category4, R.id.pictogram_category5
	};
	/**
	 * Parallel to PICTOGRAM_CATEGORIES: the category button at index i shows the table at index i
	 * and hides the others.
	 */
	private static final int[] PICTOGRAM_TABLES = {
		R.id.pictogram_tableLayout1, R.id.pictogram_tableLayout2, R.id.pictogram_tableLayout3,
		R.id.pictogram_tableLayout4, R.id.pictogram_tableLayout5
	};

	private EditText bodyEditText;
	private View pictogramLayout;
	/** 本文中の画像ファイルのパス */
	private ArrayList<String> imageUris;

	@Override
	protected void beforeInitialize() {
		// initialize runs twice (BlogActivity_Base and Activity_WithDeviceImageUtils), so the
		// layout is set anew each time and initialize binds the fresh views.
		setContentView(R.layout.descriptionedit);
	}

	@Override
	protected void initialize() {
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("current_blog_title"));
		String width = intent.getStringExtra("cache_width_thumbnail");
		// Only a value U.IntegerCheck accepts replaces IMAGE_SIZE_X, and the size is then square,
		// so a width of 160 gives 160 by 160.
		if (U.IntegerCheck(width)) {
			IMAGE_SIZE_X = Integer.parseInt(width);
			IMAGE_SIZE_Y = IMAGE_SIZE_X;
		}
		ArrayList<String> uris = intent.getStringArrayListExtra("key_description_image_uri");
		// Copies the passed list so additions stay local; a missing extra starts an empty list
		// rather than null, which addImage and the done button need.
		imageUris = (uris == null) ? new ArrayList<String>() : new ArrayList<String>(uris);

		bodyEditText = getViewById(R.id.body_edittext);
		bodyEditText.setText(intent.getStringExtra("Article"));
		pictogramLayout = getViewById(R.id.pictogram_layout);

		// One listener serves the toolbar and the category buttons and dispatches on the view id.
		EditorClickListener l = new EditorClickListener();
		for (int id : new int[] { R.id.bold_button, R.id.italic_button, R.id.textcolor_button,
				R.id.pictogram_button, R.id.camera_button, R.id.speech_button, R.id.keyboard,
				R.id.done_button }) {
			findViewById(id).setOnClickListener(l);
		}
		for (int id : PICTOGRAM_CATEGORIES) {
			findViewById(id).setOnClickListener(l);
		}
		// Runs after the views are bound, because it looks up the tables and makes the first
		// category visible.
		setupPictograms();
	}

	/**
	 * 絵文字ボタンに省略形タグを割り当てる。表の並び順がR.array.pictogram_tag_omitの並び順。
	 */
	private void setupPictograms() {
		// Tags are consumed in order across all five tables, row by row and cell by cell, so the
		// n-th cell gets tags[n]; reordering the layout or the array shifts every pictogram.
		String[] tags = getResources().getStringArray(R.array.pictogram_tag_omit);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				insertAtCursor((String) v.getTag());
			}
		};
		int n = 0;
		for (int id : PICTOGRAM_TABLES) {
			TableLayout table = getViewById(id);
			for (int r = 0; r < table.getChildCount(); r++) {
				TableRow row = (TableRow) table.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					row.getChildAt(c).setTag(tags[n++]);
					row.getChildAt(c).setOnClickListener(l);
				}
			}
		}
		showPictogramCategory(0);
	}

	private void showPictogramCategory(int index) {
		for (int i = 0; i < PICTOGRAM_TABLES.length; i++) {
			findViewById(PICTOGRAM_TABLES[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/** カーソル位置（選択範囲の後ろ）に文字列を挿入する */
	private void insertAtCursor(String text) {
		// Takes the later end of the selection, so a selection made right to left still gets text
		// after it; max with 0 turns a -1 into the start of the text.
		int end = Math.max(bodyEditText.getSelectionStart(), bodyEditText.getSelectionEnd());
		bodyEditText.getText().insert(Math.max(end, 0), text);
	}

	/** 選択範囲をタグで囲む。選択がなければカーソル位置に空のタグを挿入する */
	private void wrapSelection(String open, String close) {
		// Normalises the selection so start is not after end: selecting positions 2 to 5 in either
		// direction gives start 2 and end 5.
		int start = Math.max(Math.min(bodyEditText.getSelectionStart(), bodyEditText.getSelectionEnd()), 0);
		int end = Math.max(Math.max(bodyEditText.getSelectionStart(), bodyEditText.getSelectionEnd()), 0);
		Editable text = bodyEditText.getText();
		// The closing tag goes in first so start stays valid; inserting the opening tag first
		// would move end by its length.
		text.insert(end, close);
		text.insert(start, open);
		// Reselects the original text inside the tags: with <b>, start 2 and end 5, the selection
		// becomes 5 to 8. With no selection, the cursor lands between the empty tags.
		bodyEditText.setSelection(start + open.length(), end + open.length());
	}

	private class EditorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bold_button:
				wrapSelection("<b>", "</b>");
				break;
			case R.id.italic_button:
				wrapSelection("<i>", "</i>");
				break;
			case R.id.textcolor_button:
				new ColorPickerDialog(DescriptionEditActivity.this, new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						// Masking drops the alpha byte so the tag holds six hex digits: opaque red
						// 0xFFFF0000 becomes #FF0000.
						wrapSelection(String.format("<font color=\"#%06X\">", color & 0xFFFFFF), "</font>");
					}
				}, Color.BLACK).show();
				break;
			case R.id.pictogram_button:
				hideKeyBord(bodyEditText);
				pictogramLayout.setVisibility(pictogramLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.keyboard:
				// Undoes the pictogram toggle: the panel goes away, focus returns to the body and
				// the soft keyboard is requested for it.
				pictogramLayout.setVisibility(View.GONE);
				bodyEditText.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(bodyEditText, 0);
				break;
			case R.id.camera_button:
				ListDialog listDialog = new ListDialog(DescriptionEditActivity.this);
				listDialog.setup();
				listDialog.show();
				break;
			case R.id.speech_button:
				startSpeechInput();
				break;
			case R.id.done_button:
				Intent result = new Intent();
				// Returns the whole body text and the full path list, including paths that came in
				// with the intent.
				result.putExtra("key_description_edit_text", bodyEditText.getText().toString());
				result.putStringArrayListExtra("key_description_image_uri", imageUris);
				setResult(RESULT_OK, result);
				finish();
				break;
			default:
				// Any other id is matched against the category buttons; an id that matches none
				// changes nothing.
				for (int i = 0; i < PICTOGRAM_CATEGORIES.length; i++) {
					if (v.getId() == PICTOGRAM_CATEGORIES[i]) {
						showPictogramCategory(i);
					}
				}
				break;
			}
		}
	}

	private void startSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_input));
		try {
			// Throws ActivityNotFoundException when no app handles speech recognition; the user
			// then gets a toast instead of a crash.
			startActivityForResult(intent, REQUESTCODE_SPEECH);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.not_supported);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_SPEECH) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first result is inserted; a null or empty list inserts nothing.
				if (results != null && !results.isEmpty()) {
					insertAtCursor(results.get(0));
				}
			}
		} else {
			// カメラ、ギャラリー、クロッピングの結果
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 戻るときは確認ダイアログを出し、OKなら結果を返さずに閉じる */
	@Override
	public void onBackPressed() {
		SelectDialog selectDialog = new SelectDialog(this);
		selectDialog.setup();
		selectDialog.show();
	}

	@Override
	protected void cameraExecuteFinish() {
		// Camera and gallery both lead to the same choice between cropping and resizing; cropping
		// later ends in croppingExecuteFinish.
		showCroppingSelectDialog();
	}

	@Override
	protected void galleryExecuteFinish() {
		showCroppingSelectDialog();
	}

	@Override
	protected void croppingExecuteFinish() {
		addImage();
	}

	/** 取得した画像をクロッピングするか尋ねる。しない場合はサーバ用のサイズに縮小する */
	private void showCroppingSelectDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_cropping_select);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == R.id.select_ok) {
					openCropping();
				} else {
					imageResizeServerSize(getFilePathByContentUri(getImageUri()));
					addImage();
				}
			}
		};
		dialog.findViewById(R.id.select_ok).setOnClickListener(l);
		dialog.findViewById(R.id.select_cancel).setOnClickListener(l);
		dialog.show();
	}

	/** 縮小した画像ファイルをパスの一覧に加え、その画像タグをカーソル位置に挿入する */
	private void addImage() {
		// The stored path and the inserted tag use the same file, so the image tags in the body
		// and imageUris stay in step.
		String path = getCropedFileUri().getPath();
		imageUris.add(path);
		// The tag uses IMAGE_SIZE_X, which is the thumbnail width from the intent when one was
		// given.
		insertAtCursor(DescriptionEditHtmlConvert.toTag(path, IMAGE_SIZE_X));
	}

	@Override
	protected void destraction() {
		// Called twice on destroy (BlogActivity_Base and Activity_WithDeviceImageUtils).
		bodyEditText = null;
		// Clearing the view references lets the finished screen's views be collected; the second
		// call leaves them null.
		pictogramLayout = null;
	}
}
