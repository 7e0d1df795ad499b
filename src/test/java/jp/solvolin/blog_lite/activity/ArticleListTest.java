/*
 * Drives ArticleListActivity for blog 101 of the signed-in account against the seeded service. The
 * list shows the newest twenty articles plus a footer row that loads more. Tapping an article
 * opens ArticlePostActivity with its id and full body. The menu starts the post screen, the draft
 * list and the blog page. setUp resets the service and signs in before each test.
 */
package jp.solvolin.blog_lite.activity;

import static jp.solvolin.blog_lite.Host.HANAKO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import blogservice.BlogService;
import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.R;

/** The article list, against the blog service. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

	private BlogService service;

	@Before
	public void setUp() throws Exception {
		service = Host.service();
		Host.signIn(HANAKO, 0, true);
	}

	/**
	 * Opens the list the way the blog list would for blog 101, then waits until the first page has
	 * arrived and the adapter is set.
	 */
	private ArticleListActivity open() {
		Intent intent = new Intent().putExtra("current_blog_id", "101").putExtra("current_blog_title", "花子の毎日")
				.putExtra("my_blog", "http://hanako.blog.solvolin.jp/").putExtra("enable_twitter", "1");
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
		ListView listView = list.findViewById(R.id.article_list_view);
		Host.waitFor(() -> listView.getAdapter() != null);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView listView, int position) {
		// Rows are the string maps the adapter holds, keyed by API field names such as subject and
		// body.
		return (Map<String, String>) listView.getAdapter().getItem(position);
	}

	@Test
	public void theFooterLoadsTheNextTwentyUntilAllAreLoaded() {
		ArticleListActivity list = open();
		ListView listView = list.findViewById(R.id.article_list_view);
		// Twenty articles plus the footer row; the seed holds 23, so position 0 is the newest.
		assertEquals(21, listView.getAdapter().getCount());
		assertEquals("記事23", row(listView, 0).get("subject"));
		assertEquals(1, listView.getFooterViewsCount());

		// Position 20, right after the twenty articles, is the footer; its button fetches the
		// remaining 3, after which the footer is removed and a toast says everything is loaded.
		listView.getAdapter().getView(20, null, listView).findViewById(R.id.add_article_row).performClick();
		Host.waitFor(() -> listView.getAdapter().getCount() == 23);
		assertEquals("記事1", row(listView, 22).get("subject"));
		assertEquals(0, listView.getFooterViewsCount());
		Host.assertToast(list, R.string.all_article_load_message);
	}

	@Test
	public void anArticleOpensOnTheArticleScreenAndItsEditIsPosted() {
		ArticleListActivity list = open();
		ListView listView = list.findViewById(R.id.article_list_view);
		// The row keeps a shortened body while the intent carries the full text, so the article
		// screen gets the whole body.
		assertEquals("22日目の本文です。<br />今日も元", row(listView, 1).get("body"));
		listView.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("article_list", false));
		assertEquals("10122", intent.getStringExtra("article_id"));
		assertEquals("22日目の本文です。<br />今日も元気。", intent.getStringExtra("text_body"));

		ArticlePostActivity post = Robolectric.buildActivity(ArticlePostActivity.class, intent).setup().get();
		EditText title = post.findViewById(R.id.article_post_tile_text);
		assertEquals("記事22", title.getText().toString());
		title.setText("記事22（追記）");
		// Posting the edited article as public updates the same id instead of creating a new
		// article, as the reloaded list shows.
		post.onMenuItemSelected(0, new RoboMenuItem(R.id.ArticlePost_Menu_Post));
		ShadowDialog.getLatestDialog().findViewById(R.id.post_public).performClick();
		Host.waitFor(post::isFinishing);

		ArticleListActivity reloaded = open();
		Map<String, String> edited = row((ListView) reloaded.findViewById(R.id.article_list_view), 1);
		assertEquals("10122", edited.get("id"));
		assertEquals("記事22（追記）", edited.get("subject"));
		assertEquals("1", edited.get("disp_flag"));
	}

	@Test
	public void menuOpensTheArticleScreenTheDraftListAndTheBlog() {
		ArticleListActivity list = open();
		// Menu ids 0, 1 and 2 open the article screen, the draft list and the blog page by its
		// URL.
		list.onMenuItemSelected(0, new RoboMenuItem(0));
		Intent post = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticlePostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("101", post.getStringExtra("blogid"));
		list.onMenuItemSelected(0, new RoboMenuItem(1));
		assertEquals(DraftListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onMenuItemSelected(0, new RoboMenuItem(2));
		assertEquals("http://hanako.blog.solvolin.jp/", shadowOf(list).getNextStartedActivity().getDataString());
	}
}
