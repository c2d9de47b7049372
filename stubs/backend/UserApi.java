// Stand-in for the app's backend server (which can't be had): tokens, accounts, contacts, balances, coupons, site data and web pages.
package backend;

import static backend.BackendServer.html;
import static backend.BackendServer.list;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserApi {
	static final String CLIENT_ID = "spacepar_android", CLIENT_SECRET = "spacepar_android_secret";

	static void register(BackendServer b) {
		final Store st = b.store;

		// ------------------------------------------------------------ token and account
		b.route("access_token", r -> {
			if (!r.p("client_id").equals(CLIENT_ID) || !r.p("client_secret").equals(CLIENT_SECRET))
				throw new Fail(401, 14, "客户端认证失败");
			Rec u;
			if (r.p("grant_type").equals("password")) {
				u = st.find(st.users, "mobile", r.p("username"));
				if (u == null || !u.s("password").equals(r.p("password")))
					throw new Fail(400, 11, "用户名或密码错误");
			} else if (r.p("grant_type").equals("refresh_token")) {
				String uid = st.refresh.remove(r.p("refresh_token"));
				if (uid == null)
					throw new Fail(400, 13, "refresh_token无效，请重新登录");
				u = st.byId(st.users, uid);
			} else
				throw new Fail(400, 15, "不支持的授权方式");
			BackendServer.Res res = ok("", st.issueToken(u.s("id")));
			res.raw = true;
			return res;
		});
		b.route("user_register_code", r -> {
			String m = r.need("mobile", "请输入手机号"), cat = r.p("category").isEmpty() ? "1" : r.p("category");
			boolean known = st.find(st.users, "mobile", m) != null;
			if (cat.equals("1") && known)
				throw new Fail(1, "该手机号已注册");
			if (!cat.equals("1") && !known)
				throw new Fail(1, "该手机号未注册");
			st.sendCode(cat, m);
			return ok(r.p("type").equals("2") ? "语音验证码已发送，请注意接听来电" : "验证码已发送，请注意查收短信", null);
		});
		b.route("user_register", r -> {
			if (!r.p("client_id").equals(CLIENT_ID) || !r.p("client_secret").equals(CLIENT_SECRET))
				throw new Fail(1, "客户端认证失败");
			String m = r.need("username", "请输入手机号"), pw = r.need("password", "请输入密码");
			if (st.find(st.users, "mobile", m) != null)
				throw new Fail(1, "该手机号已注册");
			if (!st.checkCode("1", m, r.p("verifycode")))
				throw new Fail(1, "验证码错误");
			Rec inviter = null;
			if (!r.p("invitationcode").isEmpty() && (inviter = st.find(st.users, "invitationcode", r.p("invitationcode").toUpperCase())) == null)
				throw new Fail(1, "邀请码无效");
			st.codes.remove("1:" + m);
			Rec u = new Rec().set("id", st.nextId()).set("mobile", m).set("password", pw)
					.set("nickname", "用户" + m.substring(Math.max(0, m.length() - 4))).set("name", "").set("gender", "n").set("grade", "1")
					.set("invitationcode", Long.toString(36L * 36 * 36 * 36 * 36 + st.rnd.nextInt(1 << 28), 36).toUpperCase())
					.set("money", "0.00").set("activemoney", "0.00").set("inactivemoney", "0.00").set("staff_id", "0").set("spacepar_id", "0")
					.set("stationid", "");
			st.users.add(u);
			coupon(st, u, "新用户专享券");
			if (inviter != null)
				coupon(st, inviter, "邀请好友奖励券");
			return ok("注册成功", null);
		});
		b.route("user_forgetpassword", r -> {
			String m = r.need("mobile", "请输入手机号"), pw = r.need("newPassword", "请输入新密码");
			Rec u = st.find(st.users, "mobile", m);
			if (u == null)
				throw new Fail(1, "该手机号未注册");
			if (!st.checkCode("2", m, r.p("verifycode")))
				throw new Fail(1, "验证码错误");
			st.codes.remove("2:" + m);
			u.set("password", pw);
			return ok("密码重置成功，请重新登录", null);
		});
		b.route("user_info", r -> {
			Rec u = r.user();
			if (!r.arg.isEmpty() && !r.arg.equals(u.s("id")))
				throw new Fail(403, "无权查看该用户信息");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("uid", u.s("id"));
			for (String k : new String[] { "nickname", "name", "gender", "mobile", "staff_id", "spacepar_id", "grade", "stationid", "invitationcode", "money" })
				m.put(k, u.s(k));
			return ok("操作成功", m);
		});
		b.route("modify_info", r -> {
			Rec u = r.user();
			for (String k : new String[] { "nickname", "name", "gender" })
				if (r.p.containsKey(k))
					u.set(k, r.p(k));
			return ok("修改成功", null);
		});
		b.route("modify_password", r -> {
			Rec u = r.user();
			if (!u.s("password").equals(r.p("oldPassword")))
				throw new Fail(1, "原密码不正确");
			u.set("password", r.need("newPassword", "请输入新密码"));
			return ok("修改成功！", null);
		});
		b.route("user_changed_code", r -> {
			r.user();
			String m = r.need("mobile", "请输入手机号");
			if (st.find(st.users, "mobile", m) != null)
				throw new Fail(1, "该手机号已被使用");
			st.sendCode("3", m);
			return ok("验证码已发送，请注意查收短信", null);
		});
		b.route("modify_phone", r -> {
			Rec u = r.user();
			String m = r.need("newMobile", "请输入新手机号");
			if (!u.s("mobile").equals(r.p("oldMobile")))
				throw new Fail(1, "原手机号不正确");
			if (st.find(st.users, "mobile", m) != null)
				throw new Fail(1, "该手机号已被使用");
			if (!st.checkCode("3", m, r.p("verifycode")))
				throw new Fail(1, "验证码错误");
			st.codes.remove("3:" + m);
			u.set("mobile", m);
			return ok("手机号修改成功", null);
		});
		b.route("user_logout", r -> {
			r.user();
			st.tokens.remove(r.p("access_token"));
			return ok("退出成功", null);
		});
		b.route("bindpushaccount", r -> {
			Rec d = null;
			for (Rec x : st.devices)
				if (x.is("bpchannelid", r.p("bpchannelid")) && x.is("uid", r.p("uid")))
					d = x;
			if (d == null)
				st.devices.add(d = new Rec().set("uid", r.p("uid")).set("bpuserid", r.p("bpuserid")).set("bpchannelid", r.p("bpchannelid")));
			d.set("type", r.p("type")).set("status", r.p("status").equals("2") ? "2" : "1");
			return ok(d.is("status", "2") ? "解绑成功" : "绑定成功", null);
		});

		// ------------------------------------------------------------ contacts
		b.route("add_person", r -> {
			Rec u = r.user();
			String type = r.p("type").equals("2") ? "2" : "1", name = r.need("contacter", "请输入联系人"), m = r.need("mobile", "请输入手机号");
			String[] pcd = r.need("pcd", "请输入所在区域").split("[,，]");
			String label = r.need("label", "请输入详细地址");
			Rec c = null;
			for (Rec x : st.contacts)
				if (x.is("uid", u.s("id")) && x.is("type", type) && x.is("contacter", name) && x.is("mobile", m))
					c = x;
			if (c == null)
				st.contacts.add(c = new Rec().set("id", st.nextId()).set("uid", u.s("id")).set("type", type));
			if (r.p("isdefault").equals("1"))
				for (Rec x : st.contacts)
					if (x.is("uid", u.s("id")) && x.is("type", type))
						x.set("isdefault", "0");
			c.set("contacter", name).set("mobile", m).set("city", pcd[0]).set("region", pcd.length > 1 ? pcd[1] : "").set("label", label)
					.set("isdefault", r.p("isdefault").equals("1") ? "1" : "0");
			return ok("保存成功", null);
		});
		b.route("remove_person", r -> {
			Rec u = r.user(), c = st.byId(st.contacts, r.p("aid"));
			if (c == null || !c.is("uid", u.s("id")))
				throw new Fail(1, "该联系人不存在");
			st.contacts.remove(c);
			return ok("删除成功", null);
		});
		b.route("mysend_person_list", r -> ok("操作成功", contacts(st, r.user(), "1")));
		b.route("myreceive_person_list", r -> ok("操作成功", contacts(st, r.user(), "2")));
		b.route("getdefaultcontact", r -> {
			Rec u = r.user(), c = null;
			for (Rec x : st.contacts)
				if (x.is("uid", u.s("id")) && x.is("type", "1") && (c == null || x.is("isdefault", "1")))
					c = x;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("contacter", c == null ? "" : c.s("contacter"));
			m.put("mobile", c == null ? "" : c.s("mobile"));
			m.put("city_id", c == null ? "" : c.s("city"));
			m.put("region_id", c == null ? "" : c.s("region"));
			m.put("label", c == null ? "" : c.s("label"));
			return ok("操作成功", m);
		});

		// ------------------------------------------------------------ site data
		b.route("versionupdate", r -> {
			if (Store.num(r.p("code"), 0) >= version(st))
				throw new Fail(30001, "当前已是最新版本!");
			Map<String, Object> m = new LinkedHashMap<String, Object>(st.version);
			m.put("link", abs(r, st.version.s("link")));
			return ok("发现新版本", m);
		});
		b.route("getadvert", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Rec a : st.adverts)
				l.add(new Rec().set("id", a.s("id")).set("imgurl", abs(r, a.s("imgurl"))));
			return ok("操作成功", list(l.size(), l));
		});
		b.route("getregionlist", r -> {
			Rec c = st.city(r.p("city_id"));
			if (c == null)
				throw new Fail(1, "未找到该城市");
			return ok("操作成功", list(st.districts.get(c.s("id")).size(), st.districts.get(c.s("id"))));
		});
		b.route("site_banklist", r -> ok("操作成功", list(st.banks.size(), st.banks)));
		b.route("setting_servicearea", r -> {
			Rec c = st.city(r.p("city_name"));
			String[] pt = r.p("txtPoint").split(",");
			if (c == null || st.transfer(c.s("name")) == null)
				throw new Fail(20010, "抱歉，" + r.p("city_name") + "暂未开通服务");
			if (pt.length == 2)
				for (Rec s : st.stations)
					if (s.is("city", c.s("name"))
							&& Store.distKm(Store.num(pt[1], 0), Store.num(pt[0], 0), s.d("lat"), s.d("lng")) <= st.tariff.d("serviceKm"))
						return ok("该地址在服务范围内，欢迎寄件", null);
			throw new Fail(20010, "抱歉，该地址不在服务范围内");
		});
		b.route("fregithquery", r -> OrderApi.quote(st, r, "运费查询成功"));

		// ------------------------------------------------------------ coupons, balance, withdrawals
		b.route("coupon_mycoupons", r -> ok("操作成功", coupons(st, r.user(), false)));
		b.route("coupon_myacailablecoupons", r -> ok("操作成功", coupons(st, r.user(), true)));
		b.route("user_myaccount", r -> {
			Rec u = r.user();
			String act = r.p("isActive").equals("2") ? "2" : "1";
			List<Rec> l = new ArrayList<Rec>();
			for (Rec x : st.balances)
				if (x.is("uid", u.s("id")) && x.is("isActive", act))
					l.add(0, x);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("money", u.s("money"));
			m.put("activemoney", u.s("activemoney"));
			m.put("inactivemoney", u.s("inactivemoney"));
			m.put("list", l);
			return ok("操作成功", m);
		});
		b.route("user_mybangaccount", r -> {
			Rec u = r.user();
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("kindof", u.s("kindof").isEmpty() ? "0" : u.s("kindof"));
			if (!u.s("alipayaccount").isEmpty())
				m.put("alipayaccount", new Rec().set("status", "1").set("alipayaccount", u.s("alipayaccount")).set("realname", u.s("alipayname")));
			if (!u.s("bankcardnum").isEmpty())
				m.put("bankaccount", new Rec().set("status", "1").set("bankcardnum", u.s("bankcardnum")).set("bank", u.s("bank")).set("realname", u.s("bankname")));
			return ok("操作成功", m);
		});
		b.route("user_bankcard", r -> {
			Rec u = r.user();
			String n = r.need("bankCardNum", "请输入银行卡号");
			if (!n.matches("\\d{15,19}"))
				throw new Fail(1, "请输入正确的银行卡号");
			u.set("kindof", "1").set("bankcardnum", n).set("bank", r.need("bank", "请选择银行")).set("bankname", r.need("realName", "请输入真实姓名"));
			return ok("绑定成功", null);
		});
		b.route("user_bangalipay", r -> {
			Rec u = r.user();
			u.set("kindof", "2").set("alipayaccount", r.need("alipayAccount", "请输入帐号！")).set("alipayname", r.need("realName", "请输入姓名！"));
			return ok("绑定成功", null);
		});
		b.route("user_withdrawals", r -> withdraw(st, r.user(), r.p("money"),
				r.need("bank", "请选择银行") + "(尾号" + tail(r.need("bankcardnum", "请输入银行卡号")) + ")", r.need("realName", "请输入真实姓名")));
		b.route("user_alipay", r -> withdraw(st, r.user(), r.p("money"), "支付宝(" + r.need("alipayAccount", "请输入帐号！") + ")",
				r.need("realName", "请输入姓名！")));

		// ------------------------------------------------------------ web pages
		b.route("staffregister", r -> {
			Rec u = soft(r);
			if (u == null)
				return html("自由快递员申请", "<p>请先登录后再申请成为自由快递员。</p>" + close());
			if (!u.is("staff_id", "0", ""))
				return html("自由快递员申请", "<p>您已是自由快递员。</p>" + close());
			if (r.method.equals("POST")) {
				Rec s = st.byId(st.stations, r.need("station", "请选择网点"));
				Rec c = new Rec().set("id", st.nextId()).set("name", r.need("name", "请输入姓名")).set("mobile", u.s("mobile")).set("station", s.s("id"));
				st.staff.add(c);
				u.set("staff_id", c.s("id"));
				return html("自由快递员申请", "<p>申请成功，您已成为" + s.s("stationname") + "的自由快递员。</p>" + close());
			}
			StringBuilder o = new StringBuilder();
			for (Rec s : st.stations)
				if (s.is("type", "1"))
					o.append("<option value=\"").append(s.s("id")).append("\">").append(s.s("stationname")).append("</option>");
			return html("自由快递员申请", "<form method=\"post\"><input type=\"hidden\" name=\"access_token\" value=\"" + r.p("access_token")
					+ "\"><p>姓名 <input name=\"name\"></p><p>网点 <select name=\"station\">" + o
					+ "</select></p><p><input type=\"submit\" value=\"提交申请\"></p></form>");
		});
		b.route("spaceparregister", r -> {
			Rec u = soft(r);
			if (u == null)
				return html("空间客申请", "<p>请先登录后再申请成为空间客。</p>" + close());
			if (!u.is("spacepar_id", "0", ""))
				return html("空间客申请", "<p>您已是空间客。</p>" + close());
			if (r.method.equals("POST")) {
				Rec s = new Rec().set("id", st.nextId()).set("name", r.need("name", "请输入姓名")).set("mobile", u.s("mobile"))
						.set("idcard", r.p("idcard")).set("grade", "1").set("countTrans", "0").set("latesttranstime", "0");
				st.spacepars.add(s);
				u.set("spacepar_id", s.s("id"));
				return html("空间客申请", "<p>申请成功，您已成为空间客。</p>" + close());
			}
			return html("空间客申请", "<form method=\"post\"><input type=\"hidden\" name=\"access_token\" value=\"" + r.p("access_token")
					+ "\"><p>姓名 <input name=\"name\"></p><p>身份证号 <input name=\"idcard\"></p>"
					+ "<p>身份证照片 <input type=\"file\" name=\"photo\" accept=\"image/*\"></p><p><input type=\"submit\" value=\"提交申请\"></p></form>");
		});
		b.route("information", r -> {
			Rec u = soft(r);
			Rec s = u == null ? null : st.byId(st.staff, u.s("staff_id"));
			return html("增值功能", u == null ? "<p>请先登录。</p>"
					: "<p>" + u.s("nickname") + "，您好。</p><p>所属网点：" + (s == null ? "无" : st.stationName(s.s("station")))
							+ "</p><ul><li>代收货款（即将开通）</li><li>保价服务：按物品价值的1%收取，最低1元</li><li>加急寄送：6小时达</li></ul>");
		});
		b.route("jingjipin", r -> html("禁寄物品", "<ul><li>枪支弹药、管制刀具</li><li>易燃易爆物品（汽油、烟花爆竹等）</li><li>毒品及易制毒化学品</li>"
				+ "<li>腐蚀性、放射性物品</li><li>活体动物</li><li>现金、有价证券</li><li>国家法律法规禁止流通的其他物品</li></ul>"));
		b.route("site_couponrules", r -> html("优惠券使用规则", "<ol><li>优惠券仅限支付运费时使用，不可兑现。</li><li>每笔订单最多使用一张优惠券。</li>"
				+ "<li>优惠券须在有效期内使用，过期作废。</li></ol>"));
		b.route("site_yuerules", r -> html("余额规则", "<ol><li>余额来自收入与退款，可用于支付运费。</li><li>可用余额可提现到已绑定的银行卡或支付宝。</li>"
				+ "<li>提现申请处理期间，金额计入冻结余额，1-3个工作日到账。</li></ol>"));
		b.route("spaceparhelp", r -> html("常见问题", "<dl><dt>如何寄件？</dt><dd>首页点击寄件申请，填写收寄信息后提交，快递员会上门取件。</dd>"
				+ "<dt>多久能送达？</dt><dd>按您选择的时效（6-9小时）送达。</dd><dt>如何查询快件？</dt><dd>首页输入快递单号或扫描条码查询。</dd>"
				+ "<dt>联系客服</dt><dd><a href=\"tel:4000000000\">400-000-0000</a></dd></dl>"));
	}

	static int version(Store st) {
		return (int) st.version.d("versionCode");
	}

	static String abs(Req r, String url) {
		return url.startsWith("http") ? url : r.base + url;
	}

	static String tail(String s) {
		return s.substring(Math.max(0, s.length() - 4));
	}

	static String close() {
		return "<p><button onclick=\"window.android.staff(0)\">关闭</button></p>";
	}

	/** The page visitor, if the token is valid. */
	static Rec soft(Req r) {
		try {
			return r.user();
		} catch (Fail f) {
			return null;
		}
	}

	static void coupon(Store st, Rec u, String name) {
		st.coupons.add(new Rec().set("id", st.nextId()).set("uid", u.s("id")).set("code", "CP" + st.seq).set("name", name).set("price", "5")
				.set("end_time", Store.now() + 30 * 86400L).set("note", "寄件运费满10元可用").set("status", "1"));
	}

	static Map<String, Object> contacts(Store st, Rec u, String type) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec x : st.contacts)
			if (x.is("uid", u.s("id")) && x.is("type", type))
				l.add(x);
		Collections.reverse(l);
		return list(l.size(), l);
	}

	static Map<String, Object> coupons(Store st, Rec u, boolean usable) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec c : st.coupons)
			if (c.is("uid", u.s("id"))) {
				if (c.is("status", "1") && c.l("end_time") < Store.now())
					c.set("status", "3");
				if (!usable || c.is("status", "1"))
					l.add(c);
			}
		return list(l.size(), l);
	}

	static BackendServer.Res withdraw(Store st, Rec u, String money, String to, String name) throws Fail {
		double m = Store.num(money, 0);
		if (m <= 0)
			throw new Fail(1, "请输入提现金额");
		if (m > u.d("activemoney") + 1e-9)
			throw new Fail(1, "最高提现金额不能超过" + u.s("activemoney") + "元！");
		st.balance(u, -m, "提现到" + to, "1");
		st.balance(u, m, "提现处理中：" + to + " " + name, "2");
		return ok("提现申请已提交，预计1-3个工作日到账", null);
	}
}
