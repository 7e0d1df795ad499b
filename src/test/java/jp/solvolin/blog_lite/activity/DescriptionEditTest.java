/*
 * Drives the body editor the way the article screen opens it and checks what comes back to that
 * screen. setUp signs in and builds ArticlePostActivity for blog 101. openEditor fires the
 * preview's JavaScript callback and builds DescriptionEditActivity from the intent the article
 * screen started. done presses Done and hands the editor's result back to the article screen with
 * that same intent, so done must follow the openEditor call for the same editor. The image tests
 * register MediaProvider as the "media" store, write real JPEG files with picture, and wait out
 * the editor's background resize with awaitResize before checking tags, files and the preview.
 */
package jp.solvolin.blog_lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.solvolin.blog.Draft;
import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.camera.DeviceImageConfigure;

/** The body editor, as the article screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionEditTest {

	/** The device's media store: one picture, at the path it was given; it notes the file last scanned. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Path the provider's query returns in the DATA column, whatever uri is asked. It is
		 * static because setupContentProvider creates the instance itself, so a test can only
		 * reach it through the class.
		 */
		static String picture;
		/**
		 * Argument of the last call() made on the provider. cropCameraPicture writes the camera
		 * picture to this path, so the editor must have called the provider before the capture
		 * result arrives.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name is treated alike: the argument is recorded and the same content
			// uri is handed back under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/3"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One row with the DATA column only, for any uri, projection or selection, so every
			// lookup resolves to the single picture.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "2");
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is stored, so deletes and updates report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The article screen that opens every editor and receives every result.
	 */
	private ArticlePostActivity post;
	/**
	 * Intent of the editor started by the latest openEditor; done reuses it so the article screen
	 * can match the result to its request.
	 */
	private Intent request;

	@Before
	public void setUp() throws Exception {
		// The blog service is set up before signing in; its return value is not needed here.
		Host.service();
		Host.signIn(Host.HANAKO, 0, true);
		// The image tests expect 320 in the image tags and in the resized pictures, the same value
		// given here as cache_width_thumbnail.
		Intent intent = new Intent().putExtra("blogid", "101").putExtra("current_blog_title", "花子の毎日")
				.putExtra("cache_width_thumbnail", "320");
		// setup() runs the screen through create, start and resume, so the preview WebView is laid
		// out and loaded before any test taps it.
		post = Robolectric.buildActivity(ArticlePostActivity.class, intent).setup().get();
	}

	/** Taps the preview, as the WebView's onclick calls Context.showDescriptionEditActivity(). */
	private DescriptionEditActivity openEditor() {
		// The preview's onclick reaches the object registered on the WebView under the name
		// Context.
		WebView preview = post.findViewById(R.id.article_post_preview);
		((ArticlePostActivity.JSObject) shadowOf(preview).getJavascriptInterface("Context")).showDescriptionEditActivity();
		// getNextStartedActivityForResult removes the intent it returns, so each openEditor sees
		// only the editor started by its own tap.
		request = shadowOf(post).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DescriptionEditActivity.class, request).setup().get();
	}

	/** Done on the editor, and its result handed back to the article screen. */
	private Intent done(DescriptionEditActivity editor) {
		editor.findViewById(R.id.done_button).performClick();
		ShadowActivity shadow = shadowOf(editor);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The article screen gets the editor's result through the same request intent, which is
		// what refreshes its preview and saves its draft.
		shadowOf(post).receiveResult(request, Activity.RESULT_OK, shadow.getResultIntent());
		return shadow.getResultIntent();
	}

	private String preview() {
		// Returns the HTML last given to loadDataWithBaseURL; the tests only check that it
		// contains a fragment.
		return shadowOf((WebView) post.findViewById(R.id.article_post_preview)).getLastLoadDataWithBaseURL().data;
	}

	/** A picture file, as the gallery, the camera or the crop app writes it. */
	private static File picture(File file, int width, int height) throws Exception {
		// Crop output paths can sit in folders that do not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap, JPEG-compressed at quality 90, is enough for the decoders to read
			// real sizes: 640x480 from the gallery, 480x640 from the camera, 400x400 from the crop
			// app.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The image button, then the album or camera in its dialog: what the editor then starts. */
	private static ShadowActivity.IntentForResult chooseImage(DescriptionEditActivity editor, int choice) {
		// The image button opens a dialog; choice is album_select or camera_select, and the
		// activity the editor then starts for result is returned.
		editor.findViewById(R.id.camera_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	/** A camera picture, and cropping chosen for it: the crop request the editor then starts. */
	private static ShadowActivity.IntentForResult cropCameraPicture(DescriptionEditActivity editor) throws Exception {
		ShadowActivity.IntentForResult camera = chooseImage(editor, R.id.camera_select);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes its 480x640 picture where the provider was last asked to scan, that
		// is, the editor's capture path.
		picture(new File(MediaProvider.scanned), 480, 640);
		// Capture apps that write to a given file may return no data, so the result carries none.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// OK in the crop question chooses cropping; the gallery test presses select_cancel to skip
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(DeviceImageConfigure.INTENT_ACTION_CROP, crop.intent.getAction());
		return crop;
	}

	/** Waits for the resize that the progress dialog shown last stands for. */
	private static void awaitResize() {
		// The progress dialog is taken before waiting, so this must follow the step that shows it;
		// otherwise getLatestDialog is some other dialog.
		Dialog resizing = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !resizing.isShowing());
	}

	private static EditText body(DescriptionEditActivity editor) {
		return editor.findViewById(R.id.body_edittext);
	}

	@Test
	public void theTextComesBackToThePreviewAndTheSavedDraft() {
		DescriptionEditActivity editor = openEditor();
		// The body is entered with a plain newline.
		body(editor).setText("一行目\n二行目");
		Intent result = done(editor);
		// The result extra keeps the raw text, while the preview and the saved draft get the
		// newline as <br/>.
		assertEquals("一行目\n二行目", result.getStringExtra("key_description_edit_text"));
		assertTrue(preview(), preview().contains("一行目<br/>二行目"));

		List<Draft> drafts = Host.drafts("101");
		assertEquals("一行目<br/>二行目", drafts.get(0).getTextbody());
		// Done saved the draft under the id the article screen holds, not under a new one.
		assertEquals(post.mDraftId, drafts.get(0).getId());

		DescriptionEditActivity again = openEditor();
		// Reopening seeds the editor with the text last returned.
		assertEquals("一行目\n二行目", body(again).getText().toString());
		// Back asks before discarding; OK finishes the editor with RESULT_CANCELED and leaves the
		// earlier text in place.
		again.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void boldItalicAndColourWrapTheSelection() {
		DescriptionEditActivity editor = openEditor();
		body(editor).setText("abc");
		// Selection 1 to 2 covers only the "b" of "abc".
		body(editor).setSelection(1, 2);
		editor.findViewById(R.id.bold_button).performClick();
		assertEquals("a<b>b</b>c", body(editor).getText().toString());
		// The selection still covers the inner "b", so the italic tag goes inside the bold one.
		editor.findViewById(R.id.italic_button).performClick();
		assertEquals("a<b><i>b</i></b>c", body(editor).getText().toString());

		editor.findViewById(R.id.textcolor_button).performClick();
		ViewGroup picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_linear_layout);
		// The colour wheel is the first child of the picker's first child.
		View wheel = ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
		// Two taps on the wheel, each a down and an up at one point; after both, the selection is
		// wrapped in a red font tag inside the existing tags.
		for (float[] touch : new float[][] { { 290, 150 }, { 150, 150 } }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, touch[0], touch[1], 0));
		}
		assertEquals("a<b><i><font color=\"#FF0000\">b</font></i></b>c", body(editor).getText().toString());
	}

	@Test
	public void aPictogramTapInsertsItsShortTagAndThePreviewShowsItsImage() {
		DescriptionEditActivity editor = openEditor();
		body(editor).setText("乾杯");
		// The cursor sits after the two characters, where the short tag goes.
		body(editor).setSelection(2);
		editor.findViewById(R.id.pictogram_button).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.pictogram_layout).getVisibility());
		// Choosing category 3 shows table 3 and hides table 1, so only one category's table is
		// visible at a time.
		editor.findViewById(R.id.pictogram_category3).performClick();
		TableLayout lifeFood = editor.findViewById(R.id.pictogram_tableLayout3);
		assertEquals(View.VISIBLE, lifeFood.getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.pictogram_tableLayout1).getVisibility());
		((TableRow) lifeFood.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("乾杯[e:8]", body(editor).getText().toString());
		// The keyboard button closes the pictogram panel again.
		editor.findViewById(R.id.keyboard).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.pictogram_layout).getVisibility());

		done(editor);
		// The preview turns the short tag into an image whose file name carries the same number.
		assertTrue(preview(), preview().contains("乾杯<img src=\"8.gif\" />"));
	}

	@Test
	public void aGalleryImageWithoutCroppingIsResizedTaggedAndListed() throws Exception {
		// A 640x480 picture in the cache dir; the provider answers its path for any lookup of the
		// picked uri.
		MediaProvider.picture = picture(new File(post.getCacheDir(), "beach.jpg"), 640, 480).getPath();
		Robolectric.setupContentProvider(MediaProvider.class, "media");

		DescriptionEditActivity editor = openEditor();
		ShadowActivity.IntentForResult pick = chooseImage(editor, R.id.album_select);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Cancel in the crop question skips cropping, and the picked picture is resized straight
		// away.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_cancel).performClick();
		awaitResize();

		// The result lists the resized file, not the picked one.
		ArrayList<String> images = done(editor).getStringArrayListExtra("key_description_image_uri");
		assertEquals(1, images.size());
		File resized = new File(images.get(0));
		// The tag names the file and carries size 320 and deg 0.
		assertEquals("[[image:id:" + resized.getName() + ":size:320:deg:0]]", body(editor).getText().toString());
		// A 640-wide picture comes out 320 wide.
		assertEquals(320, BitmapFactory.decodeFile(resized.getPath()).getWidth());
		assertTrue(preview(), preview().contains("<img src=\"" + resized.getPath() + "\""));
		assertEquals(DeviceImageConfigure.REQUESTCODE_GALLERY, pick.requestCode);
	}

	@Test
	public void aCameraPictureCroppedIsResizedTaggedAndListed() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		DescriptionEditActivity editor = openEditor();
		ShadowActivity.IntentForResult crop = cropCameraPicture(editor);
		// The crop request names its output file in EXTRA_OUTPUT; the crop app's picture is
		// written there.
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(cropped.getPath()), 400, 400);
		// The crop result carries an empty intent, so the editor reads the output file it asked
		// for.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		awaitResize();

		// The listed path is the crop output itself, so the picture is resized in that same file.
		assertEquals(cropped.getPath(), done(editor).getStringArrayListExtra("key_description_image_uri").get(0));
		assertEquals("[[image:id:" + cropped.getLastPathSegment() + ":size:320:deg:0]]", body(editor).getText().toString());
		// The 400x400 square comes out 320 high, and so 320 wide as well.
		assertEquals(320, BitmapFactory.decodeFile(cropped.getPath()).getHeight());
	}

	@Test
	public void aCropThatWroteNoFileIsReportedAndTheEditorStays() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		DescriptionEditActivity editor = openEditor();
		ShadowActivity.IntentForResult crop = cropCameraPicture(editor);
		// No file is written at the crop output before the result arrives.
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		awaitResize();

		// The missing file is reported with can_not_edit_message, and the editor stays open with
		// the body unchanged.
		Host.assertToast(editor, R.string.can_not_edit_message);
		assertFalse(editor.isFinishing());
	}

	@Test
	public void speechTextIsInsertedAtTheCursor() {
		DescriptionEditActivity editor = openEditor();
		body(editor).setText("今日は。");
		// The cursor goes before the final 。 at index 3.
		body(editor).setSelection(3);
		editor.findViewById(R.id.speech_button).performClick();
		ShadowActivity.IntentForResult speech = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("晴れ");
		// The recognizer returns two candidates; only the first is inserted at the cursor.
		heard.add("腫れ");
		shadowOf(editor).receiveResult(speech.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("今日は晴れ。", body(editor).getText().toString());
	}
}
