// Stand-in for the app's backend server (which can't be had): stations and network points (assign, transit, scans, packages, counts, incomes).
package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StationApi {
	static void register(BackendServer b) {
		final Store st = b.store;

		b.route("usermanage", r -> {
			Rec u = r.user(), s = st.byId(st.staff, u.s("staff_id")), m = st.byId(st.stations, u.s("stationid"));
			Rec own = m != null ? m : s == null ? null : st.byId(st.stations, s.s("station"));
			Rec tr = own == null ? null : st.transfer(own.s("city"));
			int j = 0, t = 0, d = 0;
			Set<String> cov = m == null ? new java.util.HashSet<String>() : st.covered(m);
			for (Rec o : st.orders) {
				if (s != null && o.is("staff_id", s.s("id")) && o.l("status") >= 2)
					j++;
				if (cov.contains(o.s("station_id")) && o.l("status") >= 4 && !o.is("status", "8", "9"))
					t++;
				if (s != null && o.is("staff_id_distribute", s.s("id")) && o.is("status", "10"))
					d++;
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("station", tr == null ? "" : tr.s("stationname"));
			v.put("stationName", own == null ? "" : own.s("stationname"));
			v.put("myCountJ", String.valueOf(j));
			v.put("myCountT", String.valueOf(t));
			v.put("myCountD", String.valueOf(d));
			v.put("stationNote", own == null ? "" : own.s("note"));
			v.put("retStationType", m == null ? "0" : m.s("type"));
			return ok("操作成功", v);
		});

		// ------------------------------------------------------------ assigning pickups and deliveries
		b.route("appoint", r -> {
			Set<String> cov = st.covered(r.station());
			Rec c = courier(st, r);
			int n = 0;
			for (String id : r.need("ids", "请选择要指派的快递").split(",")) {
				Rec o = st.byId(st.orders, id.trim());
				if (o != null && o.is("status", "0") && cov.contains(o.s("station_id"))) {
					o.set("status", "1").set("staff_id", c.s("id")).set("accepttime", Store.now());
					st.track(o, "网点已指派快递员取件", st.byId(st.stations, o.s("station_id")), c, null, 0);
					n++;
				}
			}
			if (n == 0)
				throw new Fail(1, "当前没有可派的订单");
			return ok("指派成功" + n + "单", null);
		});
		b.route("appointdistribute", r -> {
			Set<String> cov = st.covered(r.station());
			Rec c = courier(st, r);
			int n = 0;
			for (String id : r.need("ids", "请选择要指派的快递").split(",")) {
				Rec o = st.byId(st.orders, id.trim());
				if (o != null && o.is("status", "6") && o.is("staff_id_distribute", "0") && cov.contains(o.s("to_station_id"))) {
					OrderApi.deliver(st, o, c);
					n++;
				}
			}
			if (n == 0)
				throw new Fail(1, "当前没有可派的快递");
			return ok("指派成功" + n + "单", null);
		});
		b.route("stationgot", r -> {
			List<Object> l = orders(st, r, "station_id", "1");
			return ok("操作成功", list(l.size(), l));
		});
		b.route("station_distribute", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Object o : orders(st, r, "to_station_id", "6", "7", "11"))
				if (!"0".equals(((Map<?, ?>) o).get("staff_id_distribute")))
					l.add(o);
			return ok("操作成功", page(r, l));
		});
		b.route("liststatiointransitlist", r -> ok("操作成功", page(r, orders(st, r, "station_id", "1", "2", "4"))));
		b.route("statioindistributelist", r -> ok("操作成功", page(r, orders(st, r, "to_station_id", "5", "6", "7", "11"))));

		// ------------------------------------------------------------ transport tab
		b.route("stationorderlistwithcate", r -> {
			Set<String> cov = st.covered(r.station());
			boolean out = !r.p("direction").equals("2");
			String key = out ? "station_id" : "to_station_id";
			List<Rec> groups = new ArrayList<Rec>();
			Map<String, Object> byStation = new LinkedHashMap<String, Object>();
			int count = 0;
			for (Rec o : OrderApi.desc(st)) {
				if (!o.is("status", out ? "2" : "5") || !cov.contains(o.s(key)) || !o.is("spacepar_id", "0")
						|| !o.s("courierid").contains(r.p("stext")))
					continue;
				@SuppressWarnings("unchecked")
				List<Object> l = (List<Object>) byStation.get(o.s(key));
				if (l == null) {
					Rec s = st.byId(st.stations, o.s(key));
					groups.add(new Rec().set("id", s.s("id")).set("stationname", s.s("stationname")).set("stationtel", s.s("stationtel")));
					byStation.put(o.s(key), l = new ArrayList<Object>());
				}
				l.add(st.view(o, null));
				count++;
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("station", Store.num(r.p("page"), 1) > 1 ? new ArrayList<Rec>() : groups);
			data.put("orders", Store.num(r.p("page"), 1) > 1 ? new LinkedHashMap<String, Object>() : byStation);
			return ok("操作成功", list(count, data));
		});
		b.route("stationtransit", r -> {
			Rec m = r.station(), o = OrderApi.get(st, r.p("courierid"));
			if (!o.is("status", "2") || !st.covered(m).contains(o.s("station_id")))
				throw new Fail(1, "该快件当前不能寄送");
			Rec from = st.byId(st.stations, o.s("station_id"));
			if (o.s("from_city").equals(o.s("to_city"))) {
				o.set("status", "5");
				st.track(o, "已发往" + st.stationName(o.s("to_station_id")), from, null, null, 0);
			} else {
				o.set("status", "4");
				st.track(o, "已寄出，发往" + o.s("to_city"), from, null, null, 0);
			}
			st.income("station", from.s("id"), o, o.d("money") * st.tariff.d("stationRate"), "寄件收入 " + o.s("courierid"));
			return ok("寄送成功", null);
		});
		b.route("stationdelivery", r -> {
			Rec m = r.station(), o = OrderApi.get(st, r.p("courierid"));
			if (!o.is("status", "5") || !o.is("spacepar_id", "0") || !st.covered(m).contains(o.s("to_station_id")))
				throw new Fail(1, "该快件当前不能派送");
			o.set("status", "6").set("arrivetime", Store.now());
			Rec to = st.byId(st.stations, o.s("to_station_id"));
			st.track(o, "已到达，正在安排派送", to, null, null, 0);
			return ok("已确认派送", null);
		});

		// ------------------------------------------------------------ scans and packages
		b.route("station_npassstation", r -> {
			Rec m = r.station();
			String code = r.need("courierid", "条形码未识别!");
			Rec p = st.find(st.packages, "packageno", code);
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			if (p != null) {
				List<Object> l = new ArrayList<Object>();
				for (String c : ids(p))
					l.add(st.view(st.order(c), null));
				v.put("type", "2");
				v.put("count", String.valueOf(l.size()));
				v.put("packageno", p.s("packageno"));
				v.put("list", l);
				v.put("courierids", p.s("courierids"));
				v.put("status", p.s("status"));
				v.put("from_city", p.s("from_city"));
				v.put("to_city", p.s("to_city"));
				return ok("包裹" + code + "共" + l.size() + "件", v);
			}
			Rec o = OrderApi.get(st, code), s = st.byId(st.staff, o.s("staff_id"));
			pass(st, o, m);
			v.put("type", "1");
			v.put("staffname", s == null ? "" : s.s("name"));
			v.put("staffstation", st.stationName(o.s("station_id")));
			v.put("stations", st.route(o));
			return ok("过站成功", v);
		});
		b.route("stationstationsort", r -> {
			Rec m = r.station(), o = OrderApi.get(st, r.p("courierid")), tr = st.transfer(o.s("to_city"));
			st.track(o, "已分拣，发往" + (tr == null ? o.s("to_city") : tr.s("stationname")), m, null, null, 0);
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("name", o.s("to_user"));
			v.put("station", st.stationName(o.s("to_station_id")));
			v.put("to_station", tr == null ? "" : tr.s("stationname"));
			v.put("stations", st.route(o));
			return ok("分拣成功", v);
		});
		b.route("stationpackage", r -> {
			Rec m = r.station();
			String no = r.need("packageno", "请输入或扫描包号");
			if (st.find(st.packages, "packageno", no) != null)
				throw new Fail(1, "该包号已被使用");
			List<Rec> l = new ArrayList<Rec>();
			for (String c : r.need("courierids", "当前没有订单,请扫描添加!").split(",")) {
				Rec o = st.find(st.orders, "courierid", c.trim());
				if (o == null || !o.is("status", "2", "4") || !o.s("packageno").isEmpty())
					throw new Fail(1, "快件" + c + "不能集包");
				l.add(o);
			}
			StringBuilder ids = new StringBuilder();
			for (Rec o : l) {
				ids.append(ids.length() > 0 ? "," : "").append(o.s("courierid"));
				o.set("packageno", no);
				st.track(o, "已集包，包号" + no, m, null, null, 0);
			}
			st.packages.add(new Rec().set("id", st.nextId()).set("packageno", no).set("courierids", ids).set("count", l.size())
					.set("from_city", m.s("city")).set("to_city", l.get(0).s("to_city")).set("from_city_id", m.s("city"))
					.set("to_city_id", l.get(0).s("to_city")).set("status", "1").set("station", m.s("id")).set("createtime", Store.now()));
			return ok("集包成功", null);
		});
		b.route("stastionpackagelist", r -> {
			Set<String> cov = st.covered(r.station());
			List<Rec> l = new ArrayList<Rec>();
			for (Rec p : st.packages)
				if (cov.contains(p.s("station")))
					l.add(0, p);
			return ok("操作成功", list(l.size(), l));
		});
		b.route("station_packagepassandsort", r -> {
			Rec m = r.station(), p = pkg(st, r);
			List<String> left = ids(p);
			StringBuilder passed = new StringBuilder(p.s("passed"));
			for (String c : r.need("courierids", "请选择要过站的订单。").split(","))
				if (left.remove(c.trim())) {
					pass(st, st.order(c.trim()), m);
					passed.append(passed.length() > 0 ? "," : "").append(c.trim());
				}
			p.set("passed", passed);
			if (r.p("isAll").equals("1") || left.isEmpty())
				p.set("status", "2");
			// what a single pass answers, for the last order passed (the scanner shows it)
			String[] done = passed.toString().split(",");
			Rec o = st.order(done[done.length - 1]), s = st.byId(st.staff, o.s("staff_id"));
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("staffname", s == null ? "" : s.s("name"));
			v.put("staffstation", st.stationName(o.s("station_id")));
			v.put("stations", st.route(o));
			return ok("过站成功", v);
		});
		b.route("station_reason", r -> {
			Rec m = r.station(), p = pkg(st, r);
			String[] kinds = { "", "遗失", "未打包", "其他" };
			int type = (int) Store.num(r.p("type"), 3);
			String reason = r.need("reason", "请输入异常原因!");
			List<String> left = ids(p);
			for (String c : r.need("courierids", "请选择订单").split(",")) {
				Rec o = st.order(c.trim());
				if (o == null || !left.remove(c.trim()))
					continue;
				if (type == 1)
					o.set("status", "12");
				o.set("packageno", "");
				st.track(o, "异常：" + kinds[Math.max(1, Math.min(3, type))] + "，" + reason, m, null, null, 0);
			}
			p.set("courierids", String.join(",", left)).set("count", left.size());
			return ok("异常已上报", null);
		});

		// ------------------------------------------------------------ network points, counts
		b.route("stationpointlist", r -> {
			Rec m = r.station();
			long today = Store.dayStart(0);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec s : st.stations)
				if (st.covered(m).contains(s.s("id")) && s.is("type", "1")) {
					int j = 0, p = 0;
					for (Rec o : st.orders) {
						if (o.is("station_id", s.s("id")) && o.l("createtime") >= today)
							j++;
						if (o.is("to_station_id", s.s("id")) && o.l("arrivetime") >= today)
							p++;
					}
					l.add(new Rec().set("id", s.s("id")).set("stationid", s.s("id")).set("stationname", s.s("stationname")).set("name", s.s("stationname"))
							.set("stationtel", s.s("stationtel")).set("countJ", j).set("countP", p));
				}
			return ok("操作成功", list(l.size(), l));
		});
		b.route("stafftodayordercount", r -> {
			Set<String> cov = st.covered(r.station());
			long today = Store.dayStart(0);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec s : st.staff)
				if (cov.contains(s.s("station"))) {
					int j = 0, p = 0;
					for (Rec o : st.orders) {
						if (o.is("staff_id", s.s("id")) && o.l("accepttime") >= today)
							j++;
						if (o.is("staff_id_distribute", s.s("id")) && o.l("distributetime") >= today)
							p++;
					}
					l.add(new Rec().set("id", s.s("id")).set("name", s.s("name")).set("mobile", s.s("mobile")).set("countJ", j).set("countP", p));
				}
			return ok("操作成功", list(l.size(), l));
		});
		b.route("stationtopoint", r -> {
			r.station();
			String key = r.p("direction").equals("2") ? "to_station_id" : "station_id";
			return ok("操作成功", page(r, within(st, r, key, r.p("stationid"))));
		});
		b.route("pointtocourier", r -> {
			r.station();
			String key = r.p("direction").equals("2") ? "staff_id_distribute" : "staff_id";
			return ok("操作成功", page(r, within(st, r, key, r.p("staffid"))));
		});

		// ------------------------------------------------------------ treasuries
		b.route("mystaffincome", r -> {
			List<Rec> l = st.incomesOf("staff", one(r.staff()));
			return ok("操作成功", sums(l, "today", Store.dayStart(0), Store.dayStart(1), "yesterday", Store.dayStart(-1), Store.dayStart(0),
					"thismonths", Store.periodStart(Calendar.MONTH, 0), Store.dayStart(1), "lastMonths", Store.periodStart(Calendar.MONTH, -1),
					Store.periodStart(Calendar.MONTH, 0)));
		});
		b.route("mystationincome", r -> {
			List<Rec> l = st.incomesOf("station", st.covered(r.station()));
			return ok("操作成功", sums(l, "yesterday", Store.dayStart(-1), Store.dayStart(0), "thisweek", Store.periodStart(Calendar.WEEK_OF_YEAR, 0),
					Store.dayStart(1), "thismonths", Store.periodStart(Calendar.MONTH, 0), Store.dayStart(1), "thisyear",
					Store.periodStart(Calendar.YEAR, 0), Store.dayStart(1)));
		});
		b.route("staffincome", r -> ok("操作成功", page(r, records(st.incomesOf("staff", one(r.staff())), r))));
		b.route("stationincome", r -> ok("操作成功", page(r, records(st.incomesOf("station", st.covered(r.station())), r))));
	}

	static Set<String> one(Rec r) {
		return java.util.Collections.singleton(r.s("id"));
	}

	/** Summary {money (total), name1: sum over [from1, to1), ...}. */
	static Map<String, Object> sums(List<Rec> l, Object... spec) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("money", Store.sum(l, 0, Long.MAX_VALUE));
		for (int i = 0; i < spec.length; i += 3)
			m.put((String) spec[i], Store.sum(l, (Long) spec[i + 1], (Long) spec[i + 2]));
		return m;
	}

	/** Income records within begintime/endtime, with the station breakdown by aging (6 h emergency, 9 h discount, else common). */
	static List<Object> records(List<Rec> l, Req r) {
		long from = (long) Store.num(r.p("begintime"), 0), to = (long) Store.num(r.p("endtime"), Long.MAX_VALUE);
		List<Object> out = new ArrayList<Object>();
		for (Rec x : l)
			if (x.l("createtime") >= from && x.l("createtime") <= to) {
				Rec v = new Rec();
				v.putAll(x);
				String kind = x.is("aging", "6") ? "emergency" : x.is("aging", "9") ? "discount" : "common";
				for (String k : new String[] { "common", "discount", "emergency" })
					v.set(k + "money", k.equals(kind) ? x.s("money") : "0").set(k + "num", k.equals(kind) ? "1" : "0");
				out.add(v);
			}
		return out;
	}

	/** A courier picked by a station (sid). */
	static Rec courier(Store st, Req r) throws Fail {
		Rec c = st.byId(st.staff, r.p("sid"));
		if (c == null)
			throw new Fail(1, "请选择快递员");
		return c;
	}

	/** Orders of the caller's stations (by key) in the given statuses, newest first. */
	static List<Object> orders(Store st, Req r, String key, String... statuses) throws Fail {
		Set<String> cov = st.covered(r.station());
		List<Object> l = new ArrayList<Object>();
		for (Rec o : OrderApi.desc(st))
			if (cov.contains(o.s(key)) && o.is("status", statuses))
				l.add(key.equals("to_station_id") ? st.deliveryView(o, null) : st.view(o, null));
		return l;
	}

	static List<Object> within(Store st, Req r, String key, String val) {
		long from = (long) Store.num(r.p("startTime"), 0), to = (long) Store.num(r.p("endTime"), Long.MAX_VALUE);
		List<Object> l = new ArrayList<Object>();
		for (Rec o : OrderApi.desc(st))
			if (o.is(key, val) && o.l("createtime") >= from && o.l("createtime") <= to)
				l.add(st.view(o, null));
		return l;
	}

	static Rec pkg(Store st, Req r) throws Fail {
		Rec p = st.find(st.packages, "packageno", r.p("packageno"));
		if (p == null)
			throw new Fail(1, "包号不存在");
		return p;
	}

	/** Waybill numbers of a package not yet passed. */
	static List<String> ids(Rec p) {
		List<String> l = new ArrayList<String>();
		for (String c : p.s("courierids").split(","))
			if (!c.isEmpty() && !("," + p.s("passed") + ",").contains("," + c + ","))
				l.add(c);
		return l;
	}

	/** A parcel passes a station: tracked; a sent parcel reaching its destination city is in transit there (status 5). */
	static void pass(Store st, Rec o, Rec station) {
		if (o.is("status", "4") && station.is("city", o.s("to_city")))
			o.set("status", "5");
		st.track(o, "已到达" + station.s("stationname"), station, null, null, 0);
	}
}
