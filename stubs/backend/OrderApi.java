// Stand-in for the app's backend server (which can't be had): orders of customers and couriers (send, grab, confirm, deliver, sign, track, rate).
package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OrderApi {
	static void register(BackendServer b) {
		final Store st = b.store;

		// ------------------------------------------------------------ customer
		b.route("sendorder", r -> {
			Rec u = r.user();
			String[] fp = place(st, r.need("position", "请选择寄件省市"), "寄件"), tp = place(st, r.need("receivePosition", "请选择收件省市"), "收件");
			double w = Store.num(r.p("weight"), 500), value = Store.num(r.p("insuredValue"), 200);
			int aging = (int) Store.num(r.p("aging"), 9);
			Rec o = new Rec().set("id", st.nextId()).set("uid", u.s("id")).set("courierid", "").set("status", "0").set("ispay", "0")
					.set("from_user", r.need("username", "请输入寄件人姓名")).set("from_mobile", r.need("mobile", "请输入寄件人电话"))
					.set("from_city", fp[0]).set("from_region", fp[1]).set("from_addr", r.need("address", "请输入寄件地址"))
					.set("to_user", r.need("receiveName", "请输入收件人姓名")).set("to_mobile", r.need("receiveMobile", "请输入收件人电话"))
					.set("to_city", tp[0]).set("to_region", tp[1]).set("to_addr", r.need("receiveAddress", "请输入收件地址"))
					.set("goodsinfo", r.p("goodsinfo")).set("goodstype_id", "2").set("weight", Store.fmt(w)).set("aging", aging)
					.set("insuredvalue", (long) value).set("insured", st.insured(value))
					.set("money", Store.fmt(st.freight(fp[0], tp[0], w, aging))).set("remark", r.p("remark")).set("staff_id", "0")
					.set("staff_id_distribute", "0").set("station_id", st.netPoint(fp[0], fp[1]).s("id"))
					.set("to_station_id", st.netPoint(tp[0], tp[1]).s("id")).set("commentpull_id", "0").set("commentpush_id", "0")
					.set("createtime", Store.now()).set("accepttime", "0").set("pulltime", "0").set("arrivetime", "0")
					.set("distributetime", "0").set("packageno", "").set("spacepar_id", "0").set("receivedcode", "");
			point(st, o, "", r.p("txtPointS"));
			point(st, o, "to_", r.p("txtPointR"));
			st.orders.add(o);
			st.track(o, "寄件申请已提交", st.byId(st.stations, o.s("station_id")), null, null, 0);
			return ok("寄件申请已提交，快递员将尽快上门取件", null);
		});
		b.route("mysendlist", r -> {
			Rec u = r.user();
			return ok("操作成功", page(r, views(st, u, "uid", u.s("id"))));
		});
		b.route("myreceicelist", r -> {
			Rec u = r.user();
			return ok("操作成功", page(r, views(st, u, "to_mobile", u.s("mobile"))));
		});
		b.route("user_cancelorder", r -> {
			Rec u = r.user(), o = st.byId(st.orders, r.p("Oid"));
			if (o == null || !o.is("uid", u.s("id")) || !o.is("status", "0", "1"))
				throw new Fail(1, "该订单不能取消");
			o.set("status", "8");
			st.track(o, "用户已取消寄件", st.byId(st.stations, o.s("station_id")), null, null, 0);
			return ok("订单已取消", null);
		});
		b.route("orderconfirmpay", r -> {
			Rec u = r.user();
			double money = 0;
			for (String cid : r.need("courierid", "请选择要支付的订单").split(",")) {
				Rec o = st.find(st.orders, "courierid", cid);
				if (o == null || !(o.is("uid", u.s("id")) || o.is("to_mobile", u.s("mobile"))) || !o.is("status", "2") || !o.is("ispay", "0"))
					throw new Fail(1, "订单" + cid + "不能支付");
				money += o.d("money");
			}
			List<?> usable = (List<?>) UserApi.coupons(st, u, true).get("list");
			Set<String> codes = new LinkedHashSet<String>(Arrays.asList(r.p("codes").split(",")));
			codes.remove("");
			for (String code : codes) {
				Rec c = st.find(st.coupons, "code", code);
				if (c == null || !usable.contains(c))
					throw new Fail(1, "优惠券" + code + "不可用");
				money -= c.d("price");
			}
			return ok("操作成功", new Rec().set("pay_id", st.nextId() + st.digits(6)).set("user_id", u.s("id")).set("courierid", r.p("courierid"))
					.set("money", Store.money(Math.max(0, money))).set("subject", "运费").set("body", "运费 " + r.p("courierid"))
					.set("details", String.join(",", codes)).set("createtime", Store.now()));
		});
		b.route("codedetail", r -> ok("查询成功", st.view(get(st, r.p("Cid")), UserApi.soft(r))));
		b.route("gettrackinfo", r -> {
			Rec o = st.order(r.p("cid"));
			List<Rec> l = o == null ? null : st.tracks.get(o.s("id"));
			if (l == null || l.isEmpty())
				throw new Fail(10010, "没有跟踪信息");
			l = new ArrayList<Rec>(l);
			Collections.reverse(l);
			return ok("操作成功", list(l.size(), l));
		});
		b.route("neworder", r -> {
			Rec u = r.user();
			List<Rec> l = new ArrayList<Rec>();
			for (Rec o : st.orders)
				if (o.is("uid", u.s("id")) || o.is("to_mobile", u.s("mobile")))
					for (Rec t : st.tracks.get(o.s("id")))
						l.add(new Rec().set("courierid", o.s("courierid").isEmpty() ? o.s("id") : o.s("courierid")).set("tracetime", t.s("tracetime"))
								.set("stationname", t.s("stationname")).set("info", t.s("info")).set("staffname", t.s("staffname"))
								.set("mobile", t.s("mobile")).set("seq", l.size()));
			Collections.sort(l, new Comparator<Rec>() {
				public int compare(Rec a, Rec c) {
					return a.l("tracetime") != c.l("tracetime") ? Long.compare(c.l("tracetime"), a.l("tracetime")) : Long.compare(c.l("seq"), a.l("seq"));
				}
			});
			l = new ArrayList<Rec>(l.subList(0, Math.min(10, l.size())));
			for (Rec t : l)
				t.remove("seq");
			return ok("操作成功", list(l.size(), l));
		});
		b.route("assecc", r -> {
			Rec u = r.user(), o = get(st, r.p("cid"));
			int score = (int) Store.num(r.p("score"), 0);
			if (score < 1 || score > 5)
				throw new Fail(1, "亲，请选择星来对我们进行评价!");
			boolean push = o.is("status", "10");
			String key = push ? "commentpush_id" : "commentpull_id";
			if (!push && o.l("status") < 2)
				throw new Fail(1, "快件尚未揽收，暂不能评价");
			if (!o.is(key, "0"))
				throw new Fail(1, "您已评价过了");
			Rec c = new Rec().set("id", st.nextId()).set("uid", u.s("id")).set("courierid", o.s("courierid")).set("score", score)
					.set("cate", r.p("cate")).set("remark", r.p("remark")).set("staff_id", o.s(push ? "staff_id_distribute" : "staff_id"))
					.set("createtime", Store.now());
			st.comments.add(c);
			o.set(key, c.s("id"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("comment_id", c.s("id"));
			return ok("评价成功，感谢您的反馈", m);
		});

		// ------------------------------------------------------------ courier: pickups
		b.route("listgetlist", r -> {
			Rec s = r.staff();
			List<Object> l = new ArrayList<Object>();
			if (r.p("status").equals("1")) {
				for (Rec o : desc(st))
					if (o.is("status", "1") && o.is("staff_id", s.s("id")))
						l.add(st.view(o, null));
			} else {
				Set<String> area = area(st, r, s);
				for (Rec o : desc(st))
					if (o.is("status", "0") && area.contains(o.s("station_id")))
						l.add(st.view(o, null));
			}
			return ok("操作成功", page(r, l));
		});
		b.route("listjiedan", r -> {
			Rec s = r.staff(), o = st.byId(st.orders, r.p("id"));
			if (o == null || !o.is("status", "0"))
				throw new Fail(1, "该订单已被抢或已取消");
			o.set("status", "1").set("staff_id", s.s("id")).set("accepttime", Store.now());
			st.track(o, "快递员已接单，正在赶来取件", st.byId(st.stations, s.s("station")), s, null, 0);
			return ok("抢单成功", null);
		});
		b.route("listcaceljie", r -> {
			Rec s = r.staff(), o = st.byId(st.orders, r.p("id"));
			if (o == null || !o.is("status", "1") || !o.is("staff_id", s.s("id")))
				throw new Fail(1, "该订单不能取消");
			o.set("status", "0").set("staff_id", "0").set("accepttime", "0");
			st.track(o, "快递员已取消接单，等待重新派单", st.byId(st.stations, o.s("station_id")), null, null, 0);
			return ok("取消成功", null);
		});
		b.route("orderupdatelist", r -> {
			Rec u = r.user(), o = st.byId(st.orders, r.p("Oid"));
			if (o != null && (o.is("uid", u.s("id")) || o.is("to_mobile", u.s("mobile"))))
				return ok("操作成功", st.view(o, u));
			return ok("操作成功", st.view(mine(st, r.staff(), r.p("Oid")), null));
		});
		b.route("ordercalfreight", r -> {
			r.staff();
			return quote(st, r, "运费计算成功");
		});
		b.route("updatelist", r -> {
			Rec s = r.staff(), o = mine(st, s, r.arg.isEmpty() ? r.p("oid") : r.arg);
			String cid = r.need("courierid", "请输入或扫描快递单号");
			if (!cid.matches("\\d{8,16}"))
				throw new Fail(1, "快递单号为8~16纯数字");
			Rec other = st.find(st.orders, "courierid", cid);
			if (other != null && other != o)
				throw new Fail(1, "该快递单号已被使用");
			if (!r.p("receivePosition").isEmpty()) {
				String[] tp = place(st, r.p("receivePosition"), "收件");
				o.set("to_city", tp[0]).set("to_region", tp[1]).set("to_station_id", st.netPoint(tp[0], tp[1]).s("id"));
			}
			set(o, "to_user", r.p("receiveName"));
			set(o, "to_mobile", r.p("receiveMobile"));
			set(o, "to_addr", r.p("receiveAddress"));
			set(o, "goodsinfo", r.p("goodsinfo"));
			set(o, "goodstype_id", r.p("goodstype_id"));
			set(o, "remark", r.p("remark"));
			point(st, o, "to_", r.p("txtPointR"));
			double w = Store.num(r.p("weight"), o.d("weight")), value = Store.num(r.p("insuredValue"), o.d("insuredvalue"));
			int aging = (int) Store.num(r.p("aging"), o.d("aging"));
			o.set("weight", Store.fmt(w)).set("aging", aging).set("insuredvalue", (long) value).set("insured", st.insured(value))
					.set("money", Store.fmt(Store.num(r.p("freight"), st.freight(o.s("from_city"), o.s("to_city"), w, aging)))).set("courierid", cid).set("status", "2")
					.set("pulltime", Store.now());
			if (o.s("receivedcode").isEmpty())
				o.set("receivedcode", st.digits(6));
			st.track(o, "已确认", st.byId(st.stations, o.s("station_id")), s, null, 1);
			st.income("staff", s.s("id"), o, o.d("money") * st.tariff.d("staffPickRate"), "揽件收入 " + cid);
			return ok("确认成功", null);
		});
		b.route("stafforderdetail", r -> {
			Rec u = r.user(), o = st.byId(st.orders, r.p("Oid"));
			if (o == null)
				throw new Fail(1, "订单不存在");
			return ok("操作成功", st.view(o, u));
		});
		b.route("listmygetlist", r -> {
			Rec s = r.staff();
			List<Object> l = new ArrayList<Object>();
			for (Rec o : desc(st))
				if (o.is("staff_id", s.s("id")) && o.l("status") >= 2)
					l.add(st.view(o, null));
			return ok("操作成功", page(r, l));
		});

		// ------------------------------------------------------------ courier: deliveries
		b.route("distributelist", r -> {
			Rec s = r.staff();
			List<Object> l = new ArrayList<Object>();
			if (r.p("status").equals("7")) {
				for (Rec o : desc(st))
					if (o.is("staff_id_distribute", s.s("id")) && o.is("status", "6", "7", "11", "12", "13"))
						l.add(st.deliveryView(o, null));
			} else {
				Set<String> area = area(st, r, s);
				for (Rec o : desc(st))
					if (o.is("status", "6") && o.is("staff_id_distribute", "0") && area.contains(o.s("to_station_id")))
						l.add(st.deliveryView(o, null));
			}
			return ok("操作成功", page(r, l));
		});
		b.route("paidan", r -> {
			Rec s = r.staff(), o = get(st, r.p("courierid"));
			if (!o.is("staff_id_distribute", "0") || !(o.is("status", "6") || o.is("status", "5") && o.is("spacepar_id", "0")
					&& o.is("to_city", st.byId(st.stations, s.s("station")).s("city"))))
				throw new Fail(1, "该快件已被抢或不可派送");
			deliver(st, o, s);
			return ok("抢单成功", null);
		});
		b.route("listcacelpai", r -> {
			Rec s = r.staff(), o = get(st, r.p("courierid"));
			if (!o.is("staff_id_distribute", s.s("id")) || !o.is("status", "6", "7"))
				throw new Fail(1, "该快件不能取消派送");
			o.set("status", "6").set("staff_id_distribute", "0");
			st.track(o, "派件员已取消派送，等待重新分配", st.byId(st.stations, o.s("to_station_id")), null, null, 0);
			return ok("取消成功", null);
		});
		b.route("listsignorder", r -> {
			Rec u = r.user(), o = get(st, r.p("courierid"));
			Rec s = o.is("to_mobile", u.s("mobile")) ? st.byId(st.staff, o.s("staff_id_distribute")) : r.staff();
			if (s == null || !o.is("staff_id_distribute", s.s("id")) || !o.is("status", "6", "7", "11"))
				throw new Fail(1, "该快件不能签收");
			if (!o.s("receivedcode").equals(r.p("receivedcode")))
				throw new Fail(1, "签收码错误");
			o.set("status", "10").set("arrivetime", Store.now());
			st.track(o, "已签收", st.byId(st.stations, o.s("to_station_id")), s, null, 4);
			st.income("staff", s.s("id"), o, st.tariff.d("staffDeliverFee"), "派件收入 " + o.s("courierid"));
			return ok("签收成功", null);
		});
		b.route("list_voiceverify", r -> {
			Rec s = r.staff(), o = get(st, r.p("courierid"));
			if (!o.is("staff_id_distribute", s.s("id")) || o.s("receivedcode").isEmpty())
				throw new Fail(1, "该快件不在您的派送中");
			BackendServer.sms(o.s("to_mobile"), o.s("receivedcode"), "快件" + o.s("courierid") + "签收码");
			return ok("签收码已重新发送", null);
		});
		b.route("changstatus", r -> {
			Rec s = r.staff(), o = get(st, r.p("courierid"));
			String to = r.p("status");
			if (!to.matches("1[123]"))
				throw new Fail(1, "状态有误");
			if (!o.is("staff_id_distribute", s.s("id")) || !o.is("status", "6", "7", "11"))
				throw new Fail(1, "该快件当前不能标记异常");
			o.set("status", to);
			st.track(o, Store.STATUS[Integer.parseInt(to)], st.byId(st.stations, o.s("to_station_id")), s, null, 0);
			return ok("操作成功", null);
		});
		b.route("mydistributelist", r -> {
			Rec s = r.staff();
			List<Object> l = new ArrayList<Object>();
			for (Rec o : desc(st))
				if (o.is("staff_id_distribute", s.s("id")) && o.is("status", "10", "12", "13"))
					l.add(st.view(o, null));
			return ok("操作成功", page(r, l));
		});
	}

	/** A courier (or a station) takes a delivery: status 6 with its courier, the receiver gets the sign code. */
	static void deliver(Store st, Rec o, Rec courier) {
		if (o.is("status", "5"))
			o.set("arrivetime", Store.now());
		o.set("status", "6").set("staff_id_distribute", courier.s("id")).set("distributetime", Store.now());
		if (o.s("receivedcode").isEmpty())
			o.set("receivedcode", st.digits(6));
		BackendServer.sms(o.s("to_mobile"), o.s("receivedcode"), "快件" + o.s("courierid") + "正在派送，签收码");
		st.track(o, "派件员正在派送", st.byId(st.stations, o.s("to_station_id")), courier, null, 3);
	}

	/** The stations whose orders a courier sees: those the caller manages, else every station of the courier's city. */
	static Set<String> area(Store st, Req r, Rec s) throws Fail {
		Rec m = st.byId(st.stations, r.user().s("stationid"));
		if (m != null)
			return st.covered(m);
		Rec own = st.byId(st.stations, s.s("station"));
		Set<String> ids = new java.util.HashSet<String>();
		for (Rec x : st.stations)
			if (own != null && x.is("city", own.s("city")))
				ids.add(x.s("id"));
		return ids;
	}

	/** Freight quote {insured, freight} (FREGITHQUERY, ORDERCALFREIGHT). */
	static BackendServer.Res quote(Store st, Req r, String msg) throws Fail {
		Rec from = st.city(r.p("from_city")), to = st.city(r.p("to_city"));
		if (from == null || to == null || st.transfer(from.s("name")) == null || st.transfer(to.s("name")) == null)
			throw new Fail(1, "暂不支持该城市");
		double w = Store.num(r.p("weight"), 500);
		if (w <= 0)
			throw new Fail(1, "请选择重量");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("insured", String.valueOf(st.insured(Store.num(r.p("insuredValue"), 0))));
		m.put("freight", Store.fmt(st.freight(from.s("name"), to.s("name"), w, (int) Store.num(r.p("aging"), 9))));
		return ok(msg, m);
	}

	/** "city,region" of a served city. */
	static String[] place(Store st, String pos, String what) throws Fail {
		String[] p = pos.split("[,，]");
		Rec c = st.city(p[0].trim());
		if (c == null || st.transfer(c.s("name")) == null)
			throw new Fail(1, what + "城市暂未开通服务");
		return new String[] { c.s("name"), p.length > 1 ? p[1].trim() : "" };
	}

	/** Sets lat/lng (prefix "" or "to_") from "lng,lat", else from the district or the city. */
	static void point(Store st, Rec o, String pre, String txt) {
		String[] p = txt.split(",");
		if (p.length == 2 && Store.num(p[0], 0) != 0) {
			o.set(pre + "lng", p[0].trim()).set(pre + "lat", p[1].trim());
			return;
		}
		if (!o.s(pre + "lat").isEmpty())
			return;
		Rec c = st.city(o.s(pre.isEmpty() ? "from_city" : "to_city")), at = c;
		for (Rec d : st.districts.get(c.s("id")))
			if (d.is("name", o.s(pre.isEmpty() ? "from_region" : "to_region")))
				at = d;
		o.set(pre + "lat", at.s("lat")).set(pre + "lng", at.s("lng"));
	}

	static void set(Rec o, String k, String v) {
		if (!v.isEmpty())
			o.set(k, v);
	}

	static Rec get(Store st, String code) throws Fail {
		Rec o = st.order(code);
		if (o == null)
			throw new Fail(10011, "未找到该快件");
		return o;
	}

	/** An order the courier accepted and may still confirm. */
	static Rec mine(Store st, Rec s, String id) throws Fail {
		Rec o = st.byId(st.orders, id);
		if (o == null || !o.is("staff_id", s.s("id")) || !o.is("status", "1", "2"))
			throw new Fail(1, "订单不存在或不在您的取件中");
		return o;
	}

	static List<Rec> desc(Store st) {
		List<Rec> l = new ArrayList<Rec>(st.orders);
		Collections.reverse(l);
		return l;
	}

	static List<Object> views(Store st, Rec viewer, String key, String val) {
		List<Object> l = new ArrayList<Object>();
		for (Rec o : desc(st))
			if (o.is(key, val))
				l.add(st.view(o, viewer));
		return l;
	}
}
