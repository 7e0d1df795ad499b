package blogservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WebView and the user on the blog service's sign-in page: loads the page, posts
 * an email through its form and answers the URL the page then sends the browser to.
 */
public final class SignIn {

	private SignIn() {
	}

	public static String redirectFor(String loginUrl, String email) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(html);
		if (!action.find()) {
			throw new IOException("no sign-in form at " + loginUrl);
		}
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(loginUrl), action.group(1)).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// Only the email field is posted; hidden or other named inputs of the form, which a
			// browser would also submit, are left out.
			out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return post.getHeaderField("Location");
	}
}
