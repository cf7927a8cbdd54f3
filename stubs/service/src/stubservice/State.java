// Stand-in for the operator's e-pay SOAP service (stubs/service): the in-memory state, loaded once from the seed file.
package stubservice;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Everything the service knows. All access goes through one lock (the State object itself). */
final class State {

    static final class Function { String id, name; boolean main; }

    static final class Account {
        String id, kind, parent, nameEn, nameAr, mobile;
        BigDecimal balance, seedBalance;
    }

    static final class Terminal { String tid, account, name; }

    static final class User {
        String id, name, password, fullName, type, account, parent, tid, mobile, email, lang, timeout;
        String transfers, dailyLimit, perTx, checkLimit, useStock;
        boolean locked, disabled, firstLogin = true, signedIn;
        String token = "", mobileId = "";
        BigDecimal transferredToday = BigDecimal.ZERO;
        String transferredDay = "";
        final Map<String, String> access = new HashMap<>();
    }

    static final class Provider { String id, nameEn, nameAr, logo, changed; }

    static final class Service {
        String id, provider, nameEn, nameAr, type, tax, commission, changed;
        BigDecimal amount;
    }

    /** A provider instruction (service == null) or a service instruction. */
    static final class Instruction { String id, provider, service, lang, region, from, to, active, data, changed; }

    static final class Language { String id, nameEn, nameAr, mobile, changed; }

    static final class Pin {
        String serial, service, code, expiry;
        /** A available, R reserved by an order, H handed out (downloaded, not confirmed), D downloaded, S sold. */
        String status = "A";
        String order = "", account = "", saleDate = "", saleTime = "", cashier = "", tid = "";
        boolean blocked, online;
    }

    static final class Order {
        String ref, account, user, key, date;
        /** R reserved, H handed out, D downloaded (confirmed), C cancelled, O online sale. */
        String status;
        BigDecimal amount = BigDecimal.ZERO;
        int requested;
        boolean blocked;
        final List<Pin> pins = new ArrayList<>();
    }

    static final class BalanceRequest {
        String id, ref, account, user, remark, status, date, reason = "", updatedBy = "";
        BigDecimal amount, oldBalance, newBalance;
    }

    /** One line of an account's statement. kind: TR transfer, BR balance request, STOCK, CANCEL, ONLINE, TOPUP. */
    static final class Line {
        String account, date, user, other = "", otherName = "", service = "", provider = "", tid = "", ref, comment,
                kind, transferType = "";
        BigDecimal debit = BigDecimal.ZERO, credit = BigDecimal.ZERO, balance = BigDecimal.ZERO;
    }

    static final class Block { String ref, account, user, date; BigDecimal amount = BigDecimal.ZERO; int count; }

    static final class Ad { String id, type, file, duration, start, end; boolean active, audio, swiping; }

    String wsUser, wsPassword, ivKey, appId, latestVersion, adsRatio, fileHost;
    String topMax, topMin, topMultiply;
    final List<String> topAllowed = new ArrayList<>();
    final Map<String, Function> functions = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Terminal> terminals = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Provider> providers = new LinkedHashMap<>();
    final Map<String, Service> services = new LinkedHashMap<>();
    final List<Instruction> spInstructions = new ArrayList<>();
    final List<Instruction> serviceInstructions = new ArrayList<>();
    final Map<String, Language> languages = new LinkedHashMap<>();
    final Map<String, Pin> pins = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<BalanceRequest> requests = new ArrayList<>();
    final List<Line> ledger = new ArrayList<>();
    final List<Block> blocks = new ArrayList<>();
    final List<Ad> ads = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Random random = new Random();

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static String now() { return LocalDateTime.now().format(STAMP); }

    // ---------------------------------------------------------------- seed loading

    static State load(File seed) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = f.newDocumentBuilder().parse(seed).getDocumentElement();
        State s = new State();
        Element set = first(root, "settings");
        s.wsUser = set.getAttribute("wsUser");
        s.wsPassword = set.getAttribute("wsPassword");
        s.ivKey = set.getAttribute("ivKey");
        s.appId = set.getAttribute("appId");
        s.latestVersion = set.getAttribute("latestVersion");
        s.adsRatio = set.getAttribute("adsRatio");
        s.fileHost = set.getAttribute("fileHost");
        Element top = first(root, "topup");
        s.topMax = top.getAttribute("max");
        s.topMin = top.getAttribute("min");
        s.topMultiply = top.getAttribute("multiply");
        for (Element e : all(top, "amt")) s.topAllowed.add(e.getTextContent().trim());
        for (Element e : all(root, "function")) {
            Function fn = new Function();
            fn.id = e.getAttribute("id");
            fn.name = e.getAttribute("name");
            fn.main = "true".equals(e.getAttribute("main"));
            s.functions.put(fn.id, fn);
        }
        for (Element e : all(root, "account")) {
            Account a = new Account();
            a.id = e.getAttribute("id");
            a.kind = e.getAttribute("kind");
            a.parent = e.getAttribute("parent");
            a.nameEn = e.getAttribute("nameEn");
            a.nameAr = e.getAttribute("nameAr");
            a.mobile = e.getAttribute("mobile");
            a.balance = new BigDecimal(e.getAttribute("balance"));
            a.seedBalance = a.balance;
            s.accounts.put(a.id, a);
        }
        for (Element e : all(root, "terminal")) {
            Terminal t = new Terminal();
            t.tid = e.getAttribute("tid");
            t.account = e.getAttribute("account");
            t.name = e.getAttribute("name");
            s.terminals.put(t.tid, t);
        }
        for (Element e : all(root, "user")) {
            User u = new User();
            u.id = e.getAttribute("id");
            u.name = e.getAttribute("name");
            u.password = e.getAttribute("password");
            u.fullName = e.getAttribute("fullName");
            u.type = e.getAttribute("type");
            u.account = e.getAttribute("account");
            u.parent = e.getAttribute("parent");
            u.tid = e.getAttribute("tid");
            u.mobile = e.getAttribute("mobile");
            u.email = e.getAttribute("email");
            u.lang = e.getAttribute("lang");
            u.transfers = e.getAttribute("transfers");
            u.dailyLimit = e.getAttribute("dailyLimit");
            u.perTx = e.getAttribute("perTx");
            u.checkLimit = e.getAttribute("checkLimit");
            u.useStock = e.getAttribute("useStock");
            u.timeout = e.getAttribute("timeout");
            u.locked = "true".equals(e.getAttribute("locked"));
            u.disabled = "true".equals(e.getAttribute("disabled"));
            String rights = "," + e.getAttribute("rights").replace(" ", "") + ",";
            for (String fid : s.functions.keySet())
                u.access.put(fid, rights.equals(",all,") || rights.contains("," + fid + ",") ? "1" : "0");
            s.users.put(u.id, u);
        }
        for (Element e : all(root, "provider")) {
            Provider p = new Provider();
            p.id = e.getAttribute("id");
            p.nameEn = e.getAttribute("nameEn");
            p.nameAr = e.getAttribute("nameAr");
            p.logo = e.getAttribute("logo");
            p.changed = e.getAttribute("changed");
            s.providers.put(p.id, p);
        }
        for (Element e : all(root, "service")) {
            Service v = new Service();
            v.id = e.getAttribute("id");
            v.provider = e.getAttribute("provider");
            v.nameEn = e.getAttribute("nameEn");
            v.nameAr = e.getAttribute("nameAr");
            v.amount = new BigDecimal(e.getAttribute("amount"));
            v.type = e.getAttribute("type");
            v.tax = e.getAttribute("tax");
            v.commission = e.getAttribute("commission");
            v.changed = e.getAttribute("changed");
            s.services.put(v.id, v);
        }
        for (Element e : all(root, "language")) {
            Language l = new Language();
            l.id = e.getAttribute("id");
            l.nameEn = e.getAttribute("nameEn");
            l.nameAr = e.getAttribute("nameAr");
            l.mobile = e.getAttribute("mobile");
            l.changed = e.getAttribute("changed");
            s.languages.put(l.id, l);
        }
        for (Element e : all(root, "spInstruction")) s.spInstructions.add(instruction(e, null));
        for (Element e : all(root, "serviceInstruction")) {
            Instruction i = instruction(e, e.getAttribute("service"));
            i.provider = s.services.get(i.service).provider;
            s.serviceInstructions.add(i);
        }
        for (Element e : all(root, "pins")) {
            long first = Long.parseLong(e.getAttribute("first"));
            int count = Integer.parseInt(e.getAttribute("count"));
            for (int i = 0; i < count; i++) {
                Pin p = new Pin();
                p.serial = String.format("%012d", first + i);
                p.service = e.getAttribute("service");
                p.expiry = e.getAttribute("expiry");
                p.code = s.newCode();
                s.pins.put(p.serial, p);
            }
        }
        for (Element e : all(root, "order")) {
            Order o = new Order();
            o.ref = e.getAttribute("ref");
            o.account = e.getAttribute("account");
            o.user = e.getAttribute("user");
            o.status = e.getAttribute("status");
            o.date = e.getAttribute("date");
            o.key = e.getAttribute("key");
            for (Element line : all(e, "line")) {
                List<Pin> free = s.freePins(line.getAttribute("service"));
                int qty = Integer.parseInt(line.getAttribute("qty"));
                int sold = line.hasAttribute("sold") ? Integer.parseInt(line.getAttribute("sold")) : 0;
                for (int i = 0; i < qty; i++) {
                    Pin p = free.get(i);
                    p.order = o.ref;
                    p.account = o.account;
                    p.status = i < sold ? "S" : o.status;
                    if (i < sold) {
                        p.saleDate = o.date.substring(0, 8);
                        p.saleTime = o.date.substring(8);
                        p.cashier = s.users.get(o.user).name;
                        p.tid = s.users.get(o.user).tid;
                    }
                    o.pins.add(p);
                }
                o.requested += qty;
            }
            o.amount = s.sum(o.pins);
            s.orders.put(o.ref, o);
            s.addLine(o.account, o.date, s.users.get(o.user), "STOCK", o.amount, BigDecimal.ZERO, null,
                    s.orderServiceName(o), s.users.get(o.user).tid, o.ref, "Stock request");
        }
        for (Element e : all(root, "transfer")) {
            Account from = s.accounts.get(e.getAttribute("from")), to = s.accounts.get(e.getAttribute("to"));
            s.addTransferLines(e.getAttribute("ref"), e.getAttribute("type"), from, to,
                    new BigDecimal(e.getAttribute("amount")), s.users.get(e.getAttribute("user")), e.getAttribute("date"),
                    "Transfer", "TR", "");
        }
        for (Element e : all(root, "request")) {
            BalanceRequest r = new BalanceRequest();
            r.id = e.getAttribute("id");
            r.ref = e.getAttribute("ref");
            r.account = e.getAttribute("account");
            r.user = e.getAttribute("user");
            r.amount = new BigDecimal(e.getAttribute("amount"));
            r.remark = e.getAttribute("remark");
            r.status = e.getAttribute("status");
            r.date = e.getAttribute("date");
            r.reason = e.getAttribute("reason");
            r.updatedBy = e.getAttribute("updatedBy");
            s.requests.add(r);
            if (r.status.equals("A")) {
                Account acc = s.accounts.get(r.account);
                s.addTransferLines(r.ref, "", s.accounts.get(acc.parent), acc, r.amount, s.userByName(r.updatedBy),
                        r.date, "Balance request " + r.ref, "BR", "");
            }
        }
        s.settleSeedBalances();
        for (BalanceRequest r : s.requests) {
            r.oldBalance = s.balanceBefore(r.account, r.date, r.ref);
            if (r.status.equals("A")) r.newBalance = r.oldBalance.add(r.amount);
        }
        for (Element e : all(root, "block")) {
            Block b = new Block();
            b.ref = e.getAttribute("ref");
            b.account = e.getAttribute("account");
            b.user = e.getAttribute("user");
            b.date = e.getAttribute("date");
            Pin p = s.pins.get(e.getAttribute("serial"));
            p.blocked = true;
            b.amount = s.services.get(p.service).amount;
            b.count = 1;
            s.blocks.add(b);
        }
        for (Element e : all(root, "ad")) {
            Ad a = new Ad();
            a.id = e.getAttribute("id");
            a.type = e.getAttribute("type");
            a.file = e.getAttribute("file");
            a.duration = e.getAttribute("duration");
            a.start = e.getAttribute("start");
            a.end = e.getAttribute("end");
            a.active = "true".equals(e.getAttribute("active"));
            a.audio = "true".equals(e.getAttribute("audio"));
            a.swiping = "true".equals(e.getAttribute("swiping"));
            s.ads.add(a);
            s.files.put(a.file, Base64.getDecoder().decode(e.getAttribute("data")));
        }
        return s;
    }

    private static Instruction instruction(Element e, String service) {
        Instruction i = new Instruction();
        i.id = e.getAttribute("id");
        i.provider = e.getAttribute("provider");
        i.service = service;
        i.lang = e.getAttribute("lang");
        i.region = e.getAttribute("region");
        i.from = e.getAttribute("from");
        i.to = e.getAttribute("to");
        i.active = e.getAttribute("active");
        i.data = e.getAttribute("data");
        i.changed = e.getAttribute("changed");
        return i;
    }

    private static Element first(Element root, String tag) { return all(root, tag).get(0); }

    private static List<Element> all(Element root, String tag) {
        List<Element> out = new ArrayList<>();
        org.w3c.dom.NodeList nl = root.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) out.add((Element) nl.item(i));
        return out;
    }

    /**
     * The seed gives each account's current balance; the seed's movements happened before it. Walk each account's
     * lines from the newest back, so every line's running balance ends at the seed balance.
     */
    private void settleSeedBalances() {
        sortLedger();
        for (Account a : accounts.values()) {
            a.balance = a.seedBalance;
            BigDecimal after = a.balance;
            for (int i = ledger.size() - 1; i >= 0; i--) {
                Line l = ledger.get(i);
                if (!l.account.equals(a.id)) continue;
                l.balance = after;
                after = after.subtract(l.credit).add(l.debit);
            }
        }
    }

    private void sortLedger() {
        Collections.sort(ledger, (x, y) -> x.date.compareTo(y.date));
    }

    // ---------------------------------------------------------------- helpers used by the operations

    User userByName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    /** Free, unblocked PINs of a service, lowest serial first. */
    List<Pin> freePins(String service) {
        List<Pin> out = new ArrayList<>();
        for (Pin p : pins.values()) if (p.service.equals(service) && p.status.equals("A") && !p.blocked) out.add(p);
        return out;
    }

    BigDecimal sum(List<Pin> list) {
        BigDecimal t = BigDecimal.ZERO;
        for (Pin p : list) t = t.add(services.get(p.service).amount);
        return t;
    }

    String orderServiceName(Order o) {
        String name = null;
        for (Pin p : o.pins) {
            String n = services.get(p.service).nameEn;
            if (name != null && !name.equals(n)) return "Mixed services";
            name = n;
        }
        return name == null ? "" : name;
    }

    /** The next reference with this prefix: prefix + 9 digits, one higher than any in use. */
    String nextRef(String prefix) {
        Integer n = sequences.get(prefix);
        if (n == null) {
            n = 0;
            List<String> used = new ArrayList<>(orders.keySet());
            for (Line l : ledger) used.add(l.ref);
            for (BalanceRequest r : requests) used.add(r.ref);
            for (Block b : blocks) used.add(b.ref);
            for (String r : used)
                if (r != null && r.startsWith(prefix) && r.substring(prefix.length()).matches("\\d+"))
                    n = Math.max(n, Integer.parseInt(r.substring(prefix.length())));
        }
        sequences.put(prefix, ++n);
        return prefix + String.format("%09d", n);
    }

    String newCode() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 14; i++) b.append((char) ('0' + random.nextInt(10)));
        return b.toString();
    }

    String newKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    /** Appends a statement line and moves the account's balance by credit - debit. */
    Line addLine(String account, String date, User by, String kind, BigDecimal debit, BigDecimal credit, Account other,
                 String service, String tid, String ref, String comment) {
        Account a = accounts.get(account);
        a.balance = a.balance.subtract(debit).add(credit);
        Line l = new Line();
        l.account = account;
        l.date = date;
        l.user = by == null ? "" : by.name;
        l.kind = kind;
        l.debit = debit;
        l.credit = credit;
        l.balance = a.balance;
        if (other != null) {
            l.other = other.id;
            l.otherName = other.nameEn;
        }
        l.service = service == null ? "" : service;
        for (Service v : services.values()) if (v.nameEn.equals(l.service)) l.provider = v.provider;
        l.tid = tid == null ? "" : tid;
        l.ref = ref;
        l.comment = comment;
        ledger.add(l);
        return l;
    }

    /** Moves amount from one account to the other, with a statement line on each side. */
    void addTransferLines(String ref, String type, Account from, Account to, BigDecimal amount, User by, String date,
                          String comment, String kind, String tid) {
        Line out = addLine(from.id, date, by, kind, amount, BigDecimal.ZERO, to, "", tid, ref, comment);
        Line in = addLine(to.id, date, by, kind, BigDecimal.ZERO, amount, from, "", tid, ref, comment);
        out.transferType = type;
        in.transferType = mirror(type);
    }

    /** The type the same transfer has for the other side: To X becomes From X. */
    static String mirror(String type) {
        switch (type) {
            case "1": return "3";
            case "3": return "1";
            case "2": return "4";
            case "4": return "2";
            case "5": return "6";
            case "6": return "5";
            default: return type;
        }
    }

    /** The account's balance just before the first line dated at or after date (or with reference ref). */
    BigDecimal balanceBefore(String account, String date, String ref) {
        BigDecimal b = accounts.get(account).balance;
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Line l = ledger.get(i);
            if (!l.account.equals(account)) continue;
            if (l.date.compareTo(date) < 0 && !ref.equals(l.ref)) break;
            b = l.balance.subtract(l.credit).add(l.debit);
        }
        return b;
    }

    String rootOf(String account) {
        Account a = accounts.get(account);
        while (a.parent != null && !a.parent.isEmpty()) a = accounts.get(a.parent);
        return a.id;
    }

    int level(User u) {
        int n = 1;
        for (User p = users.get(u.parent); p != null; p = users.get(p.parent)) n++;
        return n;
    }
}
