// Stand-in for the app's backend server (which can't be had): its in-memory data, seeded from seed.json, and shared rules.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** One record; every value a string (the wire sends every scalar as a JSON string). */
class Rec extends LinkedHashMap<String, String> {
	String s(String k) {
		String v = get(k);
		return v == null ? "" : v;
	}

	long l(String k) {
		return (long) Store.num(s(k), 0);
	}

	double d(String k) {
		return Store.num(s(k), 0);
	}

	boolean is(String k, String... vs) {
		for (String v : vs)
			if (s(k).equals(v))
				return true;
		return false;
	}

	Rec set(String k, Object v) {
		put(k, v instanceof Double ? Store.fmt((Double) v) : v == null ? "" : String.valueOf(v));
		return this;
	}
}

class Store {
	static final String[] STATUS = { "已申请", "已受理", "已确认", "已支付", "已寄出", "运送中", "派件中", "派货", "用户取消", "员工取消", "已签收",
			"延迟派送", "中途遗失", "已退回" };

	final List<Rec> cities = new ArrayList<Rec>(), stations = new ArrayList<Rec>(), staff = new ArrayList<Rec>(),
			spacepars = new ArrayList<Rec>(), users = new ArrayList<Rec>(), adverts = new ArrayList<Rec>(),
			coupons = new ArrayList<Rec>(), orders = new ArrayList<Rec>(), contacts = new ArrayList<Rec>(),
			packages = new ArrayList<Rec>(), carries = new ArrayList<Rec>(), trips = new ArrayList<Rec>(),
			history = new ArrayList<Rec>(), incomes = new ArrayList<Rec>(), balances = new ArrayList<Rec>(),
			devices = new ArrayList<Rec>(), comments = new ArrayList<Rec>(), feedback = new ArrayList<Rec>(),
			banks = new ArrayList<Rec>();
	final Map<String, List<Rec>> districts = new HashMap<String, List<Rec>>(), tracks = new HashMap<String, List<Rec>>();
	final Map<String, Rec> tokens = new HashMap<String, Rec>(), feedbackInfo = new HashMap<String, Rec>();
	final Map<String, String> refresh = new HashMap<String, String>(), codes = new HashMap<String, String>();
	Rec tariff, version;
	long seq = 1000;
	final Random rnd = new Random();

	Store() {
		JsonObject j;
		try {
			InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
			if (in == null)
				in = new FileInputStream("stubs/backend/seed.json");
			InputStreamReader rd = new InputStreamReader(in, "UTF-8");
			j = BackendServer.GSON.fromJson(rd, JsonObject.class);
			rd.close();
		} catch (IOException e) {
			throw new RuntimeException("seed.json not found", e);
		}
		for (JsonElement c : j.getAsJsonArray("cities")) {
			Rec city = rec(c);
			cities.add(city);
			districts.put(city.s("id"), recs(c.getAsJsonObject().get("districts"), new ArrayList<Rec>()));
		}
		tariff = rec(j.get("tariff"));
		version = rec(j.get("version"));
		for (JsonElement b : j.getAsJsonArray("banks"))
			banks.add(new Rec().set("name", b.getAsString()));
		for (JsonElement st : j.getAsJsonArray("stations")) {
			Rec s = rec(st);
			stations.add(s);
			for (Rec c : recs(st.getAsJsonObject().get("couriers"), new ArrayList<Rec>()))
				staff.add(c.set("station", s.s("id")));
		}
		recs(j.get("spacepars"), spacepars);
		recs(j.get("accounts"), users);
		recs(j.get("adverts"), adverts);
		recs(j.get("coupons"), coupons);
		recs(j.get("trips"), trips);
		recs(j.get("contacts"), contacts);
		recs(j.get("balances"), balances);
		for (JsonElement o : j.getAsJsonArray("orders")) {
			Rec r = rec(o);
			orders.add(r);
			tracks.put(r.s("id"), recs(o.getAsJsonObject().get("tracks"), new ArrayList<Rec>()));
		}
	}

	private static Rec rec(JsonElement e) {
		Rec r = new Rec();
		for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
			if (f.getValue().isJsonPrimitive())
				r.put(f.getKey(), f.getValue().getAsString());
		return r;
	}

	private static List<Rec> recs(JsonElement a, List<Rec> into) {
		if (a != null)
			for (JsonElement e : a.getAsJsonArray())
				into.add(rec(e));
		return into;
	}

	// ---------------------------------------------------------------- small helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static double num(String s, double def) {
		try {
			return s == null || s.trim().isEmpty() ? def : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 500.0 → "500", 12.5 → "12.5". */
	static String fmt(double d) {
		d = Math.round(d * 100) / 100.0;
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(rnd.nextInt(10));
		return b.toString();
	}

	Rec byId(List<Rec> list, String id) {
		return find(list, "id", id);
	}

	Rec find(List<Rec> list, String key, String val) {
		for (Rec r : list)
			if (r.s(key).equals(val) && !val.isEmpty())
				return r;
		return null;
	}

	Rec userOf(String key, String val) {
		return val.equals("0") ? null : find(users, key, val);
	}

	/** An order by waybill number, else by order id. */
	Rec order(String code) {
		Rec o = find(orders, "courierid", code);
		return o != null ? o : byId(orders, code);
	}

	// ---------------------------------------------------------------- places, stations, tariff

	/** A city by id or name ("深圳市" or "深圳"). */
	Rec city(String v) {
		for (Rec c : cities)
			if (c.s("id").equals(v) || c.s("name").equals(v) || c.s("name").equals(v + "市"))
				return c;
		return null;
	}

	/** The network point serving a place: same city, same region if any, else the city's first one. */
	Rec netPoint(String city, String region) {
		Rec any = null;
		for (Rec s : stations)
			if (s.is("type", "1") && s.s("city").equals(city)) {
				if (s.s("region").equals(region))
					return s;
				if (any == null)
					any = s;
			}
		return any;
	}

	Rec transfer(String city) {
		for (Rec s : stations)
			if (s.is("type", "2") && s.s("city").equals(city))
				return s;
		return null;
	}

	/** A station and, for a transfer station, its network points. */
	Set<String> covered(Rec station) {
		Set<String> ids = new HashSet<String>();
		ids.add(station.s("id"));
		for (Rec s : stations)
			if (s.s("parent").equals(station.s("id")))
				ids.add(s.s("id"));
		return ids;
	}

	String stationName(String id) {
		Rec s = byId(stations, id);
		return s == null ? "" : s.s("stationname");
	}

	/** Expected route of an order: pickup point, its transfer station, the destination transfer station, the delivery point. */
	List<String> route(Rec o) {
		List<String> r = new ArrayList<String>();
		Rec a = transfer(o.s("from_city")), b = transfer(o.s("to_city"));
		for (String n : new String[] { stationName(o.s("station_id")), a == null ? "" : a.s("stationname"),
				b == null ? "" : b.s("stationname"), stationName(o.s("to_station_id")) })
			if (!n.isEmpty() && !r.contains(n))
				r.add(n);
		return r;
	}

	double freight(String from, String to, double grams, int aging) {
		double f = tariff.d(from.equals(to) ? "sameCity" : "otherCity");
		f += Math.max(0, Math.ceil(grams / 500) - 1) * tariff.d("extra500g");
		return f + tariff.d("aging" + aging);
	}

	long insured(double value) {
		return value <= 0 ? 0 : Math.max(tariff.l("insuredMin"), (long) Math.ceil(value * tariff.d("insuredRate")));
	}

	static double distKm(double lat1, double lng1, double lat2, double lng2) {
		double dy = (lat1 - lat2) * 111.0, dx = (lng1 - lng2) * 111.0 * Math.cos(Math.toRadians(lat1));
		return Math.sqrt(dx * dx + dy * dy);
	}

	// ---------------------------------------------------------------- events: tracking, incomes, balances, codes

	/** Appends a tracking record to an order; who is a courier (staff) or null; station its name/tel or null. */
	Rec track(Rec o, String info, Rec station, Rec who, Rec spacepar, int operation) {
		Rec t = new Rec().set("tracetime", now()).set("status", o.s("status")).set("info", info)
				.set("sname", station == null ? "" : station.s("stationname")).set("stationname", station == null ? "" : station.s("stationname"))
				.set("stationtel", station == null ? "" : station.s("stationtel"))
				.set("name", who == null ? "" : who.s("name")).set("staffname", who == null ? "" : who.s("name"))
				.set("mobile", who != null ? who.s("mobile") : station != null ? station.s("stationtel") : "")
				.set("spaceparname", spacepar == null ? "" : spacepar.s("name")).set("spacepartel", spacepar == null ? "" : spacepar.s("mobile"))
				.set("spacepar_id", spacepar == null ? "0" : spacepar.s("id")).set("operation", operation);
		List<Rec> l = tracks.get(o.s("id"));
		if (l == null)
			tracks.put(o.s("id"), l = new ArrayList<Rec>());
		l.add(t);
		return t;
	}

	/** An income of a courier ("staff"), a station ("station") or a spacepar ("spacepar"); also credited to the owner's balance. */
	void income(String kind, String owner, Rec o, double money, String info) {
		incomes.add(new Rec().set("id", nextId()).set("kind", kind).set("owner", owner).set("courierid", o.s("courierid"))
				.set("money", money(money)).set("info", info).set("aging", o.s("aging")).set("createtime", now()));
		Rec u = kind.equals("station") ? userOf("stationid", owner) : userOf(kind.equals("staff") ? "staff_id" : "spacepar_id", owner);
		if (u != null)
			balance(u, money, info, "1");
	}

	void balance(Rec u, double money, String info, String active) {
		u.set(active.equals("1") ? "activemoney" : "inactivemoney", money(u.d(active.equals("1") ? "activemoney" : "inactivemoney") + money));
		u.set("money", money(u.d("activemoney") + u.d("inactivemoney")));
		balances.add(new Rec().set("id", nextId()).set("uid", u.s("id")).set("money", (money >= 0 ? "+" : "") + money(money))
				.set("info", info).set("isActive", active).set("createtime", now()));
	}

	/** Generates, keeps and "sends" a verification code (kind 1 register, 2 forgot password, 3 change mobile). */
	String sendCode(String kind, String mobile) {
		String c = digits(6);
		codes.put(kind + ":" + mobile, c);
		BackendServer.sms(mobile, c, "验证码");
		return c;
	}

	boolean checkCode(String kind, String mobile, String code) {
		return !code.isEmpty() && code.equals(codes.get(kind + ":" + mobile));
	}

	Rec issueToken(String uid) {
		long ttl = Long.parseLong(System.getProperty("spacepar.tokenTtl", "7200"));
		String at = Long.toHexString(rnd.nextLong()) + Long.toHexString(System.nanoTime()), rt = Long.toHexString(rnd.nextLong()) + nextId();
		tokens.put(at, new Rec().set("uid", uid).set("exp", System.currentTimeMillis() + ttl * 1000));
		refresh.put(rt, uid);
		return new Rec().set("access_token", at).set("token_type", "bearer").set("expires", now() + ttl).set("expires_in", ttl)
				.set("refresh_token", rt).set("uid", uid);
	}

	Rec feedbackAdd(String cuid, String type, String content) {
		Rec f = new Rec().set("id", nextId()).set("cuid", cuid).set("type", type).set("msg_content", content).set("create_time", now());
		feedback.add(f);
		return f;
	}

	/** Seconds at the start of today shifted by days / of this week (from Monday) / month (shift months) / year. */
	static long dayStart(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis() / 1000;
	}

	static long periodStart(int field, int shift) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(0) * 1000);
		if (field == Calendar.WEEK_OF_YEAR)
			c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) + 5) % 7); // back to Monday, as the app's TimeUtils weeks
		else
			c.set(field == Calendar.MONTH ? Calendar.DAY_OF_MONTH : Calendar.DAY_OF_YEAR, 1);
		c.add(field, shift);
		return c.getTimeInMillis() / 1000;
	}

	/** Income records of one owner. */
	List<Rec> incomesOf(String kind, Set<String> owners) {
		List<Rec> l = new ArrayList<Rec>();
		for (int i = incomes.size() - 1; i >= 0; i--)
			if (incomes.get(i).s("kind").equals(kind) && owners.contains(incomes.get(i).s("owner")))
				l.add(incomes.get(i));
		return l;
	}

	static String sum(List<Rec> l, long from, long to) {
		double s = 0;
		for (Rec r : l)
			if (r.l("createtime") >= from && r.l("createtime") < to)
				s += r.d("money");
		return money(s);
	}

	// ---------------------------------------------------------------- order views

	/** Latest tracking record shaped {tracetime, name, info}. */
	Map<String, Object> newtrack(Rec o) {
		List<Rec> l = tracks.get(o.s("id"));
		if (l == null || l.isEmpty())
			return null;
		Rec t = l.get(l.size() - 1);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tracetime", t.s("tracetime"));
		m.put("name", t.s("sname").isEmpty() ? t.s("name") : t.s("sname"));
		m.put("info", t.s("info"));
		return m;
	}

	/** An order as every list and detail reads it (a superset of their fields); usertype relative to the viewer. */
	Map<String, Object> view(Rec o, Rec viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(o);
		m.remove("uid");
		m.remove("receivedcode");
		m.put("goodstype", o.s("goodsinfo"));
		m.put("goodstype_id", o.is("goodstype_id", "1") ? "文件" : "包裹");
		m.put("freight", o.s("money"));
		m.put("receivename", o.s("to_user"));
		m.put("receivemobile", o.s("to_mobile"));
		m.put("position", o.s("from_city") + "," + o.s("from_region"));
		Rec st = byId(staff, o.s("staff_id"));
		m.put("staff", st == null ? "" : st.s("name"));
		m.put("station", stationName(o.s("station_id")));
		m.put("usertype", viewer == null ? "0" : viewer.s("id").equals(o.s("uid")) ? "1" : viewer.s("mobile").equals(o.s("to_mobile")) ? "2" : "0");
		Map<String, Object> nt = newtrack(o);
		if (nt != null)
			m.put("newtrack", nt);
		return m;
	}

	/** Delivery lists put the map pin at the destination. */
	Map<String, Object> deliveryView(Rec o, Rec viewer) {
		Map<String, Object> m = view(o, viewer);
		m.put("lat", o.s("to_lat"));
		m.put("lng", o.s("to_lng"));
		return m;
	}
}
