// Part of the stand-in for the app's backend server: its in-memory state and actions, seeded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** In-memory state and actions of the backend stand-in (see BackendServer), seeded from seed.json. */
final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static final class Member { String id, phone, password, nick, account; }
    static final class Trade { LocalDateTime time; String code, side; double price; int qty; Set<String> seenBy = new HashSet<>(); }
    static final class Order { LocalDateTime time; String code, side, status; double price; int qty; }
    static final class Account {
        String id, name, type, owner, strategyId = "", poolId = "";
        long money, lockUntil; boolean set; LocalDate start;
        List<Trade> trades = new ArrayList<>(); List<Order> orders = new ArrayList<>();
    }
    /** Per-stock result of a trade list, by average cost. */
    static final class Holding { String code; int qty, sells, wins; double cost, realized, bought; List<Trade> trades = new ArrayList<>(); }

    final LocalDate today = LocalDate.now();
    final int pageSize; final long lockMillis;
    final JSONObject app, stocks; final JSONArray indexLine, packages, pools, strategies, backtests;
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<JSONObject> news = new ArrayList<>();
    final Map<String, Long> smsTime = new HashMap<>();
    final Map<String, String> smsCode = new HashMap<>();
    final Set<String> paid = new HashSet<>();
    int nextMember = 10001, nextAccount = 880001;

    Store(JSONObject seed) throws JSONException {
        pageSize = seed.getInt("page_size");
        lockMillis = seed.getLong("lock_days") * 86400_000L;
        app = seed.getJSONObject("app"); stocks = seed.getJSONObject("stocks");
        indexLine = seed.getJSONArray("index_line"); packages = seed.getJSONArray("packages"); pools = seed.getJSONArray("pools");
        strategies = seed.getJSONArray("strategies"); backtests = seed.getJSONArray("backtests");
        JSONArray as = seed.getJSONArray("accounts");
        for (int i = 0; i < as.length(); i++) {
            JSONObject o = as.getJSONObject(i);
            Account a = new Account();
            a.id = o.getString("account"); a.name = o.getString("name"); a.type = o.getString("account_type");
            a.owner = o.optString("owner", null); a.money = o.optLong("money"); a.set = a.money > 0;
            a.strategyId = o.optString("strategy_id"); a.poolId = o.optString("pool_id");
            a.lockUntil = System.currentTimeMillis() + o.optLong("lock_left") * 1000;
            a.start = tradingDay(o.optInt("start"));
            JSONArray ts = o.optJSONArray("trades");
            for (int j = 0; ts != null && j < ts.length(); j++) {
                JSONObject t = ts.getJSONObject(j);
                Trade tr = new Trade();
                tr.time = LocalDateTime.of(tradingDay(t.getInt("d")), LocalTime.parse(t.getString("time")));
                tr.code = t.getString("code"); tr.side = t.getString("side"); tr.price = t.getDouble("price"); tr.qty = t.getInt("qty");
                JSONArray seen = t.optJSONArray("seen_by");
                for (int k = 0; seen != null && k < seen.length(); k++) tr.seenBy.add(seen.getString(k));
                a.trades.add(tr);
            }
            a.trades.sort(Comparator.comparing(t -> t.time));
            JSONArray os = o.optJSONArray("orders");
            for (int j = 0; os != null && j < os.length(); j++) {
                JSONObject t = os.getJSONObject(j);
                Order od = new Order();
                od.time = LocalDateTime.of(tradingDay(t.getInt("d")), LocalTime.parse(t.getString("time")));
                od.code = t.getString("code"); od.side = t.getString("side"); od.price = t.getDouble("price");
                od.qty = t.getInt("qty"); od.status = t.getString("status");
                a.orders.add(od);
            }
            accounts.put(a.id, a);
            if (a.id.matches("\\d+") && a.type.equals("2")) nextAccount = Math.max(nextAccount, Integer.parseInt(a.id) + 1);
        }
        JSONArray ms = seed.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.getJSONObject(i);
            Member m = new Member();
            m.id = o.getString("member_id"); m.phone = o.getString("phone"); m.password = o.optString("password");
            m.nick = o.optString("nickname"); m.account = o.getString("account");
            members.put(m.id, m);
            nextMember = Math.max(nextMember, Integer.parseInt(m.id) + 1);
        }
        JSONArray ns = seed.getJSONArray("news");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject o = ns.getJSONObject(i);
            LocalDate d = tradingDay(o.getInt("d"));
            LocalDateTime at = LocalDateTime.of(d, LocalTime.parse(o.getString("time")));
            o.put("ctime", String.valueOf(at.atZone(ZoneId.systemDefault()).toEpochSecond()));
            o.put("date", d.format(DAY)); o.put("week", WEEK[d.getDayOfWeek().getValue() - 1]);
            news.add(o);
        }
        news.sort((x, y) -> Long.compare(Long.parseLong(y.optString("ctime")), Long.parseLong(x.optString("ctime"))));
    }

    /** The day n trading days (Mon-Fri) before today; 0 is today. */
    LocalDate tradingDay(int n) {
        LocalDate d = today;
        while (n > 0) { d = d.minusDays(1); if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) n--; }
        return d;
    }

    // ---- replies ----
    static JSONObject reply(String result, Object data, String msg) {
        JSONObject o = new JSONObject();
        try { o.put("result", result); if (data != null) o.put("data", data); o.put("msg", msg); } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }
    static JSONObject ok(Object data) { return reply("0", data, ""); }
    static JSONObject fail(String msg) { return reply("2", null, msg); }

    JSONObject handle(JSONObject r) throws JSONException {
        switch (r.optString("action")) {
            case "loginLog": return loginLog(r);
            case "availablePassword": return availablePassword(r);
            case "sendSMS": return sendSMS(r);
            case "login": return login(r);
            case "setPassword": return setPassword(r);
            case "setNickname": return setNickname(r);
            case "getAccountList": return getAccountList(r);
            case "getAccountSetting": return getAccountSetting(r);
            case "setMoneySettings": return setMoneySettings(r);
            case "getTradingAlerts": return getTradingAlerts(r);
            case "viewAllTrade": return viewAllTrade(r);
            case "getWisdomList": return getWisdomList(r);
            case "getProfitAndLossCalendar": return calendar(r);
            case "strategyHomePage": return strategyHomePage(r);
            case "getBackTestDetail": return backTest(r);
            case "getTelegraphList": return telegraphList(r);
            case "getTelegraphDetail": return telegraphDetail(r);
            default: return fail("未知的请求: " + r.optString("action"));
        }
    }

    // ---- members ----
    Member byPhone(String phone) {
        for (Member m : members.values()) if (m.phone.equals(phone)) return m;
        return null;
    }
    Member find(String idOrPhone) { Member m = members.get(idOrPhone); return m != null ? m : byPhone(idOrPhone); }
    static String phoneOf(JSONObject r, String key) { return r.optString(key).replace(" ", ""); }
    static boolean validPhone(String p) { return p.matches("1\\d{10}"); }

    Member addMember(String phone, String password, String nick) {
        if (!validPhone(phone)) throw new IllegalArgumentException("bad phone " + phone);
        if (byPhone(phone) != null) throw new IllegalArgumentException("phone taken " + phone);
        Member m = new Member();
        m.id = String.valueOf(nextMember++); m.phone = phone; m.password = password == null ? "" : password; m.nick = nick == null ? "" : nick;
        Account a = new Account();
        a.id = String.valueOf(nextAccount++); a.name = "我的智投账户"; a.type = "2"; a.owner = m.id; a.start = today;
        accounts.put(a.id, a);
        m.account = a.id;
        members.put(m.id, m);
        return m;
    }

    JSONObject loginLog(JSONObject r) throws JSONException {
        boolean isPaid = paid.contains(r.optString("member_id"));
        JSONObject d = new JSONObject();
        d.put("is_authority", isPaid ? "1" : "0");
        d.put("authority_time", isPaid ? today.plusYears(1).format(DAY) : "");
        d.put("android_downloadself_url", app.optString("download_url"));
        d.put("android_app_version", String.valueOf(app.getInt("version_code")));
        d.put("android_app_version_name", app.optString("version_name"));
        d.put("android_must_version", app.getInt("must_version"));
        d.put("version_des", app.optString("version_des"));
        d.put("account_notice", app.optString("account_notice"));
        return ok(d);
    }

    JSONObject availablePassword(JSONObject r) throws JSONException {
        String phone = phoneOf(r, "phone");
        if (!validPhone(phone)) return fail("手机号格式不正确");
        Member m = byPhone(phone);
        return ok(new JSONObject().put("is_available", m != null && !m.password.isEmpty() ? "1" : "0"));
    }

    JSONObject sendSMS(JSONObject r) {
        String phone = phoneOf(r, "target_phone"), code = r.optString("code");
        if (!validPhone(phone)) return fail("手机号格式不正确");
        if (!code.matches("\\d{4,6}")) return fail("验证码格式不正确");
        long now = System.currentTimeMillis();
        Long last = smsTime.get(phone);
        if (last != null && now - last < 3000) return reply("6", null, "请求过于频繁，请稍后再试");
        smsTime.put(phone, now);
        smsCode.put(phone, code);
        return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    JSONObject login(JSONObject r) throws JSONException {
        String phone = phoneOf(r, "phone");
        if (!validPhone(phone)) return fail("手机号格式不正确");
        Member m = byPhone(phone);
        int type = r.optInt("login_type", -1);
        if (type == 7) {
            String pw = r.optString("password");
            if (m == null || m.password.isEmpty() || !m.password.equals(pw)) return fail("账号或密码错误");
        } else if (type == 0) {
            Long sent = smsTime.get(phone);
            if (sent == null || System.currentTimeMillis() - sent > 10 * 60_000L) return fail("验证码已失效，请重新获取");
            if (!smsCode.get(phone).equals(r.optString("password"))) return fail("验证码错误");
            if (m == null) m = addMember(phone, "", "");
        } else {
            return fail("不支持的登录方式");
        }
        return ok(new JSONObject().put("member_id", m.id).put("member_phone", m.phone).put("member_nick", m.nick));
    }

    JSONObject setPassword(JSONObject r) {
        Member m = members.get(r.optString("member_id"));
        String pw = r.optString("current_password").replace(" ", "");
        if (m == null) return fail("用户不存在，请重新登录");
        if (pw.length() < 6 || pw.length() > 20) return fail("密码长度需为6-20位");
        m.password = pw;
        return ok("密码设置成功");
    }

    JSONObject setNickname(JSONObject r) {
        Member m = members.get(r.optString("member_id"));
        String nick = r.optString("nick_name").trim();
        if (m == null) return fail("用户不存在，请重新登录");
        if (nick.isEmpty() || nick.length() > 12) return fail("昵称需为1-12个字");
        m.nick = nick;
        return ok("修改成功");
    }

    // ---- accounts and settings ----
    static JSONObject accountItem(Account a) throws JSONException {
        return new JSONObject().put("name", a.name).put("account", a.id).put("account_type", a.type);
    }

    JSONObject getAccountList(JSONObject r) throws JSONException {
        Member m = members.get(r.optString("member_id"));
        if (m == null) return fail("用户不存在，请重新登录");
        JSONArray list = new JSONArray().put(accountItem(accounts.get(m.account)));
        for (Account a : accounts.values()) if (a.type.equals("1")) list.put(accountItem(a));
        return ok(list);
    }

    JSONObject getAccountSetting(JSONObject r) throws JSONException {
        Member m = members.get(r.optString("member_id"));
        if (m == null) return fail("用户不存在，请重新登录");
        JSONObject d = new JSONObject().put("isSetting", accounts.get(m.account).set ? "0" : "1");
        JSONArray sl = new JSONArray(), pl = new JSONArray();
        for (int i = 0; i < packages.length(); i++) sl.put(new JSONObject(packages.getJSONObject(i).toString()));
        for (int i = 0; i < pools.length(); i++) pl.put(new JSONObject(pools.getJSONObject(i).toString()));
        return ok(d.put("strategy_list", sl).put("pool_list", pl));
    }

    String nameIn(JSONArray list, String idKey, String id, String nameKey) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o.optString(idKey).equals(id)) return o.optString(nameKey);
        }
        return null;
    }

    long availableSeconds(Account a) { return Math.max(0, (a.lockUntil - System.currentTimeMillis() + 999) / 1000); }

    JSONObject setMoneySettings(JSONObject r) {
        Member m = members.get(r.optString("member_id"));
        if (m == null) return fail("用户不存在，请重新登录");
        Account a = accounts.get(m.account);
        String type = r.optString("set_type"), sid = r.optString("strategy_id"), pid = r.optString("pool_id");
        if (nameIn(packages, "strategy_id", sid, "strategy_name") == null) return fail("请选择策略包");
        if (nameIn(pools, "pool_id", pid, "pool_name") == null) return fail("请选择股票池");
        if (type.equals("1")) {
            if (a.set) return fail("账户已设置，请在详情页修改策略包和股票池");
            String money = r.optString("money").trim();
            if (!money.matches("\\d{1,9}")) return fail("请输入整数金额");
            long v = Long.parseLong(money);
            if (v < 100000 || v > 3000000) return fail("资金量需在10万至300万之间");
            a.money = v; a.set = true; a.start = today;
        } else if (type.equals("2")) {
            if (!a.set) return fail("请先完成账户设置");
            if (availableSeconds(a) > 0) return fail("修改时间未到，请稍后再试");
        } else {
            return fail("设置类型错误");
        }
        a.strategyId = sid; a.poolId = pid; a.lockUntil = System.currentTimeMillis() + lockMillis;
        return ok("设置成功");
    }

    JSONObject getTradingAlerts(JSONObject r) throws JSONException {
        Member m = members.get(r.optString("member_id"));
        if (m == null) return fail("用户不存在，请重新登录");
        List<Trade> ts = new ArrayList<>(accounts.get(m.account).trades);
        ts.sort((x, y) -> y.time.compareTo(x.time));
        JSONArray list = new JSONArray();
        for (Trade t : ts) {
            if (t.seenBy.contains(m.id)) continue;
            list.put(new JSONObject().put("stock_name", stockName(t.code)).put("business_side", t.side).put("stock_code", t.code)
                    .put("trade_time", t.time.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))).put("trade_detail_time", t.time.format(STAMP)));
        }
        return ok(list);
    }

    JSONObject viewAllTrade(JSONObject r) {
        Member m = members.get(r.optString("member_id"));
        if (m == null) return fail("用户不存在，请重新登录");
        LocalDateTime upTo;
        try { upTo = LocalDateTime.parse(r.optString("trade_time"), STAMP); } catch (RuntimeException e) { return fail("交易时间格式错误"); }
        for (Trade t : accounts.get(m.account).trades) if (!t.time.isAfter(upTo)) t.seenBy.add(m.id);
        return ok("");
    }

    // ---- account figures ----
    String stockName(String code) { JSONObject s = stocks.optJSONObject(code); return s == null ? code : s.optString("name"); }
    double price(String code) { JSONObject s = stocks.optJSONObject(code); return s == null ? 0 : s.optDouble("price"); }

    /** Replays trades by average cost; also fills the per-day realized results. */
    static Map<String, Holding> replay(List<Trade> trades, TreeMap<LocalDate, Double> daily) {
        Map<String, Holding> hs = new LinkedHashMap<>();
        for (Trade t : trades) {
            Holding h = hs.computeIfAbsent(t.code, c -> { Holding n = new Holding(); n.code = c; return n; });
            double amount = t.price * t.qty, gain = 0;
            if (t.side.equals("0")) { h.qty += t.qty; h.cost += amount; h.bought += amount; }
            else {
                int q = Math.min(t.qty, h.qty);
                double avg = h.qty > 0 ? h.cost / h.qty : 0;
                gain = (t.price - avg) * q;
                h.cost -= avg * q; h.qty -= q; h.realized += gain; h.sells++; if (gain > 0) h.wins++;
            }
            h.trades.add(t);
            if (daily != null) daily.merge(t.time.toLocalDate(), gain, Double::sum);
        }
        return hs;
    }

    static String fix2(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
        return (b.signum() == 0 ? BigDecimal.ZERO.setScale(2) : b).toPlainString();
    }
    static String money(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
        return String.format(Locale.US, "%,.2f", b.signum() == 0 ? BigDecimal.ZERO : b);
    }

    JSONObject accountInfo(Account a, Map<String, Holding> hs) throws JSONException {
        double cash = a.money, mv = 0, floating = 0, heldCost = 0, realized = 0;
        int held = 0, sells = 0, wins = 0;
        for (Holding h : hs.values()) {
            cash += -h.bought;
            for (Trade t : h.trades) if (t.side.equals("1")) cash += t.price * t.qty;
            double value = h.qty * price(h.code);
            mv += value; realized += h.realized; sells += h.sells; wins += h.wins;
            if (h.qty > 0) { held++; floating += value - h.cost; heldCost += h.cost; }
        }
        double current = cash + mv - a.money, rate = a.money > 0 ? current / a.money * 100 : 0;
        long days = Math.max(30, ChronoUnit.DAYS.between(a.start, today));
        return new JSONObject().put("market_value", money(mv)).put("current_profit", money(current)).put("current_profit_rate", fix2(rate))
                .put("floating_profit", money(floating)).put("floating_profit_rate", fix2(heldCost > 0 ? floating / heldCost * 100 : 0))
                .put("total_profit", money(realized)).put("total_money", money(cash + mv)).put("usable_money", money(cash))
                .put("principal", money(a.money)).put("annualized_yield", fix2(rate * 365 / days))
                .put("successful_rate", fix2(sells > 0 ? wins * 100.0 / sells : 0)).put("stock_number", String.valueOf(held));
    }

    /** {person {data_y, data_x, start_time, end_time}, index {data_x}} from a series of cumulative rates (%). */
    JSONObject lineData(List<Double> person, String start, String end) throws JSONException {
        List<Double> index = new ArrayList<>();
        int n = person.size(), m = indexLine.length();
        for (int i = 0; i < n; i++) index.add(indexLine.getDouble(n == 1 ? 0 : (int) Math.round(i * (m - 1.0) / (n - 1))));
        double hi = 0, lo = 0;
        JSONArray px = new JSONArray(), ix = new JSONArray();
        for (int i = 0; i < n; i++) {
            hi = Math.max(hi, Math.max(person.get(i), index.get(i))); lo = Math.min(lo, Math.min(person.get(i), index.get(i)));
            px.put(new JSONObject().put("profit", fix2(person.get(i))));
            ix.put(new JSONObject().put("profit", fix2(index.get(i))));
        }
        double step = Math.max(1, Math.ceil((Math.ceil(hi) - Math.floor(lo)) / 3));
        double bottom = Math.floor(lo), top = bottom + 3 * step;
        String dataY = fix2(top) + "," + fix2(top - step) + "," + fix2(top - 2 * step) + "," + fix2(bottom);
        JSONObject p = new JSONObject().put("data_y", dataY).put("data_x", px).put("start_time", start).put("end_time", end);
        return new JSONObject().put("person", p).put("index", new JSONObject().put("data_x", ix));
    }

    /** Segment "1": the home data of an account. */
    JSONObject homeData(Account a) throws JSONException {
        TreeMap<LocalDate, Double> daily = new TreeMap<>();
        Map<String, Holding> hs = replay(a.trades, daily);
        JSONObject info = accountInfo(a, hs);
        List<Double> line = new ArrayList<>();
        line.add(0.0);
        double sum = 0;
        for (double g : daily.values()) { sum += g; line.add(a.money > 0 ? sum / a.money * 100 : 0); }
        line.add(Double.parseDouble(info.getString("current_profit_rate")));
        JSONArray positions = new JSONArray();
        for (Holding h : hs.values()) {
            if (h.qty <= 0) continue;
            double p = price(h.code), value = h.qty * p;
            positions.put(new JSONObject().put("stock_code", h.code).put("stock_name", stockName(h.code)).put("market_value", money(value))
                    .put("profit", money(value - h.cost)).put("profit_rate", fix2(h.cost > 0 ? (value - h.cost) / h.cost * 100 : 0))
                    .put("total_qty", String.valueOf(h.qty)).put("cost", fix2(h.cost / h.qty)).put("present_price", fix2(p)));
        }
        String sName = nameIn(packages, "strategy_id", a.strategyId, "strategy_name"), pName = nameIn(pools, "pool_id", a.poolId, "pool_name");
        JSONObject setting = new JSONObject().put("strategy_name", sName == null ? "" : sName).put("pool_name", pName == null ? "" : pName)
                .put("available_time", String.valueOf(availableSeconds(a))).put("funds", a.set ? String.valueOf(a.money) : "");
        return new JSONObject().put("line_data", lineData(line, a.start.format(DAY), today.format(DAY)))
                .put("account_info", info).put("setting_info", setting).put("position_list", positions);
    }

    JSONObject tradeDetail(Trade t) throws JSONException {
        return new JSONObject().put("trade_time", t.time.format(STAMP)).put("trade_price", fix2(t.price)).put("quantity", String.valueOf(t.qty))
                .put("business_side", t.side).put("trade_amount", money(t.price * t.qty));
    }

    /** Per-stock records, latest activity first; close gives the price of what is still held. */
    List<JSONObject> records(Map<String, Holding> hs, Map<String, Double> close) throws JSONException {
        List<Holding> list = new ArrayList<>(hs.values());
        list.sort((x, y) -> y.trades.get(y.trades.size() - 1).time.compareTo(x.trades.get(x.trades.size() - 1).time));
        List<JSONObject> out = new ArrayList<>();
        for (Holding h : list) {
            double profit = h.realized + h.qty * close.get(h.code) - h.cost;
            JSONArray details = new JSONArray();
            for (int i = h.trades.size() - 1; i >= 0; i--) details.put(tradeDetail(h.trades.get(i)));
            out.add(new JSONObject().put("stock_name", stockName(h.code)).put("stock_code", h.code).put("is_hold", h.qty > 0 ? "1" : "0")
                    .put("profit", money(profit)).put("profit_rate", fix2(h.bought > 0 ? profit / h.bought * 100 : 0)).put("trade_detail", details));
        }
        return out;
    }

    JSONObject page(List<JSONObject> all, int page) {
        int from = (page - 1) * pageSize;
        if (page < 1 || from >= all.size()) return fail("没有更多数据了");
        return ok(new JSONArray(all.subList(from, Math.min(all.size(), from + pageSize))));
    }

    JSONObject getWisdomList(JSONObject r) throws JSONException {
        Account a = accounts.get(r.optString("account"));
        if (a == null) return fail("账户不存在");
        if (a.type.equals("2") && !a.owner.equals(r.optString("member_id"))) return fail("无权查看该账户");
        String seg = r.optString("segment_type");
        if (seg.equals("1")) return ok(homeData(a));
        int page;
        try { page = Integer.parseInt(r.optString("page")); } catch (NumberFormatException e) { return fail("页码错误"); }
        if (seg.equals("2")) {
            Map<String, Double> close = new HashMap<>();
            for (Trade t : a.trades) close.put(t.code, price(t.code));
            return page(records(replay(a.trades, null), close), page);
        }
        if (seg.equals("3")) {
            List<Order> all = new ArrayList<>(a.orders);
            for (Trade t : a.trades) {
                Order o = new Order();
                o.time = t.time; o.code = t.code; o.side = t.side; o.price = t.price; o.qty = t.qty; o.status = "0";
                all.add(o);
            }
            all.sort((x, y) -> y.time.compareTo(x.time));
            List<JSONObject> out = new ArrayList<>();
            for (Order o : all) {
                boolean filled = o.status.equals("0");
                out.add(new JSONObject().put("stock_code", o.code).put("stock_name", stockName(o.code)).put("delegate_time", o.time.format(STAMP))
                        .put("delegate_price", fix2(o.price)).put("delegate_quantity", String.valueOf(o.qty))
                        .put("trade_price", filled ? fix2(o.price) : "0.00").put("trade_quantity", filled ? String.valueOf(o.qty) : "0")
                        .put("business_side", o.side).put("delegate_status", o.status));
            }
            return page(out, page);
        }
        return fail("segment_type 错误");
    }

    JSONObject calendar(JSONObject r) throws JSONException {
        Account a = accounts.get(r.optString("UserID"));
        if (a == null) return fail("账户不存在");
        if (a.trades.isEmpty()) return fail("暂无交易记录");
        TreeMap<LocalDate, Double> daily = new TreeMap<>();
        replay(a.trades, daily);
        JSONArray list = new JSONArray();
        for (Map.Entry<LocalDate, Double> e : daily.entrySet())
            list.put(new JSONObject().put("date", e.getKey().format(DAY)).put("earnings", String.valueOf(Math.round(e.getValue()))));
        return ok(list);
    }

    // ---- strategies and backtests ----
    static List<Double> doubles(JSONArray a) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optDouble(i));
        return out;
    }

    JSONObject strategyHomePage(JSONObject r) throws JSONException {
        String sid = r.optString("strategy_id"), date = r.optString("date");
        if (!date.isEmpty() && !date.matches("\\d{6}")) return fail("日期格式错误");
        JSONArray list = new JSONArray();
        Set<String> months = new TreeSet<>();
        for (int i = 0; i < strategies.length(); i++) {
            JSONObject s = strategies.getJSONObject(i);
            months.add(s.getString("create_month"));
            if (!sid.isEmpty() && !sid.equals(s.getString("strategy_id"))) continue;
            if (!date.isEmpty() && !date.equals(s.getString("create_month").replace(".", ""))) continue;
            list.put(new JSONObject().put("name", s.getString("name")).put("annualized_yield", s.getString("annualized_yield"))
                    .put("successful_rate", s.getString("successful_rate")).put("user_id", s.getString("user_id"))
                    .put("line_data", lineData(doubles(s.getJSONArray("line")), s.getString("start_time"), s.getString("end_time"))));
        }
        JSONArray sl = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            sl.put(new JSONObject().put("strategy_name", p.getString("strategy_name")).put("strategy_id", p.getString("strategy_id")));
        }
        JSONObject d = new JSONObject().put("data_list", list), o = ok(d).put("data_list", list);
        // StrategyFragment reads these lists at the top level of the reply; data carries the same. The chip lists come
        // only with an unfiltered request: the app rebuilds its chips (dropping the picked one) whenever they come.
        if (sid.isEmpty() && date.isEmpty()) {
            d.put("date_list", new JSONArray(months)).put("strategy_list", sl);
            o.put("date_list", d.get("date_list")).put("strategy_list", sl);
        }
        return o;
    }

    JSONObject backTest(JSONObject r) throws JSONException {
        String sid = r.optString("strategy_id");
        JSONObject bt = null;
        for (int i = 0; i < backtests.length() && bt == null; i++)
            if (sid.isEmpty() || sid.equals(backtests.getJSONObject(i).getString("strategy_id"))) bt = backtests.getJSONObject(i);
        if (bt == null) return fail("策略不存在");
        int page;
        try { page = Integer.parseInt(r.optString("page", "1")); } catch (NumberFormatException e) { return fail("页码错误"); }
        List<Trade> trades = new ArrayList<>();
        Map<String, Double> close = new HashMap<>();
        JSONArray recs = bt.getJSONArray("records");
        for (int i = 0; i < recs.length(); i++) {
            JSONObject rec = recs.getJSONObject(i);
            close.put(rec.getString("code"), rec.getDouble("close"));
            JSONArray ts = rec.getJSONArray("trades");
            for (int j = 0; j < ts.length(); j++) {
                JSONObject t = ts.getJSONObject(j);
                Trade tr = new Trade();
                tr.time = LocalDateTime.parse(t.getString("time"), STAMP); tr.code = rec.getString("code");
                tr.side = t.getString("side"); tr.price = t.getDouble("price"); tr.qty = t.getInt("qty");
                trades.add(tr);
            }
        }
        trades.sort(Comparator.comparing(t -> t.time));
        Map<String, Holding> hs = replay(trades, null);
        List<JSONObject> all = records(hs, close);
        JSONObject pg = page(all, page);
        if (!pg.optString("result").equals("0")) return pg;
        double principal = bt.getDouble("principal"), profit = 0;
        for (Holding h : hs.values()) profit += h.realized + h.qty * close.get(h.code) - h.cost;
        double ratio = profit / principal * 100;
        List<Double> line = doubles(bt.getJSONArray("line")); // the seed's shape, scaled to end at the computed ratio
        double last = line.get(line.size() - 1);
        for (int i = 0; i < line.size(); i++) line.set(i, last == 0 ? ratio * i / (line.size() - 1) : line.get(i) * ratio / last);
        JSONObject info = new JSONObject().put("name", bt.getString("name")).put("total_ratio", fix2(ratio))
                .put("stamp_duty", bt.getString("stamp_duty")).put("handling_fee", bt.getString("handling_fee"))
                .put("buy_ratio", bt.getString("buy_ratio")).put("total_money", money(principal + profit))
                .put("principal", money(principal)).put("test_time", bt.getString("test_time"));
        return ok(new JSONObject().put("line_data", lineData(line, bt.getString("start_time"), bt.getString("end_time")))
                .put("account_info", info).put("record_list", pg.get("data")));
    }

    // ---- news ----
    JSONObject telegraphList(JSONObject r) throws JSONException {
        String ctime = r.optString("ctime");
        long before;
        if (ctime.equals("1")) before = Long.MAX_VALUE;
        else try { before = Long.parseLong(ctime); } catch (NumberFormatException e) { return fail("参数错误"); }
        JSONArray list = new JSONArray();
        for (JSONObject n : news) {
            if (list.length() == pageSize) break;
            if (Long.parseLong(n.getString("ctime")) >= before) continue;
            JSONObject o = new JSONObject();
            for (String k : new String[]{"data_id", "ctime", "date", "week", "time", "content", "title", "color"}) o.put(k, n.getString(k));
            list.put(o.put("reading_num", String.valueOf(n.getInt("reading_num"))));
        }
        return list.length() == 0 ? fail("没有更多数据了") : ok(list);
    }

    JSONObject telegraphDetail(JSONObject r) throws JSONException {
        for (JSONObject n : news) {
            if (!n.getString("data_id").equals(r.optString("data_id"))) continue;
            n.put("reading_num", n.getInt("reading_num") + 1);
            return ok(new JSONObject().put("reading_num", String.valueOf(n.getInt("reading_num"))).put("date", n.getString("date"))
                    .put("time", n.getString("time")).put("title", n.getString("title")).put("content", n.optString("detail", n.getString("content")))
                    .put("color", n.getString("color")));
        }
        return fail("资讯不存在");
    }
}
