// Stand-in for the app's backend server (which can't be had): spacepar carriers (scan, take, hand over, trips, history, income).
package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class SpaceparApi {
	static void register(BackendServer b) {
		final Store st = b.store;

		b.route("spacepar_scanning", r -> {
			Rec sp = r.spacepar(), o = OrderApi.get(st, r.need("courierid", "条形码未识别!"));
			for (Rec c : pending(st, sp))
				if (c.is("courierid", o.s("courierid")))
					return ok("该快件已在您的运送中", c);
			if (!o.is("status", "4") || !o.is("spacepar_id", "0"))
				throw new Fail(1, "该快件当前不可捎带");
			return ok("扫描成功", carry(o, sp).set("spacepartrans_id", "0").set("status", "0").set("pulltime", o.s("pulltime")).set("count", "0"));
		});
		b.route("spacepar_take", r -> take(st, r, "5"));
		b.route("spacepar_spacetake", r -> take(st, r, "1"));
		b.route("spacepar_submit", r -> submit(st, r));
		b.route("spacepar_spacesubmit", r -> submit(st, r));
		b.route("spacepar_takeorderlist", r -> {
			List<Rec> l = pending(st, r.spacepar());
			return ok("操作成功", list(l.size(), l));
		});
		b.route("spacepartakelist", r -> {
			List<Rec> l = pending(st, r.spacepar());
			return ok("操作成功", list(l.size(), l));
		});
		b.route("spacepartrain", r -> {
			Rec sp = r.spacepar();
			long from = (long) Store.num(r.need("starttime", "请选择发车时间"), 0), to = (long) Store.num(r.need("endtime", "请选择到达时间"), 0);
			if (to <= from)
				throw new Fail(1, "到达时间须晚于发车时间");
			st.trips.add(new Rec().set("id", st.nextId()).set("spacepar", sp.s("id")).set("from_station", r.need("from_station", "请输入出发站"))
					.set("to_station", r.need("to_station", "请输入到达站")).set("trainNum", r.need("trainNum", "请输入车次")).set("starttime", from)
					.set("endtime", to).set("isshow", "1").set("createtime", Store.now()));
			return ok("行程发布成功", null);
		});
		b.route("spacepartrainlist", r -> {
			Rec sp = r.spacepar();
			List<Rec> l = new ArrayList<Rec>();
			for (Rec t : st.trips)
				if (t.is("spacepar", sp.s("id")) && t.is("isshow", "1"))
					l.add(0, t);
			return ok("操作成功", page(r, l));
		});
		b.route("spaceparisshow", r -> {
			Rec sp = r.spacepar(), t = st.byId(st.trips, r.p("id"));
			if (t == null || !t.is("spacepar", sp.s("id")))
				throw new Fail(1, "该行程不存在");
			t.set("isshow", "0");
			return ok("删除成功", null);
		});
		b.route("spaceparmoney", r -> {
			Rec sp = r.spacepar();
			return ok("操作成功", new Rec().set("countTrans", sp.l("countTrans")).set("grade", sp.s("grade")).set("latesttranstime", sp.l("latesttranstime")));
		});
		b.route("spacepsrlist", r -> {
			Rec sp = r.spacepar();
			List<Rec> l = new ArrayList<Rec>();
			for (Rec h : st.history)
				if (h.is("spacepar", sp.s("id")))
					l.add(0, h);
			return ok("操作成功", page(r, l));
		});
		b.route("myspaceparincome", r -> {
			List<Rec> l = st.incomesOf("spacepar", StationApi.one(r.spacepar()));
			return ok("操作成功", StationApi.sums(l, "today", Store.dayStart(0), Store.dayStart(1), "thisweek", Store.periodStart(Calendar.WEEK_OF_YEAR, 0),
					Store.dayStart(1), "thismonths", Store.periodStart(Calendar.MONTH, 0), Store.dayStart(1), "thisyear",
					Store.periodStart(Calendar.YEAR, 0), Store.dayStart(1)));
		});
		b.route("spaceparincome", r -> ok("操作成功", page(r, StationApi.records(st.incomesOf("spacepar", StationApi.one(r.spacepar())), r))));
	}

	static Rec carry(Rec o, Rec sp) {
		return new Rec().set("spacepar", sp.s("id")).set("courierid", o.s("courierid")).set("from_city", o.s("from_city"))
				.set("to_city", o.s("to_city")).set("pushtime", "0").set("type", o.l("aging") <= 6 ? "2" : "0");
	}

	/** Parcels the spacepar carries and has not handed over. */
	static List<Rec> pending(Store st, Rec sp) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec c : st.carries)
			if (c.is("spacepar", sp.s("id")) && c.is("pushtime", "0"))
				l.add(c);
		return l;
	}

	/** Takes sent parcels (status 4) on board: status 5, carried by the spacepar; carry status 5 (main tab) or 1 (old screen). */
	static BackendServer.Res take(Store st, Req r, String carryStatus) throws Fail {
		Rec sp = r.spacepar();
		int n = 0;
		for (String cid : r.need("cids", "当前没有快件，请扫描!").split(",")) {
			Rec o = st.order(cid.trim());
			if (o == null || !o.is("status", "4") || !o.is("spacepar_id", "0"))
				continue;
			st.carries.add(carry(o, sp).set("id", st.nextId()).set("spacepartrans_id", st.seq).set("pulltime", Store.now()).set("status", carryStatus)
					.set("count", "1"));
			o.set("status", "5").set("spacepar_id", sp.s("id"));
			st.track(o, "空间客已取件，运送中", null, null, sp, 0);
			n++;
		}
		List<Rec> l = pending(st, sp);
		if (n == 0)
			throw new Fail(1, "没有可运送的快件");
		return ok("已取件" + n + "件，请尽快送达", list(l.size(), l));
	}

	/** Hands carried parcels over at the destination transfer station; the spacepar earns a fee per parcel. */
	static BackendServer.Res submit(Store st, Req r) throws Fail {
		Rec sp = r.spacepar();
		List<String> cids = new ArrayList<String>();
		Collections.addAll(cids, r.need("cids", "当前没有快件").split(","));
		Rec h = null;
		for (Rec c : pending(st, sp))
			if (cids.contains(c.s("courierid"))) {
				Rec o = st.order(c.s("courierid")), tr = st.transfer(o.s("to_city"));
				c.set("pushtime", Store.now()).set("status", "2");
				o.set("spacepar_id", "0");
				st.track(o, "已到达" + tr.s("stationname"), tr, null, null, 0);
				st.income("spacepar", sp.s("id"), o, st.tariff.d("spaceparFee"), "捎货收入 " + o.s("courierid"));
				if (h == null)
					st.history.add(h = new Rec().set("id", st.nextId()).set("spacepar", sp.s("id")).set("from_city", o.s("from_city"))
							.set("to_city", o.s("to_city")).set("begintime", c.s("pulltime")).set("count", "0"));
				h.set("count", h.l("count") + 1);
			}
		if (h == null)
			throw new Fail(1, "没有可交货的快件");
		sp.set("countTrans", sp.l("countTrans") + 1).set("latesttranstime", Store.now());
		return ok("交货成功" + h.s("count") + "件", null);
	}
}
