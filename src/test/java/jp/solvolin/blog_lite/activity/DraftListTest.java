/*
 * Saves drafts through DraftSave with PostSets filled as the article screen fills them, then reads
 * them back through DraftListActivity: its draftList, its list rows and the actions on those rows
 * and in its menu. save returns what apply() returns, an id for a new draft and null when a
 * draft_id is given. Each save adds one to saved through the callback, and the count is checked
 * right after the saves return.
 */
package jp.solvolin.blog_lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.solvolin.blog.Draft;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.api.request.ArticleEditRequest;
import jp.solvolin.blog_lite.api.request.ArticleNewRequest;
import jp.solvolin.blog_lite.post_util.DraftSave;
import jp.solvolin.blog_lite.post_util.PostSets;

/** Drafts saved through DraftSave, and the draft list. */
@RunWith(RobolectricTestRunner.class)
public class DraftListTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Number of DraftSave callbacks received so far.
	 */
	private int saved = 0;

	/** Saves as ArticlePostActivity does: a new draft without draft_id, an update with it. */
	private Long save(Long draftId, String blogId, String subject, String body, String articleId) throws Exception {
		// Successive saves are spaced a few milliseconds apart before the newest-first order is
		// checked.
		Thread.sleep(5);
		PostSets sets = new PostSets();
		sets.draft_id = draftId;
		// Without an article id the request is a new article with category 1001; with one it is an
		// edit of that article with no category.
		if (articleId == null) {
			sets.newRequest = new ArticleNewRequest();
			sets.newRequest.blog_id = blogId;
			sets.newRequest.subject = subject;
			sets.newRequest.body = body;
			sets.newRequest.category_id = "1001";
		} else {
			sets.editRequest = new ArticleEditRequest();
			sets.editRequest.blog_id = blogId;
			sets.editRequest.subject = subject;
			sets.editRequest.body = body;
			sets.editRequest.id = articleId;
		}
		// apply() gives the new draft's id, or null when draft_id names an existing draft.
		return new DraftSave(context, sets, new DraftSave.Callback() {
			@Override
			public void onResult() {
				saved++;
			}
		}).apply();
	}

	private DraftListActivity open(String blogId) {
		// my_blog is the address the third menu item opens.
		Intent intent = new Intent().putExtra("current_blog_id", blogId).putExtra("my_blog", "http://hanako.blog.solvolin.jp/");
		return Robolectric.buildActivity(DraftListActivity.class, intent).setup().get();
	}

	@Test
	public void draftsSavedAndUpdatedAreListedForTheirBlogNewestFirst() throws Exception {
		Long first = save(null, "101", "一つ目", "本文1", null);
		save(null, "201", "別のブログ", "本文", null);
		// A new draft for an existing article: no draft_id, but an article id, so it is stored
		// with article id 10105.
		Long second = save(null, "101", "二つ目", "本文2<br />続き", "10105");
		// Updating the first draft adds no draft and returns null.
		assertNull(save(first, "101", "一つ目（直した）", "本文1改", null));
		assertEquals(4, saved);

		DraftListActivity list = open("101");
		// Only blog 101's drafts are listed: the blog 201 draft is left out and the update
		// replaced the first draft.
		assertEquals(2, list.draftList.size());
		Draft newest = list.draftList.get(0);
		// The updated first draft counts as the newest, so it comes before the second draft even
		// though that one was created later.
		assertEquals("一つ目（直した）", newest.getSubject());
		assertEquals(first, newest.getId());
		assertEquals("101", newest.getBlog_id());
		assertEquals("1001", newest.getCategory_id());
		assertNull(newest.getArticle_id());
		assertEquals(second, list.draftList.get(1).getId());
		assertEquals("10105", list.draftList.get(1).getArticle_id());

		ListView listView = list.findViewById(R.id.draft_list);
		android.view.View row = listView.getAdapter().getView(1, null, listView);
		// The row shows the body with its <br /> tag removed: 本文2<br />続き becomes 本文2続き.
		assertEquals("本文2続き", ((TextView) row.findViewById(R.id.article_textbody)).getText().toString());
	}

	@Test
	public void aDraftOpensOnTheArticleScreenAndIsDeletedAfterConfirming() throws Exception {
		Long id = save(null, "101", "下書き", "本文", null);
		// The draft is stored under draft_id in the draft preferences; deleting it then sets
		// article_clear there.
		context.getSharedPreferences("draft", Context.MODE_PRIVATE).edit().putLong("draft_id", id).commit();
		DraftListActivity list = open("101");
		ListView listView = list.findViewById(R.id.draft_list);
		android.view.View row = listView.getAdapter().getView(0, null, listView);

		// Tapping the label opens the article screen with the draft_list flag, the draft id and
		// its body.
		row.findViewById(R.id.wrap_label).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticlePostActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("draft_list", false));
		assertEquals((long) id, edit.getLongExtra("draft_id", -1));
		assertEquals("本文", edit.getStringExtra("text_body"));

		row.findViewById(R.id.article_delete_button).performClick();
		// Cancel in the confirmation keeps the draft; only OK removes it from the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_cancel).performClick();
		assertEquals(1, list.draftList.size());
		row.findViewById(R.id.article_delete_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		assertEquals(0, list.draftList.size());
		assertTrue(context.getSharedPreferences("draft", Context.MODE_PRIVATE).getBoolean("article_clear", false));
	}

	@Test
	public void menuOpensTheArticleScreenTheArticleListAndTheBlog() {
		DraftListActivity list = open("101");
		// Menu items 0, 1 and 2 open the article screen for the blog, the article list and the
		// blog's own page.
		list.onMenuItemSelected(0, new RoboMenuItem(0));
		assertEquals("101", shadowOf(list).getNextStartedActivity().getStringExtra("blogid"));
		list.onMenuItemSelected(0, new RoboMenuItem(1));
		Intent articles = shadowOf(list).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), articles.getComponent().getClassName());
		assertEquals("101", articles.getStringExtra("current_blog_id"));
		list.onMenuItemSelected(0, new RoboMenuItem(2));
		assertEquals("http://hanako.blog.solvolin.jp/", shadowOf(list).getNextStartedActivity().getDataString());
	}
}
