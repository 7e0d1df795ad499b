/*
 * Runs ArticlePostActivity end to end against the seeded service. setUp signs in and opens
 * MyTopActivity, whose blog list starts the article screen for blog 101 at position 0 or blog 102
 * at position 1. Helpers deliver a body-editor result through the preview's JavaScript bridge,
 * read the preview HTML and open the post dialog. The tests cover categories, image upload before
 * posting, failures that keep a draft, reposting a draft and the menu.
 */
package jp.solvolin.blog_lite.activity;

import static jp.solvolin.blog_lite.Host.HANAKO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import blogservice.BlogService;
import jp.solvolin.blog.Draft;
import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.BlogAPI;
import jp.solvolin.blog_lite.api.request.ArticleListRequest;
import jp.solvolin.blog_lite.api.request.CategoryDeleteRequest;
import jp.solvolin.blog_lite.api.request.UploadListRequest;

/** The article screen, posting and its menu, against the blog service. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePostTest {

	private BlogService service;
	private MyTopActivity myTop;

	@Before
	public void setUp() throws Exception {
		service = Host.service();
		Host.signIn(HANAKO, 0, true);
		myTop = Robolectric.buildActivity(MyTopActivity.class).setup().get();
		ListView blogs = myTop.findViewById(R.id.blog_list);
		// Waits for the blog list to load, since the tests tap its rows right away.
		Host.waitFor(() -> blogs.getAdapter() != null);
	}

	/** Taps the blog on MyTop and answers the intent for the article screen it starts. */
	private Intent blogIntent(int position) {
		ListView blogs = myTop.findViewById(R.id.blog_list);
		// The tap only records the started intent; each test then builds the activity from it
		// itself, for example with a recreate.
		blogs.performItemClick(blogs.getAdapter().getView(position, null, blogs), position, position);
		Intent intent = shadowOf(myTop).getNextStartedActivity();
		assertEquals(ArticlePostActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ArticlePostActivity openBlog(int position) {
		return Robolectric.buildActivity(ArticlePostActivity.class, blogIntent(position)).setup().get();
	}

	/** The body editor's result, as DescriptionEditActivity hands it back through the preview. */
	static void editBody(ArticlePostActivity post, String text, ArrayList<String> images) {
		// The preview's JavaScript interface named Context opens the body editor; calling it
		// directly makes the same startActivityForResult request that the page would.
		WebView preview = post.findViewById(R.id.article_post_preview);
		((ArticlePostActivity.JSObject) shadowOf(preview).getJavascriptInterface("Context")).showDescriptionEditActivity();
		Intent request = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(DescriptionEditActivity.class.getName(), request.getComponent().getClassName());
		Intent result = new Intent().putExtra("key_description_edit_text", text)
				.putStringArrayListExtra("key_description_image_uri", images);
		// Delivering the result for the request just started lets ArticlePostActivity handle it as
		// though the editor had finished with done.
		shadowOf(post).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** The body editor's result with one image file, named as given; the file is answered. */
	private static File editBodyWithImage(ArticlePostActivity post, String text, String fileName) throws Exception {
		File photo = new File(post.getCacheDir(), fileName);
		// The file holds four arbitrary bytes; the tests check paths and upload URLs, not image
		// content.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		ArrayList<String> images = new ArrayList<String>();
		images.add(photo.getPath());
		editBody(post, text, images);
		return photo;
	}

	/** Deletes blog 101's default category 1001, as another client may while the screen is open. */
	private static void deleteDefaultCategory(ArticlePostActivity post) {
		CategoryDeleteRequest delete = new CategoryDeleteRequest();
		delete.access_token = post.getAccessToken();
		delete.blog_id = "101";
		delete.id = "1001";
		// Done through the API with the screen's own token while the screen still lists the
		// category, so a later post uses a category the service no longer has.
		assertEquals(200, new BlogAPI().category_delete(delete, null).isHttpStatus());
	}

	/** The HTML the preview WebView was given last. */
	private static String preview(ArticlePostActivity post) {
		// Reads what the activity last passed to loadDataWithBaseURL, which is how the preview is
		// rendered.
		return shadowOf((WebView) post.findViewById(R.id.article_post_preview)).getLastLoadDataWithBaseURL().data;
	}

	private static Dialog post(ArticlePostActivity post) {
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_Post));
		return ShadowDialog.getLatestDialog();
	}

	private static Map<String, String> newestPost(Activity activity, String blogId) {
		ArticleListRequest request = new ArticleListRequest();
		request.access_token = ((MyTopActivity) activity).getAccessToken();
		request.blog_id = blogId;
		// Treats index 0 as the post just made, relying on the service listing the newest first.
		return new BlogAPI().article_list(request, null, false).response.post_list.get(0);
	}

	@Test
	public void aTappedBlogOpensTheArticleScreenWithItsCategoriesAndDefault() {
		ArticlePostActivity post = openBlog(0);
		assertEquals("花子の毎日", ((android.widget.TextView) post.findViewById(R.id.blog_title)).getText().toString());
		// Opening the blog selects its default category 1001 and loads three categories.
		assertEquals("1001", post.category_id);
		assertEquals("日記", post.categorySelect.getText().toString());
		assertEquals(3, post.category_list.size());

		post.categorySelect.performClick();
		ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
		assertEquals(3, categories.getAdapter().getCount());
		// Picking row 0 sets both the category id and the button text.
		categories.performItemClick(null, 0, 0);
		assertEquals("1003", post.category_id);
		assertEquals("料理", post.categorySelect.getText().toString());
	}

	@Test
	public void addingACategoryNeedsANameAndReloadsTheCategories() {
		ArticlePostActivity post = openBlog(0);
		Button add = post.findViewById(R.id.article_post_category_add);
		add.performClick();
		// An empty name only shows a toast and leaves the list at three.
		ShadowDialog.getLatestDialog().findViewById(R.id.category_add_btn).performClick();
		assertEquals(post.getString(R.string.category_add_empty_error), ShadowToast.getTextOfLatestToast());
		assertEquals(3, post.category_list.size());

		add.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.category_edit_text)).setText("読書");
		dialog.findViewById(R.id.category_add_btn).performClick();
		Host.assertToast(post, R.string.category_add_sucess);
		assertEquals(4, post.category_list.size());
		// The new category comes back at the head of the reloaded list.
		assertEquals("読書", post.category_list.get(0).get("name"));
	}

	@Test
	public void postingUploadsTheImagesFirstThenOpensTheArticleList() throws Exception {
		ArticlePostActivity post = openBlog(0);
		((EditText) post.findViewById(R.id.article_post_tile_text)).setText("猫の写真");
		// The body uses the image markup with id, size and rotation; the preview must show it as
		// an img with the local file path.
		File photo = editBodyWithImage(post, "うちの猫です\n" + "[[image:id:photo.jpg:size:320:deg:0]]", "photo.jpg");
		assertTrue(preview(post).contains("<img src=\"" + photo.getPath() + "\""));
		// Handing back the body already saved a draft, so a draft id exists before posting.
		assertTrue(post.mDraftId != null);

		Dialog dialog = post(post);
		// Tapping the twitter toggle and then private leads to post_twitter 0, post_facebook 1 and
		// disp_flag 0 below.
		dialog.findViewById(R.id.twitter).performClick();
		dialog.findViewById(R.id.post_private).performClick();
		Host.waitFor(post::isFinishing);

		assertEquals(post.getString(R.string.success_upload), ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(post).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), list.getComponent().getClassName());
		Map<String, String> posted = newestPost(myTop, "101");
		assertEquals("猫の写真", posted.get("subject"));
		// The markup became an img pointing at the uploaded copy, named with digits before the
		// file name, and the newline became <br/>.
		assertTrue(posted.get("body"), posted.get("body").matches(
				"うちの猫です<br/><img src=\"http://blog.solvolin.jp/uploads/101/\\d+_photo.jpg\".*"));
		assertEquals("0", posted.get("disp_flag"));
		assertEquals("0", posted.get("post_twitter"));
		assertEquals("1", posted.get("post_facebook"));
		List<Draft> drafts = Host.drafts("101");
		// A successful post removes the draft it saved.
		assertEquals(0, drafts.size());
	}

	@Test
	public void anImageNamedWithBracketsIsShownInThePreview() throws Exception {
		ArticlePostActivity post = openBlog(0);
		// Spaces and brackets in the file name must survive both the markup and the preview's img
		// tag.
		File photo = editBodyWithImage(post, "[[image:id:photo (1).jpg:size:320:deg:0]]", "photo (1).jpg");
		assertTrue(preview(post).contains("<img src=\"" + photo.getPath() + "\""));
	}

	@Test
	public void aCategoryDeletedMeanwhileFailsThePostAndReloadsTheCategories() {
		ArticlePostActivity post = openBlog(0);
		editBody(post, "本文", null);
		// Category 1001 disappears after the screen loaded it, so the post goes out with a stale
		// category.
		deleteDefaultCategory(post);

		post(post).findViewById(R.id.post_public).performClick();
		Host.assertToast(post, R.string.category_fail);
		// The category failure and the general update failure are both toasted; the categories are
		// reloaded to the two left, and the screen stays open.
		assertTrue(ShadowToast.showedToast(post.getString(R.string.blog_update_fail)));
		assertEquals(2, post.category_list.size());
		assertFalse(post.isFinishing());
	}

	@Test
	public void aDraftKeptByAFailedPostIsPostedWithoutUploadingItsImageAgain() throws Exception {
		ArticlePostActivity post = openBlog(0);
		editBodyWithImage(post, "[[image:id:photo.jpg:size:320:deg:0]]", "photo.jpg");
		deleteDefaultCategory(post);
		post(post).findViewById(R.id.post_public).performClick();
		// The failed post has already uploaded the image, and the draft keeps the body.
		Host.assertToast(post, R.string.category_fail);

		DraftListActivity drafts = Robolectric.buildActivity(DraftListActivity.class, new Intent()
				.putExtra("current_blog_id", "101")).setup().get();
		ListView rows = drafts.findViewById(R.id.draft_list);
		// Tapping the row's label opens the draft on a new ArticlePostActivity.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.wrap_label).performClick();
		ArticlePostActivity repost = Robolectric.buildActivity(ArticlePostActivity.class,
				shadowOf(drafts).getNextStartedActivity()).setup().get();
		// The reopened screen loads its categories in the background and must hold the two left
		// before one is picked.
		Host.waitFor(() -> repost.category_list != null && repost.category_list.size() == 2);
		repost.categorySelect.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_list)).performItemClick(null, 0, 0);
		post(repost).findViewById(R.id.post_public).performClick();
		Host.waitFor(repost::isFinishing);

		assertEquals(ArticleListActivity.class.getName(), shadowOf(repost).getNextStartedActivity().getComponent().getClassName());
		UploadListRequest uploads = new UploadListRequest();
		uploads.access_token = post.getAccessToken();
		uploads.blog_id = "101";
		List<Map<String, String>> uploaded = new BlogAPI().upload_delete(uploads, null).response.upload_list;
		// Only one upload exists, so the repost reused the first upload's URL, as the body check
		// confirms.
		assertEquals(1, uploaded.size());
		Map<String, String> posted = newestPost(myTop, "101");
		assertEquals("1003", posted.get("category_id"));
		assertTrue(posted.get("body"), posted.get("body").startsWith("<img src=\"" + uploaded.get(0).get("url") + "\""));
	}

	@Test
	public void aScreenRecreatedBeforeItsFirstDraftSavesThatDraftAsANewOne() {
		// recreate() rebuilds the activity before any draft is saved; the new instance must still
		// insert its first draft rather than update one.
		ArticlePostActivity post = Robolectric.buildActivity(ArticlePostActivity.class, blogIntent(0)).setup().recreate().get();
		editBody(post, "作り直したあと", null);
		List<Draft> drafts = Host.drafts("101");
		assertEquals(1, drafts.size());
		// The screen's draft id equals the id of the single stored row.
		assertEquals(post.mDraftId, drafts.get(0).getId());
	}

	@Test
	public void aFullFileManagerFailsThePostAndKeepsTheDraft() throws Exception {
		// Blog 102, at position 1, has a full file manager in the seed, so its image upload is
		// refused.
		ArticlePostActivity post = openBlog(1);
		editBodyWithImage(post, "[[image:id:dish.png:size:300:deg:0]]", "dish.png");

		post(post).findViewById(R.id.post_public).performClick();
		Host.waitFor(() -> ShadowToast.showedToast(post.getString(R.string.file_manager_exceed)));
		Host.assertToast(post, R.string.blog_update_fail);
		List<Draft> drafts = Host.drafts("102");
		assertEquals(1, drafts.size());
		assertEquals(post.mDraftId, drafts.get(0).getId());
		// No article was created, because the newest post of blog 102 is still 10202.
		assertEquals("10202", newestPost(myTop, "102").get("id"));
	}

	@Test
	public void cancellingThePostKeepsADraft() {
		ArticlePostActivity post = openBlog(0);
		editBody(post, "取り消す記事", null);
		// The progress dialog is cancelled while the send is still waiting, so the post stops and
		// the body stays as a draft.
		synchronized (service) {
			// The service answers nothing while the test holds it, so the cancel comes first.
			post(post).findViewById(R.id.post_public).performClick();
			ShadowDialog.getLatestDialog().cancel();
		}
		Host.waitFor(() -> ShadowToast.showedToast(post.getString(R.string.sending_cancel)));
		assertFalse(post.isFinishing());
		List<Draft> drafts = Host.drafts("101");
		assertEquals(1, drafts.size());
		assertEquals("取り消す記事", drafts.get(0).getTextbody());
	}

	@Test
	public void menuNeedsABodyToPostKeepsADraftAndOpensTheListsAndTheBlog() {
		ArticlePostActivity post = openBlog(0);
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_Post));
		// With no body yet, posting is refused with a toast before any dialog opens.
		assertEquals(post.getString(R.string.description_fail), ShadowToast.getTextOfLatestToast());

		editBody(post, "あとで書く", null);
		((EditText) post.findViewById(R.id.article_post_tile_text)).setText("下書きの題");
		Dialog dialog = post(post);
		dialog.findViewById(R.id.draft).performClick();
		// Choosing draft closes the dialog and stores the title and body without posting.
		assertFalse(dialog.isShowing());
		List<Draft> drafts = Host.drafts("101");
		assertEquals(1, drafts.size());
		assertEquals("下書きの題", drafts.get(0).getSubject());

		// Each menu item starts its screen for the same blog, the last one by the blog's URL.
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_ShowArticleList));
		Intent articles = shadowOf(post).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
		assertEquals("101", articles.getStringExtra("current_blog_id"));
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_ShowDraftList));
		assertEquals(DraftListActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_GoToMyBlog));
		assertEquals("http://hanako.blog.solvolin.jp/", shadowOf(post).getNextStartedActivity().getDataString());
	}
}
