/*
 * Checks what Http and HttpRequest send by reading the query and body that a local Echo server
 * holds after each call. The cases cover form-encoded parameters for GET and POST, a multipart
 * body that carries text and a file, and the scale returned for an image that cannot be reached.
 */
package jp.solvolin.blog_lite.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.solvolin.blog_lite.Echo;

/** What Http and HttpRequest send, as a local server receives it. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	@Test
	public void parametersAreJoinedWithoutALeadingSeparator() throws Exception {
		// The space is expected as "+", as in form encoding, with no separator ahead of the only
		// pair.
		Map<String, String> one = Collections.singletonMap("a", "1 2");
		try (Echo echo = new Echo(200, "text/plain", "ok")) {
			new Http().get(echo.url("/x"), one);
			assertEquals("a=1+2", echo.query);
			new Http().post(echo.url("/x"), one);
			assertEquals("a=1+2", new String(echo.body, StandardCharsets.UTF_8));
		}
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "1"));
		pairs.add(new BasicNameValuePair("b", "2"));
		// The two pairs are expected to join with one "&" between them and none in front.
		assertEquals("a=1&b=2", new HttpRequest("GET", pairs).getParametersJoined());
	}

	@Test
	public void multipartTextIsSentAsItIs() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		try (Echo echo = new Echo(200, "text/plain", "ok")) {
			HttpResponse response = new Http().post_multipart(echo.url("/up"), Collections.singletonMap("title", "猫の 写真"), photo);
			assertEquals(200, response.httpStatus());
			String body = new String(echo.body, StandardCharsets.UTF_8);
			// In multipart, a blank CRLF line ends a part's headers, so the value is expected
			// right after it, as raw UTF-8 text with its space kept.
			assertTrue(body, body.contains("\r\n\r\n猫の 写真\r\n"));
		}
	}

	@Test
	public void anImageWhoseSizeCannotBeReadIsTakenAtScaleOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Port 1 on the loopback address is not expected to answer, so the size cannot be read and
		// the scale should fall back to 1.
		assertEquals(1, new Http().getImageResizeAutoFromURL(activity, "http://127.0.0.1:1/none.png"));
	}
}
