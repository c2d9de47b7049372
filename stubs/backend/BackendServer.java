// Stand-in for the app's backend server (which can't be had): HTTP plumbing, routing, envelope, form parsing, web pages, feedback.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

	/** A handler of one endpoint. */
	interface Api {
		Object call(Req r) throws Fail;
	}

	/** An error answer: HTTP status, envelope code and readable msg. */
	static class Fail extends Exception {
		final int http, code;

		Fail(int code, String msg) {
			this(200, code, msg);
		}

		Fail(int http, int code, String msg) {
			super(msg);
			this.http = http;
			this.code = code;
		}
	}

	/** A success answer (code 0 unless set). raw: sent as is, without envelope. */
	static class Res {
		int code;
		String msg;
		Object data;
		boolean raw;
		String html;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Last code "sent" (SMS/voice) to each mobile: verification codes and sign codes. */
	static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

	private final HttpServer server;
	private final ExecutorService pool;
	/** Endpoints whose next call fails (see failNext). */
	private final Map<String, Boolean> failing = new ConcurrentHashMap<String, Boolean>();
	final Store store;
	final Map<String, Api> routes = new HashMap<String, Api>();

	private BackendServer(int port) throws IOException {
		store = new Store();
		UserApi.register(this);
		OrderApi.register(this);
		StationApi.register(this);
		SpaceparApi.register(this);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Makes the next call of an endpoint answer HTTP 503, as an unreachable or failing server would. */
	public void failNext(String name) {
		failing.put(name.toLowerCase(), Boolean.TRUE);
	}

	/** The last SMS/voice code sent to a mobile (register, forgot password, change mobile, receiver's sign code); null if none. */
	public static String lastCode(String mobile) {
		return CODES.get(mobile);
	}

	/** The push binding (BINDPUSHACCOUNT) of a user's push channel: "1" bound, "2" unbound, null if never sent. */
	public String pushStatus(String uid, String channelId) {
		synchronized (store) {
			for (Rec d : store.devices)
				if (d.is("uid", uid) && d.is("bpchannelid", channelId))
					return d.s("status");
		}
		return null;
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("spacepar.port", "8080"));
		BackendServer s = start(port);
		System.out.println("backend listening on http://localhost:" + s.getPort() + "/");
	}

	void route(String name, Api api) {
		routes.put(name.toLowerCase(), api);
	}

	static void sms(String mobile, String code, String what) {
		CODES.put(mobile, code);
		System.out.println("[sms] to " + mobile + ": " + what + " " + code);
	}

	// ---------------------------------------------------------------- plumbing

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] seg = path.replaceFirst("^/+", "").split("/", 2);
		String name = seg[0].toLowerCase();
		Req r = new Req();
		r.store = store;
		r.method = ex.getRequestMethod();
		r.arg = seg.length > 1 ? seg[1] : "";
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
		parse(ex.getRequestURI().getRawQuery(), r.p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.size() > 0 && (ct == null || !ct.startsWith("multipart")))
			parse(body.toString("UTF-8"), r.p);
		int http = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (name.equals("advert")) {
			type = "image/png";
			out = java.util.Base64.getDecoder().decode(PNG);
		} else if (name.equals("apk")) {
			type = "application/vnd.android.package-archive";
			out = RELEASE.getBytes("UTF-8");
		} else {
			Object res;
			try {
				Api api = name.equals("feedback") ? feedbackApi : routes.get(name);
				if (api == null)
					throw new Fail(404, 404, "未知接口");
				if (failing.remove(name) != null)
					throw new Fail(503, 503, "服务暂不可用，请稍后重试");
				synchronized (store) {
					res = api.call(r);
				}
			} catch (Fail f) {
				http = f.http;
				res = env(f.code, f.getMessage(), null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				http = 500;
				res = env(500, "服务器错误", null);
			}
			if (res instanceof Res && ((Res) res).html != null) {
				type = "text/html; charset=utf-8";
				out = ((Res) res).html.getBytes("UTF-8");
			} else {
				if (res instanceof Res)
					res = ((Res) res).raw ? ((Res) res).data : env(((Res) res).code, ((Res) res).msg, ((Res) res).data);
				out = GSON.toJson(res).getBytes("UTF-8");
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(http, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static Map<String, Object> env(int code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		if (data != null)
			m.put("data", data);
		return m;
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static Res ok(String msg, Object data) {
		Res r = new Res();
		r.msg = msg;
		r.data = data;
		return r;
	}

	static Res html(String title, String body) {
		Res r = new Res();
		r.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
		return r;
	}

	/** data {count, list} of one page (page 1-based, size default 10). */
	static Map<String, Object> page(Req r, List<?> all) {
		int page = Math.max(1, (int) Store.num(r.p("page"), 1)), size = Math.max(1, (int) Store.num(r.p("size"), 10));
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		return list(all.size(), new ArrayList<Object>(all.subList(from, to)));
	}

	static Map<String, Object> list(int count, Object list) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("count", count);
		m.put("list", list);
		return m;
	}

	/** The banner image served at /advert/<n>.png (a small plain blue PNG). */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAMCAIAAACMdijuAAAAGklEQVR42mPQ6r9BU8QwasGoBaMWjFpAGAEAyJZZn4PfhZ4AAAAASUVORK5CYII=";

	/** The new release served at the version answer's link (apk/Spacepar.apk): a placeholder, as the release can't be built here. */
	private static final String RELEASE = "Spacepar new release placeholder: not a signed Android package.\n";

	// ---------------------------------------------------------------- feedback SDK (RequestManager / RequestTask)

	/** /feedback/<name>: a message (msg_content), a list (begin_id, to_before, limit) or the common info post; keyed by cuid. */
	private final Api feedbackApi = new Api() {
		public Object call(Req r) throws Fail {
			String kind = r.arg.toLowerCase(), cuid = r.p("cuid");
			List<Rec> mine = new ArrayList<Rec>();
			for (Rec f : store.feedback)
				if (f.s("cuid").equals(cuid))
					mine.add(f);
			if (r.p.containsKey("msg_content") || kind.contains("message")) {
				if (r.p("msg_content").isEmpty())
					throw new Fail(1, "反馈内容不能为空");
				Rec m = store.feedbackAdd(cuid, "1", r.p("msg_content"));
				return ok("反馈已提交", m);
			}
			if (r.p.containsKey("begin_id") || kind.contains("list")) {
				long begin = (long) Store.num(r.p("begin_id"), -1);
				int limit = (int) Store.num(r.p("limit"), 10);
				boolean before = r.p("to_before").equals("1");
				List<Rec> sel = new ArrayList<Rec>();
				for (Rec f : mine)
					if (begin < 0 || (before ? f.l("id") < begin : f.l("id") > begin))
						sel.add(f);
				if (limit > 0 && sel.size() > limit)
					sel = before || begin < 0 ? sel.subList(sel.size() - limit, sel.size()) : sel.subList(0, limit);
				return ok("操作成功", list(mine.size(), new ArrayList<Rec>(sel)));
			}
			Rec info = new Rec();
			for (String k : new String[] { "device_name", "device_version", "os_version", "app_version", "resolution_ratio",
					"user_name", "user_contact", "userid", "channelid" })
				info.put(k, r.p(k));
			store.feedbackInfo.put(cuid, info);
			return ok("操作成功", info);
		}
	};
}

/** One request: merged query and form params, the path part after the endpoint name, the caller's token. */
class Req {
	final Map<String, String> p = new HashMap<String, String>();
	String arg, method, base;
	Store store;

	String p(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	String need(String k, String msg) throws BackendServer.Fail {
		String v = p(k);
		if (v.isEmpty())
			throw new BackendServer.Fail(1, msg);
		return v;
	}

	/** The user of access_token, or HTTP 401 code 12. */
	Rec user() throws BackendServer.Fail {
		Rec t = store.tokens.get(p("access_token"));
		if (t == null)
			throw new BackendServer.Fail(401, 12, "access_token无效，请重新登录");
		if (t.l("exp") <= System.currentTimeMillis())
			throw new BackendServer.Fail(401, 12, "登录已过期，请重新登录");
		return store.byId(store.users, t.s("uid"));
	}

	/** The caller's courier profile. */
	Rec staff() throws BackendServer.Fail {
		Rec s = store.byId(store.staff, user().s("staff_id"));
		if (s == null)
			throw new BackendServer.Fail(20001, "没有自由快递员权限");
		return s;
	}

	/** The station the caller manages. */
	Rec station() throws BackendServer.Fail {
		Rec s = store.byId(store.stations, user().s("stationid"));
		if (s == null)
			throw new BackendServer.Fail(20002, "没有站点管理权限");
		return s;
	}

	Rec spacepar() throws BackendServer.Fail {
		Rec s = store.byId(store.spacepars, user().s("spacepar_id"));
		if (s == null)
			throw new BackendServer.Fail(20003, "没有空间客权限");
		return s;
	}
}
