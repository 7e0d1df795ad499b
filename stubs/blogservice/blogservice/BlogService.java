package blogservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.arnx.jsonic.JSON;

/**
 * Stand-in for the blog service at https://blog.solvolin.jp/: a small working replacement that
 * serves every API URL BlogAPI names and a plain sign-in page, holding its state in memory, seeded
 * from seed.json beside it. {@link #start()} runs it on 127.0.0.1 and routes the app's
 * https://blog.solvolin.jp/ to it.
 */
public final class BlogService {

	/** Where the sign-in page sends the browser back to; LoginActivity watches for it. */
	private static final String CALLBACK = "seesaablog://callback/login";
	/** Set to a port number to run the service there; unset, a free port is taken. */
	public static final String PORT_PROPERTY = "blogservice.port";
	/** The port the routed https URLs go to; a JVM-wide setting, read on every connection. */
	private static final String ROUTE_PROPERTY = "blogservice.route.port";
	private static final String HOST = "blog.solvolin.jp";
	private static final String FILE_MANAGER_FULL = "1004";

	private static BlogService running;

	private final HttpServer server;
	private volatile boolean maintenance = false;
	private List<Map<String, Object>> accounts;
	private List<Object> infoList;
	private List<Object> noticeList;
	private final Map<String, Map<String, Object>> tokens = new HashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId;

	/** An API call that fails: its HTTP status, error code and message. */
	private static final class Fault extends RuntimeException {
		final int status;
		final String code;

		Fault(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}

		Fault(int status, String message) {
			this(status, String.valueOf(status), message);
		}
	}

	private BlogService(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/**
	 * Starts the service once per class loader and points https://blog.solvolin.jp/ at it; the
	 * stream handler factory is installed once per JVM.
	 */
	public static synchronized BlogService start() {
		if (running == null) {
			try {
				running = new BlogService(Integer.getInteger(PORT_PROPERTY, 0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			boolean routed = System.getProperty(ROUTE_PROPERTY) != null;
			System.setProperty(ROUTE_PROPERTY, String.valueOf(running.port()));
			if (!routed) {
				URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						if (!HOST.equals(u.getHost())) {
							throw new IOException("no route to " + u.getHost() + " here");
						}
						return new URL("http", "127.0.0.1", Integer.getInteger(ROUTE_PROPERTY), u.getFile()).openConnection();
					}
				} : null);
			}
		}
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Every API call answers 503 while this is on. */
	public void setMaintenance(boolean on) {
		maintenance = on;
	}

	/** Goes back to the seeded state: seed.json's data, no tokens issued, no files stored. */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		Map<String, Object> seed;
		try (InputStream in = BlogService.class.getResourceAsStream("seed.json")) {
			seed = JSON.decode(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		accounts = (List<Map<String, Object>>) seed.get("accounts");
		infoList = (List<Object>) seed.get("info_list");
		noticeList = (List<Object>) seed.get("notice_list");
		tokens.clear();
		files.clear();
		nextId = 10000;
		maintenance = false;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		if (path.equals("/login")) {
			login(ex, p);
		} else if (path.startsWith("/uploads/") && files.containsKey(path)) {
			send(ex, 200, "application/octet-stream", files.get(path));
		} else if (!path.startsWith("/api/v1/")) {
			sendJson(ex, 404, body(404, "not found", null, null));
		} else if (maintenance) {
			sendJson(ex, 503, body(503, "under maintenance", null, null));
		} else {
			try {
				Object response = api(path.substring("/api/v1/".length()), p);
				sendJson(ex, 200, body(200, "OK", response, null));
			} catch (Fault f) {
				Object error = map("code", f.code, "message", f.getMessage());
				sendJson(ex, f.status, body(f.status, f.getMessage(), null, Collections.singletonList(error)));
			}
		}
	}

	/** The query's and the form body's fields; pairs without a name (the app sends "?&a=1") are skipped. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static Map<String, Object> body(int status, String message, Object response, Object errors) {
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("status", status);
		meta.put("message", message);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("meta", meta);
		if (response != null) {
			body.put("response", response);
		}
		if (errors != null) {
			body.put("errors", errors);
		}
		return body;
	}

	private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", JSON.encode(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells the server that no body follows.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * GET: the sign-in form. POST: a seeded account's email redirects to the callback with a new
	 * access token in the fragment; any other email to the callback with an error.
	 */
	private void login(HttpExchange ex, Map<String, String> p) throws IOException {
		if ("GET".equals(ex.getRequestMethod())) {
			send(ex, 200, "text/html; charset=UTF-8", ("<html><body><form method=\"post\" action=\"/login\">"
					+ "<input type=\"email\" name=\"email\"><input type=\"submit\" value=\"login\">"
					+ "</form></body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String fragment = "#error=access_denied";
		synchronized (this) {
			for (Map<String, Object> account : accounts) {
				if (account.get("email").equals(p.get("email"))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token, account);
					fragment = "#access_token=" + token;
				}
			}
		}
		ex.getResponseHeaders().set("Location", CALLBACK + fragment);
		send(ex, 302, "text/plain", new byte[0]);
	}

	// ---------------------------------------------------------------- API

	private synchronized Object api(String name, Map<String, String> p) {
		Map<String, Object> account = tokens.get(p.get("access_token"));
		if (account == null) {
			throw new Fault(401, "invalid access token");
		}
		switch (name) {
		case "account":
			return pick(account, "email", "name", "name_read", "createtamp");
		case "blogs":
			List<Object> blogList = new ArrayList<Object>();
			for (Map<String, Object> blog : list(account, "blogs")) {
				blogList.add(pick(blog, "id", "title", "page_url", "type", "post_twitter", "post_facebook",
						"enable_twitter", "enable_facebook", "cache_width_thumbnail"));
			}
			return map("blog_list", blogList);
		case "info":
			return map("info_list", infoList, "notice_list", noticeList);
		default:
			return blogApi(name, blog(account, p.get("blog_id")), p);
		}
	}

	private Object blogApi(String name, Map<String, Object> blog, Map<String, String> p) {
		switch (name) {
		case "post/new": {
			Map<String, Object> post = new LinkedHashMap<String, Object>();
			post.put("id", newId());
			post.put("category_id", category(blog, p.get("category_id")));
			for (String field : new String[] { "subject", "body", "body_more", "disp_flag", "createstamp",
					"keywords", "excerpt", "post_twitter", "post_facebook" }) {
				post.put(field, p.containsKey(field) ? p.get(field) : "");
			}
			list(blog, "posts").add(post);
			return map("id", post.get("id"));
		}
		case "post/edit": {
			Map<String, Object> post = find(blog, "posts", p.get("id"));
			if (p.containsKey("category_id")) {
				post.put("category_id", category(blog, p.get("category_id")));
			}
			for (String field : new String[] { "subject", "body", "body_more", "disp_flag", "createstamp",
					"keywords", "excerpt" }) {
				if (p.containsKey(field)) {
					post.put(field, p.get(field));
				}
			}
			return map("id", post.get("id"));
		}
		case "post/list":
			return map("post_list", page(list(blog, "posts"), p, null));
		case "post/delete":
			return map("id", remove(blog, "posts", p.get("id")).get("id"));
		case "category/list":
			return categoryList(blog, p.get("order_by_date"));
		case "category/new": {
			if (p.get("name") == null || p.get("name").isEmpty()) {
				throw new Fault(400, "name is required");
			}
			Map<String, Object> category = map("id", newId(), "name", p.get("name"));
			category.put("sort_number", p.containsKey("sort_number") ? p.get("sort_number") : "0");
			list(blog, "categories").add(category);
			return map("id", category.get("id"));
		}
		case "category/edit": {
			Map<String, Object> category = find(blog, "categories", p.get("id"));
			for (String field : new String[] { "name", "sort_number" }) {
				if (p.containsKey(field)) {
					category.put(field, p.get(field));
				}
			}
			return map("id", category.get("id"));
		}
		case "category/delete": {
			Object id = remove(blog, "categories", p.get("id")).get("id");
			if (id.equals(blog.get("default_category_id"))) {
				blog.put("default_category_id", "0");
			}
			return map("id", id);
		}
		case "comment/list":
			return map("comment_list", page(list(blog, "comments"), p, p.get("is_wait")));
		case "comment/permit": {
			int done = 0;
			int errors = 0;
			for (String id : String.valueOf(p.get("id")).split(",")) {
				try {
					find(blog, "comments", id.trim()).put("is_wait", "0");
					done++;
				} catch (Fault f) {
					errors++;
				}
			}
			return map("id", p.get("id"), "done_conut", done, "error_count", errors);
		}
		case "comment/delete":
			return map("id", remove(blog, "comments", p.get("id")).get("id"));
		case "upload/new":
			return upload(blog, map("id", newId(), "title", p.get("title"), "filename", p.get("filename")), p.get("media"));
		case "upload/edit": {
			Map<String, Object> upload = find(blog, "uploads", p.get("id"));
			if (p.containsKey("title")) {
				upload.put("title", p.get("title"));
			}
			return p.containsKey("media") ? upload(blog, upload, p.get("media")) : pick(upload, "id", "filename", "url");
		}
		case "upload/delete": {
			Map<String, Object> upload = remove(blog, "uploads", p.get("id"));
			files.remove(upload.get("path"));
			return map("id", upload.get("id"));
		}
		case "upload/list": {
			List<Object> uploadList = new ArrayList<Object>();
			for (Object upload : page(list(blog, "uploads"), p, null)) {
				uploadList.add(pick((Map<String, Object>) upload, "id", "title", "filename", "url"));
			}
			return map("upload_list", uploadList);
		}
		case "settings/list": {
			Map<String, Object> settings = new LinkedHashMap<String, Object>(map(blog, "settings"));
			settings.putAll(pick(blog, "title", "cache_width_thumbnail"));
			return settings;
		}
		case "settings/edit":
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().equals("title") || e.getKey().equals("cache_width_thumbnail")) {
					blog.put(e.getKey(), e.getValue());
				} else if (!e.getKey().equals("access_token") && !e.getKey().equals("blog_id")) {
					map(blog, "settings").put(e.getKey(), e.getValue());
				}
			}
			return new LinkedHashMap<String, Object>();
		case "my_top": {
			Map<String, Object> top = new LinkedHashMap<String, Object>(map(blog, "my_top"));
			top.put("article_count", list(blog, "posts").size());
			return top;
		}
		default:
			throw new Fault(404, "no such API: " + name);
		}
	}

	/** Stores the Base64 media for an upload, within the blog's quota, and answers its id, filename and url. */
	private Map<String, Object> upload(Map<String, Object> blog, Map<String, Object> upload, String media) {
		byte[] bytes = Base64.getMimeDecoder().decode(media == null ? "" : media);
		int used = 0;
		for (Map<String, Object> other : list(blog, "uploads")) {
			if (other != upload) {
				used += files.get(other.get("path")).length;
			}
		}
		if (used + bytes.length > ((Number) blog.get("upload_quota")).intValue()) {
			throw new Fault(400, FILE_MANAGER_FULL, "file manager is full");
		}
		String path = "/uploads/" + blog.get("id") + "/" + upload.get("id") + "_" + upload.get("filename");
		files.remove(upload.get("path"));
		files.put(path, bytes);
		upload.put("path", path);
		upload.put("url", "http://" + HOST + path);
		if (!list(blog, "uploads").contains(upload)) {
			list(blog, "uploads").add(upload);
		}
		return pick(upload, "id", "filename", "url");
	}

	/** The blog's categories (DESC: newest first) with its default one; "0" when it has none. */
	private static Map<String, Object> categoryList(Map<String, Object> blog, String order) {
		List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>(list(blog, "categories"));
		if (!"ASC".equals(order)) {
			Collections.reverse(categories);
		}
		String defaultName = "";
		for (Map<String, Object> category : categories) {
			if (category.get("id").equals(blog.get("default_category_id"))) {
				defaultName = (String) category.get("name");
			}
		}
		return map("category_list", categories, "default_category_id", blog.get("default_category_id"),
				"default_category_name", defaultName);
	}

	/** The category ids given (comma separated; empty means the default) must all be the blog's. */
	private static String category(Map<String, Object> blog, String ids) {
		if (ids == null || ids.isEmpty()) {
			return (String) blog.get("default_category_id");
		}
		for (String id : ids.split(",")) {
			find(blog, "categories", id.trim());
		}
		return ids;
	}

	/**
	 * Newest first (order_by_date ASC: oldest first), from offset, at most limit (20 unless given);
	 * with isWait, only the items whose is_wait matches.
	 */
	private static List<Object> page(List<Map<String, Object>> items, Map<String, String> p, String isWait) {
		List<Object> ordered = new ArrayList<Object>();
		for (Map<String, Object> item : items) {
			if (isWait == null || isWait.equals(item.get("is_wait"))) {
				ordered.add(item);
			}
		}
		if (!"ASC".equals(p.get("order_by_date"))) {
			Collections.reverse(ordered);
		}
		int offset = Math.min(number(p.get("offset"), 0), ordered.size());
		int limit = number(p.get("limit"), 20);
		return new ArrayList<Object>(ordered.subList(offset, Math.min(ordered.size(), offset + limit)));
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(Integer.parseInt(value), 0);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, Object> blog(Map<String, Object> account, String id) {
		for (Map<String, Object> blog : list(account, "blogs")) {
			if (blog.get("id").equals(id)) {
				return blog;
			}
		}
		throw new Fault(404, "no such blog: " + id);
	}

	private static Map<String, Object> find(Map<String, Object> owner, String key, String id) {
		for (Map<String, Object> item : list(owner, key)) {
			if (item.get("id").equals(id)) {
				return item;
			}
		}
		throw new Fault(400, "no such item in " + key + ": " + id);
	}

	private static Map<String, Object> remove(Map<String, Object> owner, String key, String id) {
		Map<String, Object> item = find(owner, key, id);
		list(owner, key).remove(item);
		return item;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
		return (List<Map<String, Object>>) owner.get(key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Map<String, Object> owner, String key) {
		return (Map<String, Object>) owner.get(key);
	}

	private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> picked = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			picked.put(key, from.get(key));
		}
		return picked;
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

}
