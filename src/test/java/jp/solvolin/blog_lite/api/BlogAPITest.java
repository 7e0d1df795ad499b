/*
 * Calls BlogAPI's methods against the blog service and checks both the decoded response objects
 * and the HTTP status each carries. setUp signs in before every test, and on() stamps that token
 * and blog "101" onto each request. Each test then changes something and reads it back through a
 * list call to confirm it was stored. Because of this, the tests depend on the service's starting
 * data: post, comment and category ids, and counts. One test points the service route at a local
 * HTML page to check bodies that are not JSON.
 */
package jp.solvolin.blog_lite.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blogservice.SignIn;
import jp.solvolin.blog_lite.Echo;
import jp.solvolin.blog_lite.Host;
import jp.solvolin.blog_lite.api.request.*;
import jp.solvolin.blog_lite.api.response.*;
import jp.solvolin.blog_lite.configure.APIUrl;
import jp.solvolin.blog_lite.framework.utility.U;

/** The BlogAPI calls no screen makes, against the blog service. */
@RunWith(RobolectricTestRunner.class)
public class BlogAPITest {

	/**
	 * JUnit makes a new test object for every test, so each test gets its own BlogAPI here.
	 */
	private final BlogAPI api = new BlogAPI();
	private String token;

	@Before
	public void setUp() throws Exception {
		Host.service();
		// Runs before every test, so each test gets a fresh token taken from the sign-in redirect
		// for Host.HANAKO.
		token = U.parseHashFragMent(SignIn.redirectFor(APIUrl.LOGIN, Host.HANAKO)).get("access_token");
	}

	/**
	 * Fills the two fields every blog request needs and returns the same object, so a request can
	 * be built, stamped and assigned in one expression.
	 */
	private <T extends BlogAPIRequestPOJO> T on(T request, String blogId) {
		request.access_token = token;
		request.blog_id = blogId;
		return request;
	}

	private List<Map<String, String>> posts() {
		// Reads only the first page of blog 101's posts; tests use its head to see the newest
		// post.
		return api.article_list(on(new ArticleListRequest(), "101"), null, false).response.post_list;
	}

	@Test
	public void anUnknownTokenGetsTheErrorBodyWithItsStatus() {
		BlogsRequest request = new BlogsRequest();
		// This token was never issued, so the call is expected to fail with 401 and to have no
		// response part.
		request.access_token = "not-issued";
		Blogs blogs = api.blogs(request, null, false);
		assertEquals(401, blogs.isHttpStatus());
		assertEquals(401, blogs.meta.status);
		// The error code comes back as a string that repeats the status.
		assertEquals("401", blogs.errors.get(0).get("code"));
		assertNull(blogs.response);
	}

	@Test
	public void deletingAPostRemovesItAndMyTopCountsTheRest() {
		// 23 posts are expected before the delete; afterwards the count should fall to 22, while
		// the yesterday access count stays at 52.
		assertEquals(23, api.my_top(on(new MyBlogTopRequest(), "101"), null).response.article_count);
		ArticleDeleteRequest delete = on(new ArticleDeleteRequest(), "101");
		delete.id = 10123;
		assertEquals("10123", api.article_del(delete, null).response.id);
		// With post 10123 gone, 10122 is expected at the head of the list.
		assertEquals("10122", posts().get(0).get("id"));
		MyBlogTop top = api.my_top(on(new MyBlogTopRequest(), "101"), null);
		assertEquals(22, top.response.article_count);
		assertEquals(52, top.response.access_count_yesterday);
	}

	@Test
	public void aBodyThatIsNotJsonKeepsItsStatusOnBothPaths() throws Exception {
		// Saved so the finally block can point the route back at the service for the tests that
		// follow.
		String route = System.getProperty("blogservice.route.port");
		try (Echo page = new Echo(503, "text/html", "<html><body>maintenance</body></html>")) {
			// The app's host is routed to this page instead of the blog service.
			System.setProperty("blogservice.route.port", String.valueOf(page.port()));
			BlogsRequest request = new BlogsRequest();
			request.access_token = token;
			// Both call paths are tried, since each must keep the 503 even though the HTML body
			// gives no meta.
			for (boolean uiThread : new boolean[] { true, false }) {
				Blogs blogs = api.blogs(request, null, uiThread);
				assertEquals(503, blogs.isHttpStatus());
				assertNull(blogs.meta);
			}
		} finally {
			System.setProperty("blogservice.route.port", route);
		}
	}

	@Test
	public void categoriesAreAddedRenamedAndDeleted() {
		CategoryEditRequest edit = on(new CategoryEditRequest(), "101");
		edit.id = "1002";
		edit.name = "おでかけ";
		assertEquals("1002", api.category_edit(edit, null).response.id);
		CategoryDeleteRequest delete = on(new CategoryDeleteRequest(), "101");
		delete.id = "1001";
		assertEquals("1001", api.category_delete(delete, null).response.id);

		CategoryList list = api.category_list(on(new CategoryListRequest(), "101"), null);
		assertEquals(2, list.response.category_list.size());
		assertEquals("おでかけ", list.response.category_list.get(1).get("name"));
		// After the delete, the default category id is expected to read "0".
		assertEquals("0", list.response.default_category_id);

		CategoryNewRequest add = on(new CategoryNewRequest(), "101");
		add.name = "読書";
		String added = api.category_new(add, null).response.id;
		CategoryListRequest newestFirst = on(new CategoryListRequest(), "101");
		// DESC puts the newest category first, so the one just added should lead the list.
		newestFirst.order_by_date = "DESC";
		assertEquals(added, api.category_list(newestFirst, null).response.category_list.get(0).get("id"));
	}

	@Test
	public void commentsAreListedPermittedAndDeleted() {
		CommentListRequest waiting = on(new CommentListRequest(), "101");
		// "1" keeps only comments still waiting for permission; two are expected.
		waiting.is_wait = "1";
		assertEquals(2, api.comment_list(waiting, null).response.comment_list.size());

		CommentPermit_DeleteRequest permitMany = on(new CommentPermit_DeleteRequest(), "101");
		// Mixes a known id with an unknown one; the call should still succeed and count one done
		// and one error.
		permitMany.id = "5002,9999";
		CommentPermit_Delete counts = api.comment_permit__delete(permitMany, null);
		assertEquals(1, counts.response.done_conut);
		assertEquals(1, counts.response.error_count);
		CommentPermitRequest permit = on(new CommentPermitRequest(), "101");
		permit.id = "5003";
		assertEquals("5003", api.comment_permit(permit, null).response.id);
		// The waiting request is reused: once 5002 and 5003 are permitted, no comment should still
		// be waiting.
		assertEquals(0, api.comment_list(waiting, null).response.comment_list.size());

		CommentDeleteRequest delete = on(new CommentDeleteRequest(), "101");
		delete.id = "5001";
		assertEquals("5001", api.comment_delete(delete, null).response.id);
		List<Map<String, String>> all = api.comment_list(on(new CommentListRequest(), "101"), null).response.comment_list;
		assertEquals(2, all.size());
		// Of the two comments left, 5003 is expected first.
		assertEquals("5003", all.get(0).get("id"));
	}

	@Test
	public void uploadsAreListedEditedAndDeleted() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flower.jpg");
		// Three bytes are enough, since only the stored bytes and the URL are checked, not the
		// image itself.
		Files.write(image.toPath(), new byte[] { 7, 7, 7 });
		UploadNewRequset upload = on(new UploadNewRequset(), "101");
		upload.media = image;
		upload.filename = upload.title = image.getName();
		UploadNew uploaded = api.upload_new(upload, null, false);
		// The URL starts with a generated id, so only its tail of underscore and file name is
		// fixed.
		assertTrue(uploaded.response.url.endsWith("_flower.jpg"));

		UploadEditRequest edit = on(new UploadEditRequest(), "101");
		edit.id = uploaded.response.id;
		edit.title = "花";
		edit.media = new File(image.getParent(), "flower2.jpg");
		Files.write(edit.media.toPath(), new byte[] { 8, 8 });
		// Replacing the media keeps the same id and file name, so the URL should not change.
		assertEquals(uploaded.response.url, api.upload_edit(edit, null).response.url);
		// Only the routed https URLs reach the service here.
		try (InputStream in = new URL(uploaded.response.url.replace("http:", "https:")).openStream()) {
			// The stored content must be the edit's two bytes, not the first upload's three.
			assertArrayEquals(new byte[] { 8, 8 }, in.readAllBytes());
		}
		List<Map<String, String>> list = api.upload_delete(on(new UploadListRequest(), "101"), null).response.upload_list;
		assertEquals(1, list.size());
		assertEquals("花", list.get(0).get("title"));

		UploadDeleteRequest delete = on(new UploadDeleteRequest(), "101");
		delete.id = uploaded.response.id;
		assertEquals(uploaded.response.id, api.upload_delete(delete, null).response.id);
		assertEquals(0, api.upload_delete(on(new UploadListRequest(), "101"), null).response.upload_list.size());
	}

	@Test
	public void settingsAreListedAndEdited() {
		SettingsEditRequest edit = on(new SettingsEditRequest(), "101");
		edit.title = "花子の日々";
		edit.alert_comment = "1";
		// Only the status is checked here; the list call below reads the values back.
		assertEquals(200, api.settings_edit(edit, null).isHttpStatus());
		SettingsList settings = api.settings_list(on(new SettingsListRequest(), "101"), null);
		assertEquals("花子の日々", settings.response.title);
		assertEquals("1", settings.response.alert_comment);
		// A setting the edit did not send should keep its value.
		assertEquals("320", settings.response.cache_width_thumbnail);
		// The blog list is not scoped to one blog, so its blog id is null; the new title should
		// show there too.
		assertEquals("花子の日々", api.blogs(on(new BlogsRequest(), null), null, false).response.blog_list.get(0).get("title"));
	}
}
