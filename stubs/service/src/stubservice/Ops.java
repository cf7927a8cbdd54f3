// Stand-in for the operator's e-pay SOAP service (stubs/service): the 33 operations, each computed from the request
// and the in-memory state.
package stubservice;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubservice.Soap.El;
import stubservice.Soap.Out;
import stubservice.State.Account;
import stubservice.State.BalanceRequest;
import stubservice.State.Block;
import stubservice.State.Function;
import stubservice.State.Instruction;
import stubservice.State.Line;
import stubservice.State.Order;
import stubservice.State.Pin;
import stubservice.State.Service;
import stubservice.State.Terminal;
import stubservice.State.User;

final class Ops {

    /** A refused request: the message goes back as ErrorDesc, which the screens show. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) { super(message); }
    }

    private final State s;

    Ops(State s) { this.s = s; }

    private static final java.util.Set<String> NAMES = new java.util.HashSet<>(java.util.Arrays.asList(
            "WS_Mobile_CheckUserLogin", "WS_Mobile_CheckMyBalance", "WS_Mobile_GetServiceProviderByUserFileRevision",
            "WS_Mobile_GetServicesByUserFileRevision", "WS_Mobile_GetServiceProviderInstructionByUserFileRevision",
            "WS_Mobile_GetServiceInstructionByUserFileRevision", "WS_Mobile_GetVouchersLanguageByUserFileRevision",
            "WS_Mobile_StockRequest", "WS_Mobile_CancelOrder", "WS_Mobile_DownloadOrder", "WS_Mobile_ChangeDownloadFlag",
            "WS_Mobile_ChangePassword", "WS_Mobile_OnlineStockRequest", "WS_Mobile_DirectTopup",
            "WS_Mobile_Synch_Stock_and_sales", "WS_Mobile_BlockPIN", "WS_Mobile_BalanceRequest",
            "WS_Mobile_GetMyBalanceRequests", "WS_Mobile_GetDistributor", "WS_Mobile_GetMerchantBalanceRequests",
            "WS_Mobile_Transfer", "WS_Mobile_HandleMerchantBalanceRequest", "WS_Mobile_GetMyLinkedUsers",
            "WS_Mobile_HandleMyLinkedUsers", "WS_Mobile_GetTransferHistory", "WS_Mobile_GetBalanceStatement",
            "WS_Mobile_ChangeDealerPassword", "WS_Mobile_GetSummaryStatement", "WS_Mobile_GetSalesSummary",
            "WS_Mobile_GetSalesDetails", "WS_Mobile_DeleteloginCreation", "WS_Mobile_Logout",
            "WS_Mobile_GetTerminalInformation"));

    /** The reply envelope for the operation, or null when the operation is unknown. */
    String handle(El r) {
        if (!NAMES.contains(r.name)) return null;
        synchronized (s) {
            Out o = new Out();
            try {
                if (!s.wsUser.equals(r.get("WSUserName")) || !s.wsPassword.equals(r.get("WSPassword")))
                    throw new Refusal("The web service credentials are not valid");
                String language = r.get("Language").trim(), version = r.get("VersionName").trim();
                if (!language.isEmpty() && !language.matches("[A-Za-z]{2}([-_].*)?"))
                    throw new Refusal("Unsupported language " + language);
                if (!version.isEmpty() && !Character.isDigit(version.charAt(0)))
                    throw new Refusal("Unsupported application version " + version);
                switch (r.name) {
                    case "WS_Mobile_CheckUserLogin": login(r, o); break;
                    case "WS_Mobile_CheckMyBalance": checkBalance(r, o); break;
                    case "WS_Mobile_GetServiceProviderByUserFileRevision": providers(r, o); break;
                    case "WS_Mobile_GetServicesByUserFileRevision": services(r, o); break;
                    case "WS_Mobile_GetServiceProviderInstructionByUserFileRevision": instructions(r, o, false); break;
                    case "WS_Mobile_GetServiceInstructionByUserFileRevision": instructions(r, o, true); break;
                    case "WS_Mobile_GetVouchersLanguageByUserFileRevision": languages(r, o); break;
                    case "WS_Mobile_StockRequest": stockRequest(r, o); break;
                    case "WS_Mobile_CancelOrder": cancelOrder(r, o); break;
                    case "WS_Mobile_DownloadOrder": downloadOrder(r, o); break;
                    case "WS_Mobile_ChangeDownloadFlag": changeDownloadFlag(r, o); break;
                    case "WS_Mobile_ChangePassword": changePassword(r, o); break;
                    case "WS_Mobile_OnlineStockRequest": onlineStockRequest(r, o); break;
                    case "WS_Mobile_DirectTopup": directTopup(r, o); break;
                    case "WS_Mobile_Synch_Stock_and_sales": synch(r, o); break;
                    case "WS_Mobile_BlockPIN": block(r, o); break;
                    case "WS_Mobile_BalanceRequest": balanceRequest(r, o); break;
                    case "WS_Mobile_GetMyBalanceRequests": myRequests(r, o); break;
                    case "WS_Mobile_GetDistributor": distributors(r, o); break;
                    case "WS_Mobile_GetMerchantBalanceRequests": merchantRequests(r, o); break;
                    case "WS_Mobile_Transfer": transfer(r, o); break;
                    case "WS_Mobile_HandleMerchantBalanceRequest": handleRequest(r, o); break;
                    case "WS_Mobile_GetMyLinkedUsers": linkedUsers(r, o); break;
                    case "WS_Mobile_HandleMyLinkedUsers": handleLinkedUser(r, o); break;
                    case "WS_Mobile_GetTransferHistory": transferHistory(r, o); break;
                    case "WS_Mobile_GetBalanceStatement": statement(r, o); break;
                    case "WS_Mobile_ChangeDealerPassword": dealerPassword(r, o); break;
                    case "WS_Mobile_GetSummaryStatement": summary(r, o); break;
                    case "WS_Mobile_GetSalesSummary": salesSummary(r, o); break;
                    case "WS_Mobile_GetSalesDetails": salesDetails(r, o); break;
                    case "WS_Mobile_DeleteloginCreation": deleteUser(r, o); break;
                    case "WS_Mobile_Logout": logout(r, o); break;
                    default: terminalInformation(r, o); break;
                }
            } catch (Refusal e) {
                o = new Out().f("ErrorDesc", e.getMessage());
            }
            return Soap.reply(r.name, o);
        }
    }

    // ---------------------------------------------------------------- common checks

    private User caller(El r) throws Refusal {
        String id = r.get("UserID").trim();
        User u = s.users.get(id);
        if (u == null) throw new Refusal(id.isEmpty() ? "No user was given" : "User " + id + " was not found");
        if (u.locked) throw new Refusal("Your user is locked; ask your distributor to unlock it");
        if (u.disabled) throw new Refusal("Your user is disabled");
        return u;
    }

    private Account account(El r, User u) throws Refusal {
        String id = r.get("AccountID").trim();
        if (!id.equals(u.account)) throw new Refusal("Account " + id + " does not belong to your user");
        return s.accounts.get(id);
    }

    /** Passes when the user has Access 1 on any of the functions. */
    private void need(User u, String... functionIds) throws Refusal {
        for (String f : functionIds) if ("1".equals(u.access.get(f))) return;
        throw new Refusal("You have no access to " + s.functions.get(functionIds[0]).name);
    }

    private static BigDecimal amount(String text) throws Refusal {
        try {
            BigDecimal v = new BigDecimal(text.trim());
            if (v.signum() > 0) return v;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("Enter a valid amount");
    }

    private static int quantity(String text) throws Refusal {
        try {
            int q = new BigDecimal(text.trim()).intValueExact();
            if (q > 0) return q;
        } catch (NumberFormatException | ArithmeticException e) {
            // refused below
        }
        throw new Refusal("Enter a valid quantity");
    }

    private static Refusal insufficient(Account a, BigDecimal needed) {
        return new Refusal("Insufficient balance: " + Soap.money(needed) + " BD needed, " + Soap.money(a.balance)
                + " BD available in " + a.nameEn);
    }

    private Service service(String id, String provider) throws Refusal {
        Service v = s.services.get(id.trim());
        if (v == null || (!provider.trim().isEmpty() && !provider.trim().equals(v.provider)))
            throw new Refusal("Service " + id + " was not found");
        return v;
    }

    private Order order(String ref, Account a) throws Refusal {
        Order o = s.orders.get(ref.trim());
        if (o == null || !o.account.equals(a.id)) throw new Refusal("Order " + ref + " was not found");
        return o;
    }

    /** A request date as yyyyMMdd ("" stays ""): accepts yyyyMMdd, d/M/yyyy and yyyy-MM-dd. */
    private static String day(String text) throws Refusal {
        String t = text.trim();
        try {
            if (t.isEmpty()) return "";
            if (t.matches("\\d{8}")) return t;
            if (t.contains("/")) return LocalDate.parse(t, DateTimeFormatter.ofPattern("d/M/yyyy")).format(DAY);
            if (t.contains("-")) return LocalDate.parse(t.substring(0, 10)).format(DAY);
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refusal("The date " + text + " is not valid");
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private static boolean inRange(String stamp, String from, String to) {
        String d = stamp.substring(0, 8);
        return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
    }

    /** dd/MM/yyyy HH:mm:ss for a yyyyMMddHHmmss stamp. */
    private static String shown(String stamp) {
        return stamp.substring(6, 8) + "/" + stamp.substring(4, 6) + "/" + stamp.substring(0, 4) + " "
                + stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14);
    }

    private static boolean all(String filter) {
        String f = filter.trim();
        return f.isEmpty() || f.equals("-1") || f.equals("0");
    }

    private String today() { return State.now().substring(0, 8); }

    private BigDecimal transferredToday(User u) {
        return today().equals(u.transferredDay) ? u.transferredToday : BigDecimal.ZERO;
    }

    // ---------------------------------------------------------------- 1 login, 32 logout, 12 password

    private void login(El r, Out o) throws Refusal {
        User u = s.userByName(r.get("UserName").trim());
        if (u == null || !u.password.equals(r.get("Password"))) throw new Refusal("Wrong user name or password");
        if (u.locked) throw new Refusal("Your user is locked; ask your distributor to unlock it");
        if (u.disabled) throw new Refusal("Your user is disabled");
        u.signedIn = true;
        u.token = r.get("Token");
        u.mobileId = r.get("MobileID");
        userFields(o, u, false);
        o.f("SessionTimeOut", u.timeout).f("AdsRatio", s.adsRatio);
        o.open("Permissions").open("Permissions");
        for (Function fn : s.functions.values()) permission(o, u, fn, false);
        o.close("Permissions").close("Permissions");
        o.open("Ads").open("Ads");
        long nowSeconds = System.currentTimeMillis() / 1000;
        for (State.Ad ad : s.ads) {
            if (!ad.active || Long.parseLong(ad.end) <= nowSeconds) continue;
            o.open("Ad").f("ID", ad.id).f("Type", ad.type).f("URL", s.fileHost + "/ads/" + ad.file)
                    .f("Duration", ad.duration).f("Startdate", ad.start).f("Enddate", ad.end).f("isActive", ad.active)
                    .f("Audio", ad.audio).f("Swiping", ad.swiping).close("Ad");
        }
        o.close("Ads").close("Ads");
        o.open("Topup").f("Max", s.topMax).f("Min", s.topMin).f("Multiply", s.topMultiply).open("AllowedAMT");
        for (String amt : s.topAllowed) o.open("Amount").f("AMT", amt).close("Amount");
        o.close("AllowedAMT").close("Topup");
        u.firstLogin = false;
    }

    private static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();
    static {
        TYPE_NAMES.put("3", "Distributor");
        TYPE_NAMES.put("4", "Merchant");
        TYPE_NAMES.put("5", "Salesman");
        TYPE_NAMES.put("6", "Cashier");
    }

    /** The user fields shared by the login reply and the linked-user list (which also carries name and password). */
    private void userFields(Out o, User u, boolean linked) {
        if (linked) o.f("UserFullName", u.fullName).f("UserPassword", u.password).f("UserName", u.name);
        Account a = s.accounts.get(u.account);
        o.f("UserID", u.id).f("UserType", u.type).f("UserLocked", u.locked).f("UserDisabled", u.disabled)
                .f("UserRefrenceID", u.account).f("UserIsMobile", "1").f("UserFirstLogin", u.firstLogin ? "1" : "0")
                .f("UserPhoneNumber", u.mobile).f("UserIsZainKAM", "0").f("UserKAMDistributor", "0")
                .f("UserLanguage", u.lang).f("UserEmail", u.email).f("UserIsZainType", "0")
                .f("UserTrnxMobile", u.mobile).f("UserLevel", s.level(u)).f("UserTypeName", TYPE_NAMES.get(u.type))
                .f("User_IsBulk", "0").f("CommercialName", a.nameEn).f("TID", u.tid);
        String[] names = {"Transfer_To_Distributor", "Transfer_To_Merchant", "Transfer_To_Termianl",
                "Transfer_To_DifferentRoot", "Transfer_From_Distributor", "Transfer_From_Merchant", "Transfer_From_Termianl"};
        for (int i = 0; i < names.length; i++) o.f(names[i], String.valueOf(u.transfers.charAt(i)));
        o.f("UpperDailyLimit", u.dailyLimit).f("UpperDailyPerTransaction", u.perTx)
                .f("TotalAmountTransferred", transferredToday(u)).f("isCheckingDailyLimit", u.checkLimit)
                .f("UseStockForOtherUsersRelatedtoSameWallet", u.useStock);
    }

    private void permission(Out o, User u, Function fn, boolean withUser) {
        o.open("Permission");
        if (withUser) o.f("UserID", u.id);
        o.f("FunctionName", fn.name).f("FunctionID", fn.id).f("Access", u.access.get(fn.id)).f("IsMain", fn.main)
                .close("Permission");
    }

    private void logout(El r, Out o) throws Refusal {
        User u = s.userByName(r.get("UserName").trim());
        if (u == null) throw new Refusal("User " + r.get("UserName") + " was not found");
        u.signedIn = false;
        u.token = "";
        o.f("Message", u.name + " signed out");
    }

    private void changePassword(El r, Out o) throws Refusal {
        User u = caller(r);
        need(u, "17");
        String oldPassword = r.get("OldPassword"), newPassword = r.get("NewPassword");
        if (!u.name.equalsIgnoreCase(r.get("UserName").trim())) throw new Refusal("The user name does not match");
        if (!u.password.equals(oldPassword)) throw new Refusal("The old password is wrong");
        if (newPassword.isEmpty()) throw new Refusal("Enter a new password");
        if (newPassword.equals(oldPassword)) throw new Refusal("The new password must differ from the old one");
        u.password = newPassword;
        o.f("Message", "Password changed successfully; sign in with the new password next time");
    }

    // ---------------------------------------------------------------- 2 balance

    private void checkBalance(El r, Out o) throws Refusal {
        User u = caller(r);
        need(u, "14");
        Account a = s.accounts.get(u.account);
        String amount = Soap.money(a.balance);
        o.f("Amount", amount).f("MsgEn", "Your balance is " + amount + " BD")
                .f("MsgAr", "رصيدك " + amount + " د.ب").f("Lang", r.get("Language").isEmpty() ? "EN" : r.get("Language"));
    }

    // ---------------------------------------------------------------- 3-7 catalogue

    private static String latest(String current, String candidate) {
        return candidate.compareTo(current) > 0 ? candidate : current;
    }

    private void providers(El r, Out o) throws Refusal {
        need(caller(r), "20");
        String changed = "";
        for (State.Provider p : s.providers.values()) changed = latest(changed, p.changed);
        o.f("ChangedDate", changed).open("SP");
        for (State.Provider p : s.providers.values())
            o.open("ServiceProvider").f("SP_ID", p.id).f("SP_NameEN", p.nameEn).f("SP_NameAR", p.nameAr)
                    .f("SP_Logo", p.logo).close("ServiceProvider");
        o.close("SP");
    }

    private void services(El r, Out o) throws Refusal {
        need(caller(r), "20");
        String changed = "";
        for (Service v : s.services.values()) changed = latest(changed, v.changed);
        o.f("ChangedDate", changed).open("Denominations");
        for (Service v : s.services.values())
            o.open("Service").f("ServiceID", v.id).f("ServiceNameEn", v.nameEn).f("ServiceNameAr", v.nameAr)
                    .f("ServiceAmount", v.amount).f("ServiceType", v.type).f("ServiceTax", v.tax)
                    .f("ServiceCommission", v.commission).f("ServiceProvider", v.provider).close("Service");
        o.close("Denominations");
    }

    /** Service instructions carry the service ID in SP_ID and the provider ID in ServiceProvider. */
    private void instructions(El r, Out o, boolean ofServices) throws Refusal {
        need(caller(r), "20");
        List<Instruction> list = ofServices ? s.serviceInstructions : s.spInstructions;
        String changed = "";
        for (Instruction i : list) changed = latest(changed, i.changed);
        o.f("ChangedDate", changed).open("Instructions");
        for (Instruction i : list) {
            o.open("Instruction").f("ID", i.id).f("SP_ID", ofServices ? i.service : i.provider).f("Data", i.data)
                    .f("LangCode", i.lang).f("Region", i.region).f("FromDate", i.from).f("ToDate", i.to)
                    .f("IsActive", i.active);
            if (ofServices) o.f("ServiceProvider", i.provider);
            o.close("Instruction");
        }
        o.close("Instructions");
    }

    private void languages(El r, Out o) throws Refusal {
        need(caller(r), "20");
        String changed = "";
        for (State.Language l : s.languages.values()) changed = latest(changed, l.changed);
        o.f("ChangedDate", changed).open("L_Entity");
        for (State.Language l : s.languages.values())
            o.open("Language").f("ID", l.id).f("NameEng", l.nameEn).f("NameAra", l.nameAr).f("MobileNo", l.mobile)
                    .close("Language");
        o.close("L_Entity");
    }

    // ---------------------------------------------------------------- 8-11, 13 orders

    private void stockRequest(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "9");
        El list = r.child("OrderDetails");
        if (list == null || list.kids.isEmpty()) throw new Refusal("The order has no items");
        Map<Service, Integer> wanted = new LinkedHashMap<>();
        for (El item : list.kids) {
            Service v = voucherService(item.get("ServiceID"), item.get("ServiceProviderID"));
            wanted.merge(v, quantity(item.get("Qty")), Integer::sum);
        }
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (Map.Entry<Service, Integer> w : wanted.entrySet()) {
            int free = s.freePins(w.getKey().id).size();
            if (free < w.getValue())
                throw new Refusal("Not enough stock of " + w.getKey().nameEn + ": " + w.getValue() + " requested, "
                        + free + " available");
            total = total.add(w.getKey().amount.multiply(BigDecimal.valueOf(w.getValue())));
            count += w.getValue();
        }
        if (a.balance.compareTo(total) < 0) throw insufficient(a, total);
        Order order = newOrder(u, a, "R");
        for (Map.Entry<Service, Integer> w : wanted.entrySet())
            for (Pin p : s.freePins(w.getKey().id).subList(0, w.getValue())) take(order, p, "R");
        order.requested = count;
        order.amount = total;
        s.addLine(a.id, order.date, u, "STOCK", total, BigDecimal.ZERO, null, s.orderServiceName(order), u.tid,
                order.ref, "Stock request");
        o.f("Status", order.status)
                .f("Message", "Order reserved," + count + " PINs for " + Soap.money(total) + " BD under reference " + order.ref)
                .f("ReferenceNo", order.ref).f("TotalRequested", count).f("TotalReserved", order.pins.size())
                .f("TotalAmountReserved", total);
    }

    private Service voucherService(String id, String provider) throws Refusal {
        Service v = service(id, provider);
        if (!v.type.equals("1")) throw new Refusal(v.nameEn + " is a top-up service and has no PINs");
        return v;
    }

    private Order newOrder(User u, Account a, String status) {
        Order order = new Order();
        order.ref = s.nextRef("ORD");
        order.account = a.id;
        order.user = u.id;
        order.key = s.newKey();
        order.date = State.now();
        order.status = status;
        s.orders.put(order.ref, order);
        return order;
    }

    private static void take(Order order, Pin p, String status) {
        p.status = status;
        p.order = order.ref;
        p.account = order.account;
        order.pins.add(p);
    }

    private void cancelOrder(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "16");
        Order order = order(r.get("RefrenceID"), a);
        switch (order.status) {
            case "C": throw new Refusal("Order " + order.ref + " is already cancelled");
            case "O": throw new Refusal("Order " + order.ref + " is an online sale and cannot be cancelled");
            case "H":
            case "D": throw new Refusal("Order " + order.ref + " has been downloaded and can no longer be cancelled");
            default: break;
        }
        for (Pin p : order.pins) {
            p.status = "A";
            p.order = "";
            p.account = "";
        }
        order.status = "C";
        s.addLine(a.id, State.now(), u, "CANCEL", BigDecimal.ZERO, order.amount, null, s.orderServiceName(order), u.tid,
                order.ref, "Order cancelled");
        o.f("Status", order.status).f("Message", "Order " + order.ref + " cancelled; " + Soap.money(order.amount)
                + " BD returned to your balance");
    }

    private void downloadOrder(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "21");
        Order order = order(r.get("RefrenceID"), a);
        switch (order.status) {
            case "C": throw new Refusal("Order " + order.ref + " was cancelled");
            case "O": throw new Refusal("Order " + order.ref + " is an online sale");
            case "D": throw new Refusal("Order " + order.ref + " has already been downloaded");
            default: break;
        }
        order.status = "H";
        for (Pin p : order.pins) if (!p.status.equals("S")) p.status = "H";
        o.f("Key", order.key).f("ReferenceNo", order.ref).f("Message", "Order " + order.ref + ": " + order.pins.size() + " PINs");
        pins(o, order);
    }

    private void pins(Out o, Order order) throws Refusal {
        o.open("PINS");
        for (Pin p : order.pins)
            o.open("PIN").f("SerialNo", p.serial).f("ServiceID", p.service)
                    .f("ServiceProvider", s.services.get(p.service).provider).f("ExpiryDate", p.expiry)
                    .f("Code", encrypt(p.code, order.key)).f("Amount", s.services.get(p.service).amount).close("PIN");
        o.close("PINS");
    }

    /** AES/CBC/PKCS5Padding with the order's 16-character key and the configured IV (both as UTF-8), Base64. */
    private String encrypt(String code, String key) throws Refusal {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(s.ivKey.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(code.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Refusal("The PIN codes could not be encrypted: " + e.getMessage());
        }
    }

    private void changeDownloadFlag(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "21");
        Order order = order(r.get("RefrenceID"), a);
        String flag = r.get("DownloadFlag").trim();
        if (!flag.equals("1") && !flag.equals("0")) throw new Refusal("Unknown download flag " + flag);
        if (order.status.equals("C")) throw new Refusal("Order " + order.ref + " was cancelled");
        if (order.status.equals("O")) throw new Refusal("Order " + order.ref + " is an online sale");
        if (flag.equals("1")) {
            if (order.status.equals("R")) throw new Refusal("Order " + order.ref + " has not been downloaded yet");
            if (order.status.equals("D")) throw new Refusal("Order " + order.ref + " is already marked as downloaded");
            order.status = "D";
        } else {
            if (!order.status.equals("H")) throw new Refusal("Order " + order.ref + " cannot be reset");
            order.status = "R";
        }
        for (Pin p : order.pins) if (!p.status.equals("S")) p.status = order.status;
        o.f("Status", order.status).f("Message", flag.equals("1") ? "Order " + order.ref + " downloaded successfully"
                : "Order " + order.ref + " is waiting for download again");
    }

    private void onlineStockRequest(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "12");
        Service v = voucherService(r.get("ServiceID"), r.get("ServiceProviderID"));
        int qty = quantity(r.get("Qty"));
        List<Pin> free = s.freePins(v.id);
        if (free.size() < qty)
            throw new Refusal("Not enough stock of " + v.nameEn + ": " + qty + " requested, " + free.size() + " available");
        BigDecimal total = v.amount.multiply(BigDecimal.valueOf(qty));
        if (a.balance.compareTo(total) < 0) throw insufficient(a, total);
        Order order = newOrder(u, a, "O");
        for (Pin p : free.subList(0, qty)) {
            take(order, p, "S");
            p.online = true;
            p.saleDate = order.date.substring(0, 8);
            p.saleTime = order.date.substring(8);
            p.cashier = u.name;
            p.tid = u.tid;
        }
        order.requested = qty;
        order.amount = total;
        String target = r.get("TargetMobile").trim();
        s.addLine(a.id, order.date, u, "ONLINE", total, BigDecimal.ZERO, null, v.nameEn, u.tid, order.ref,
                target.isEmpty() ? "Online sale" : "Online sale for " + target);
        o.f("Key", order.key).f("ReferenceNo", order.ref)
                .f("Message", qty + " x " + v.nameEn + " sold for " + Soap.money(total) + " BD");
        pins(o, order);
    }

    private void directTopup(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "13");
        Service v = service(r.get("ServiceID"), r.get("ServiceProviderID"));
        if (!v.type.equals("2")) throw new Refusal(v.nameEn + " is not a top-up service");
        BigDecimal amount = amount(r.get("Amount"));
        BigDecimal min = new BigDecimal(s.topMin), max = new BigDecimal(s.topMax), step = new BigDecimal(s.topMultiply);
        if (amount.compareTo(min) < 0 || amount.compareTo(max) > 0 || amount.remainder(step).signum() != 0)
            throw new Refusal("The top-up amount must be from " + s.topMin + " to " + s.topMax + " BD in steps of "
                    + s.topMultiply + " BD");
        String target = r.get("TargetMobile").trim();
        if (!target.matches("\\d{6,15}")) throw new Refusal("Enter the subscriber's mobile number");
        if (a.balance.compareTo(amount) < 0) throw insufficient(a, amount);
        String ref = s.nextRef("TOP");
        s.addLine(a.id, State.now(), u, "TOPUP", amount, BigDecimal.ZERO, null, v.nameEn, u.tid, ref, "Top-up of " + target);
        o.f("Status", "1").open("TopupDetail").open("Topup").f("SubcriberNo", target).f("Amount", amount)
                .f("NewBalance", a.balance).f("ExpiryDate", LocalDate.now().plusDays(30).format(DAY))
                .f("ReferenceNo", ref).f("ZainReferenceNo", "OP" + ref.substring(3)).close("Topup").close("TopupDetail");
    }

    private void synch(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "21");
        El list = r.child("AllSynchedSerials");
        if (list == null || list.kids.isEmpty()) throw new Refusal("There is nothing to synchronise");
        for (El item : list.kids) {
            Pin p = s.pins.get(item.get("SerialNo").trim());
            if (p == null || !p.account.equals(a.id) || !(p.status.equals("D") || p.status.equals("S")))
                throw new Refusal("Serial " + item.get("SerialNo") + " is not in your downloaded stock");
        }
        int sold = 0;
        for (El item : list.kids) {
            Pin p = s.pins.get(item.get("SerialNo").trim());
            if (!item.get("isSold").trim().equals("1") || p.status.equals("S")) continue;
            p.status = "S";
            p.saleDate = item.get("SaleDate").trim().isEmpty() ? today() : day(item.get("SaleDate"));
            p.saleTime = item.get("SaleTime").trim().isEmpty() ? State.now().substring(8) : item.get("SaleTime").trim();
            p.cashier = item.get("CashierName").trim().isEmpty() ? u.name : item.get("CashierName").trim();
            p.tid = u.tid;
            sold++;
        }
        o.f("Status", "1").f("Message", sold + " sale(s) synchronised");
    }

    private void block(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "26");
        String type = r.get("Type").trim(), item = r.get("ItemNo").trim();
        List<Pin> targets = new ArrayList<>();
        if (type.equals("1")) {
            Order order = order(item, a);
            if (order.status.equals("C")) throw new Refusal("Order " + order.ref + " was cancelled");
            for (Pin p : order.pins) if (!p.blocked) targets.add(p);
            if (targets.isEmpty()) throw new Refusal("All PINs of order " + order.ref + " are already blocked");
            order.blocked = true;
        } else if (type.equals("0")) {
            Pin p = s.pins.get(item);
            if (p == null || !p.account.equals(a.id)) throw new Refusal("Serial " + item + " was not found in your stock");
            if (p.blocked) throw new Refusal("Serial " + item + " is already blocked");
            targets.add(p);
        } else {
            throw new Refusal("Unknown block type " + type);
        }
        Block b = new Block();
        b.ref = s.nextRef("BLK");
        b.account = a.id;
        b.user = u.id;
        b.date = State.now();
        for (Pin p : targets) p.blocked = true;
        b.amount = s.sum(targets);
        b.count = targets.size();
        s.blocks.add(b);
        o.f("Message", "Blocked " + b.count + " PIN(s)").f("Status", "1").f("RefNo", b.ref)
                .f("TotalBlockedAmount", b.amount).f("TotalBlockedCount", b.count);
    }

    // ---------------------------------------------------------------- 17, 18, 20, 22 balance requests

    private void balanceRequest(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "22");
        BigDecimal amount = amount(r.get("Amount"));
        if (a.parent.isEmpty()) throw new Refusal("Your account has no distributor to ask for balance");
        BalanceRequest q = new BalanceRequest();
        int id = 0;
        for (BalanceRequest x : s.requests) id = Math.max(id, Integer.parseInt(x.id));
        q.id = String.valueOf(id + 1);
        q.ref = s.nextRef("BRQ");
        q.account = a.id;
        q.user = u.id;
        q.amount = amount;
        q.remark = r.get("Remark");
        q.status = "P";
        q.date = State.now();
        q.oldBalance = a.balance;
        s.requests.add(q);
        o.f("Status", q.status).f("Message", "Request " + q.ref + " for " + Soap.money(amount) + " BD was sent to "
                + s.accounts.get(a.parent).nameEn);
    }

    private List<BalanceRequest> requests(El r, List<String> accounts) throws Refusal {
        String from = day(r.get("FromDate")), to = day(r.get("ToDate"));
        String statuses = "," + r.get("Status").replace(" ", "").toUpperCase() + ",";
        List<BalanceRequest> out = new ArrayList<>();
        for (BalanceRequest q : s.requests)
            if (accounts.contains(q.account) && inRange(q.date, from, to)
                    && (statuses.equals(",,") || statuses.contains("," + q.status + ","))) out.add(q);
        return out;
    }

    private void myRequests(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "22", "23");
        List<String> mine = new ArrayList<>();
        mine.add(a.id);
        o.open("L_BalReq");
        for (BalanceRequest q : requests(r, mine))
            o.open("BalanceRequest").f("reqdate", q.date.substring(0, 8)).f("OLDBalance", q.oldBalance)
                    .f("NewBalance", q.newBalance).f("reqtime", q.date.substring(8)).f("reqstatus", q.status)
                    .f("reqamount", q.amount).f("reqrefno", q.ref).f("reqrejectedreason", q.reason)
                    .f("AccountName", a.nameEn).close("BalanceRequest");
        o.close("L_BalReq");
    }

    private void merchantRequests(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "24", "32");
        String merchant = r.get("MerchantID").trim();
        List<String> children = new ArrayList<>();
        for (Account c : s.accounts.values())
            if (c.parent.equals(a.id) && (all(merchant) || c.id.equals(merchant))) children.add(c.id);
        o.open("L_BalReq");
        for (BalanceRequest q : requests(r, children)) {
            User by = s.users.get(q.user);
            o.open("BalanceRequest").f("reqdate", q.date.substring(0, 8)).f("reqtime", q.date.substring(8))
                    .f("OldBalance", q.oldBalance).f("NewBalance", q.newBalance).f("reqstatus", q.status)
                    .f("reqamount", q.amount).f("reqrefno", q.ref).f("reqrejectedreason", q.reason).f("reqid", q.id)
                    .f("reqMID", q.account).f("reqMName", s.accounts.get(q.account).nameEn)
                    .f("reqByUser", by == null ? "" : by.name).f("reqUpdatedBy", q.updatedBy).close("BalanceRequest");
        }
        o.close("L_BalReq");
    }

    private void handleRequest(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "24");
        String id = r.get("TransactionId").trim();
        BalanceRequest q = null;
        for (BalanceRequest x : s.requests)
            if (x.id.equals(id) && s.accounts.get(x.account).parent.equals(a.id)) q = x;
        if (q == null) throw new Refusal("Request " + id + " was not found");
        if (!q.status.equals("P"))
            throw new Refusal("Request " + q.ref + " is already " + (q.status.equals("A") ? "approved" : "closed"));
        Account requester = s.accounts.get(q.account);
        String action = r.get("Status").trim().toUpperCase();
        if (action.equals("A")) {
            if (a.balance.compareTo(q.amount) < 0) throw insufficient(a, q.amount);
            q.oldBalance = requester.balance;
            s.addTransferLines(q.ref, "", a, requester, q.amount, u, State.now(), "Balance request " + q.ref, "BR", "");
            q.newBalance = requester.balance;
            q.status = "A";
            q.updatedBy = u.name;
            o.f("Message", "Request " + q.ref + " approved: " + Soap.money(q.amount) + " BD moved to " + requester.nameEn);
        } else if (action.equals("R")) {
            q.status = "R";
            q.reason = r.get("RejectionReason");
            q.updatedBy = u.name;
            o.f("Message", "Request " + q.ref + " rejected");
        } else {
            throw new Refusal("Unknown action " + action);
        }
    }

    // ---------------------------------------------------------------- 19, 21, 33 transfers

    private boolean reachable(User u, Account other) {
        return s.rootOf(other.id).equals(s.rootOf(u.account)) || u.transfers.charAt(3) == '1';
    }

    private void distributors(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "25", "27");
        String only = r.get("DistributorID").trim();
        o.f("ChangedDate", State.now()).open("L_Entity");
        for (Account d : s.accounts.values())
            if (d.kind.equals("D") && !d.id.equals(a.id) && reachable(u, d) && (only.isEmpty() || only.equals(d.id)))
                o.open("Distributor").f("ID", d.id).f("NameEng", d.nameEn).f("NameAra", d.nameAr)
                        .f("MobileNo", d.mobile).close("Distributor");
        o.close("L_Entity");
    }

    private void terminalInformation(El r, Out o) throws Refusal {
        need(caller(r), "25", "27");
        String tid = r.get("TID").trim();
        Terminal t = s.terminals.get(tid);
        if (t == null) throw new Refusal("Terminal " + tid + " was not found");
        Account a = s.accounts.get(t.account);
        o.f("ChangedDate", State.now()).open("L_Entity").open("Dealer").f("ID", a.id).f("NameEng", a.nameEn)
                .f("NameAra", a.nameAr).f("MobileNo", a.mobile).close("Dealer").close("L_Entity");
    }

    /** Flag position in User.transfers for each transfer type. */
    private static final String FLAG_OF_TYPE = "-014526";

    private void transfer(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "25");
        String type = r.get("TransferType").trim(), dest = r.get("DestinationAccount").trim();
        if (!type.matches("[1-6]")) throw new Refusal("Choose a transfer type");
        if (u.transfers.charAt(FLAG_OF_TYPE.charAt(Integer.parseInt(type)) - '0') != '1')
            throw new Refusal("You are not allowed to make this kind of transfer");
        BigDecimal amount = amount(r.get("Amount"));
        Account other;
        String tid = "";
        if (type.equals("5") || type.equals("6")) {
            Terminal t = s.terminals.get(dest);
            if (t == null) throw new Refusal("Terminal " + dest + " was not found");
            other = s.accounts.get(t.account);
            tid = t.tid;
        } else {
            other = s.accounts.get(dest);
            String kind = type.equals("1") || type.equals("3") ? "D" : "M";
            if (other == null || !other.kind.equals(kind))
                throw new Refusal((kind.equals("D") ? "Distributor " : "Merchant ") + dest + " was not found");
        }
        if (other.id.equals(a.id)) throw new Refusal("You cannot transfer within your own account");
        boolean outgoing = type.equals("1") || type.equals("2") || type.equals("5");
        if (outgoing && !reachable(u, other)) throw new Refusal(other.nameEn + " is outside your network");
        if (!outgoing && !other.parent.equals(a.id))
            throw new Refusal("You can only take balance from accounts under yours; " + other.nameEn + " is not");
        if (u.checkLimit.equals("1")) {
            BigDecimal perTx = new BigDecimal(u.perTx), daily = new BigDecimal(u.dailyLimit);
            if (perTx.signum() > 0 && amount.compareTo(perTx) > 0)
                throw new Refusal("The amount is above your limit of " + Soap.money(perTx) + " BD per transfer");
            if (daily.signum() > 0 && transferredToday(u).add(amount).compareTo(daily) > 0)
                throw new Refusal("The amount is above your daily limit of " + Soap.money(daily) + " BD; "
                        + Soap.money(transferredToday(u)) + " BD already transferred today");
        }
        Account from = outgoing ? a : other, to = outgoing ? other : a;
        if (from.balance.compareTo(amount) < 0) throw insufficient(from, amount);
        String ref = s.nextRef("TRF");
        s.addTransferLines(ref, outgoing ? type : State.mirror(type), from, to, amount, u, State.now(), "Transfer", "TR", tid);
        u.transferredToday = transferredToday(u).add(amount);
        u.transferredDay = today();
        o.f("Message", Soap.money(amount) + " BD transferred from " + from.nameEn + " to " + to.nameEn
                + ". Reference " + ref);
    }

    // ---------------------------------------------------------------- 23, 24, 27, 31 linked users

    private Map<String, String> creatableTypes(User u) {
        Map<String, String> t = new LinkedHashMap<>();
        if (u.type.equals("3")) {
            t.put("3", "");
            t.put("5", "");
        } else if (u.type.equals("4")) {
            t.put("4", "");
            t.put("6", "");
        }
        return t;
    }

    private boolean ownTerminal(Account a, String tid) {
        Terminal t = s.terminals.get(tid);
        return t != null && t.account.equals(a.id);
    }

    private void linkedUsers(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "8");
        o.open("LUsers");
        for (User l : s.users.values()) {
            if (!l.parent.equals(u.id)) continue;
            o.open("User");
            userFields(o, l, true);
            o.open("LPermissions").open("Permissions");
            for (Function fn : s.functions.values()) permission(o, l, fn, true);
            o.close("Permissions").close("LPermissions").close("User");
        }
        o.close("LUsers").open("LTerminal");
        for (Terminal t : s.terminals.values())
            if (t.account.equals(a.id) || s.accounts.get(t.account).parent.equals(a.id))
                o.open("Terminal").f("TID", t.tid).f("TName", t.name).close("Terminal");
        o.close("LTerminal");
    }

    private void handleLinkedUser(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "8");
        String action = r.get("Action").trim().toLowerCase();
        if (!action.equals("add") && !action.equals("update")) throw new Refusal("Unknown action " + action);
        String type = r.get("User_Type").trim(), name = r.get("User_Name").trim(), tid = r.get("User_TID").trim();
        if (!creatableTypes(u).containsKey(type)) throw new Refusal("You cannot manage users of this type");
        if (name.isEmpty()) throw new Refusal("Enter a user name");
        if (r.get("User_FullName").trim().isEmpty()) throw new Refusal("Enter the full name");
        User existing = s.userByName(name), target;
        if (action.equals("add")) {
            if (existing != null) throw new Refusal("The user name " + name + " is already taken");
            if (r.get("User_Password").isEmpty()) throw new Refusal("Enter a password");
            target = new User();
            int id = 0;
            for (String k : s.users.keySet()) id = Math.max(id, Integer.parseInt(k));
            target.id = String.valueOf(id + 1);
            target.account = a.id;
            target.parent = u.id;
            target.lang = u.lang;
            target.timeout = u.timeout;
            for (String fid : s.functions.keySet()) target.access.put(fid, "0");
        } else {
            target = s.users.get(r.get("User_PK_ID").trim());
            if (target == null || !target.parent.equals(u.id))
                throw new Refusal("User " + r.get("User_PK_ID") + " is not one of your linked users");
            if (existing != null && existing != target) throw new Refusal("The user name " + name + " is already taken");
        }
        if (type.equals("6") && !ownTerminal(a, tid)) throw new Refusal("Choose a terminal of your account for the cashier");
        if (!tid.isEmpty() && !s.terminals.containsKey(tid)) throw new Refusal("Terminal " + tid + " was not found");
        String check = r.get("isCheckingDailyLimit").trim().equals("1") ? "1" : "0";
        String daily = r.get("UpperDailyLimit").trim(), perTx = r.get("UpperDailyPerTransaction").trim();
        if (daily.isEmpty()) daily = "0";
        if (perTx.isEmpty()) perTx = "0";
        try {
            new BigDecimal(daily);
            new BigDecimal(perTx);
        } catch (NumberFormatException e) {
            throw new Refusal("Enter valid daily limits");
        }
        target.name = name;
        if (!r.get("User_Password").isEmpty()) target.password = r.get("User_Password");
        target.fullName = r.get("User_FullName").trim();
        target.locked = r.get("User_isLocked").trim().equals("1") || r.get("User_isLocked").trim().equalsIgnoreCase("true");
        target.email = r.get("User_Email").trim();
        target.mobile = r.get("User_PhoneNumber").trim();
        target.type = type;
        target.tid = tid;
        String[] flags = {"Transfer_To_Distributor", "Transfer_To_Merchant", "Transfer_To_Terminal",
                "Transfer_To_DifferentRoot", "Transfer_From_Distributor", "Transfer_From_Merchant", "Transfer_From_Terminal"};
        StringBuilder transfers = new StringBuilder();
        for (int i = 0; i < flags.length; i++)
            transfers.append(r.get(flags[i]).trim().equals("1") && u.transfers.charAt(i) == '1' ? '1' : '0');
        target.transfers = transfers.toString();
        target.dailyLimit = daily;
        target.perTx = perTx;
        target.checkLimit = check;
        target.useStock = r.get("UseStockForOtherUsersRelatedtoSameWallet").trim().equals("1") ? "1" : "0";
        El list = r.child("User_ListPermission");
        if (list != null)
            for (El p : list.kids) {
                Function fn = s.functions.get(p.get("FunctionID").trim());
                if (fn == null) continue;
                boolean grant = p.get("Access").trim().equals("1") && "1".equals(u.access.get(fn.id)) && !fn.main;
                target.access.put(fn.id, grant ? "1" : "0");
            }
        s.users.put(target.id, target);
        o.f("Message", "User " + target.name + (action.equals("add") ? " added" : " updated"));
    }

    private void deleteUser(El r, Out o) throws Refusal {
        User u = caller(r);
        account(r, u);
        need(u, "33");
        String id = r.get("Deleted_User_PK_ID").trim();
        User target = s.users.get(id);
        if (target == null || !target.parent.equals(u.id)) throw new Refusal("User " + id + " is not one of your linked users");
        for (User x : s.users.values())
            if (x.parent.equals(target.id)) throw new Refusal(target.name + " still has linked users; delete them first");
        s.users.remove(target.id);
        o.f("Message", "User " + target.name + " deleted");
    }

    private void dealerPassword(El r, Out o) throws Refusal {
        User u = caller(r);
        need(u, "30");
        // The dealer is named by user name; a terminal ID names the user who works on it.
        String key = r.get("DealerUserName").trim(), password = r.get("DealerNewPassword");
        User dealer = s.userByName(key);
        if (dealer == null && s.terminals.containsKey(key))
            for (User x : s.users.values())
                if (x.tid.equals(key) && (dealer == null || (x.type.equals("4") && !dealer.type.equals("4")))) dealer = x;
        if (dealer == null) throw new Refusal("Dealer " + key + " was not found");
        boolean under = false;
        for (Account x = s.accounts.get(dealer.account); x != null; x = s.accounts.get(x.parent)) under |= x.id.equals(u.account);
        if (!under) throw new Refusal("Dealer " + key + " is not in your network");
        if (password.isEmpty()) throw new Refusal("Enter a new password");
        dealer.password = password;
        o.f("Message", "The password of " + dealer.name + " was changed successfully");
    }

    // ---------------------------------------------------------------- 25, 26, 28-30 reports

    private void transferHistory(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "27", "25");
        String from = day(r.get("FromDate")), to = day(r.get("ToDate")), type = r.get("TransferType").trim();
        String other = r.get("FilterAccountID").trim();
        if ((type.equals("5") || type.equals("6")) && s.terminals.containsKey(other)) other = s.terminals.get(other).account;
        o.open("LTRNSF");
        for (Line l : s.ledger) {
            if (!l.account.equals(a.id) || !l.kind.equals("TR") || !inRange(l.date, from, to)) continue;
            if (!all(type) && !type.equals(l.transferType)) continue;
            if (!all(other) && !other.equals(l.other)) continue;
            o.open("Transfer").f("TR_Debit", l.debit).f("TR_Credit", l.credit).f("TR_Date", shown(l.date))
                    .f("TR_ByUserName", l.user).f("TR_DestinationAccountID", l.other)
                    .f("TR_DestinationAccountName", l.otherName).f("TR_OLDBalance", l.balance.subtract(l.credit).add(l.debit))
                    .f("TR_NEWBalance", l.balance).f("TR_REFNO", l.ref).f("TR_Comment", l.comment).close("Transfer");
        }
        o.close("LTRNSF");
    }

    /** The account's balance after every line dated before the given day (all lines when day is ""). */
    private BigDecimal balanceBefore(Account a, String day, boolean endOfDay) {
        BigDecimal b = a.balance;
        if (day.isEmpty()) return endOfDay ? b : s.balanceBefore(a.id, "0", "");
        for (Line l : s.ledger) {
            String d = l.date.substring(0, 8);
            if (l.account.equals(a.id) && (endOfDay ? d.compareTo(day) > 0 : d.compareTo(day) >= 0))
                b = b.subtract(l.credit).add(l.debit);
        }
        return b;
    }

    private void statement(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "28");
        String from = day(r.get("FromDate")), to = day(r.get("ToDate"));
        String provider = r.get("ServiceProviderID").trim(), tid = r.get("TerminalID").trim();
        String distributor = r.get("DistributorID").trim(), merchant = r.get("MerchantID").trim();
        o.f("OpeningBalance", balanceBefore(a, from, false)).open("LTRNX");
        for (Line l : s.ledger) {
            if (!l.account.equals(a.id) || !inRange(l.date, from, to)) continue;
            if (!all(provider) && !provider.equals(l.provider)) continue;
            if (!all(tid) && !tid.equals(l.tid)) continue;
            if (!all(distributor) && !distributor.equals(l.other)) continue;
            if (!all(merchant) && !merchant.equals(l.other)) continue;
            o.open("Transaction").f("TR_Debit", l.debit).f("TR_Credit", l.credit).f("TR_CalcBalance", l.balance)
                    .f("TR_DateTime", shown(l.date)).f("TR_ByUserName", l.user).f("TR_DestinationAccountID", l.other)
                    .f("TR_DestinationAccountName", l.otherName).f("TR_ServiceName", l.service).f("TR_TID", l.tid)
                    .f("TR_REFNO", l.ref).f("TR_Comment", l.comment).close("Transaction");
        }
        o.close("LTRNX");
    }

    private void summary(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "18");
        String from = day(r.get("FromDate")), to = day(r.get("ToDate"));
        BigDecimal online = BigDecimal.ZERO, offline = BigDecimal.ZERO, topup = BigDecimal.ZERO, in = BigDecimal.ZERO,
                out = BigDecimal.ZERO, blocked = BigDecimal.ZERO;
        for (Line l : s.ledger) {
            if (!l.account.equals(a.id) || !inRange(l.date, from, to)) continue;
            switch (l.kind) {
                case "ONLINE": online = online.add(l.debit); break;
                case "STOCK": offline = offline.add(l.debit); break;
                case "CANCEL": offline = offline.subtract(l.credit); break;
                case "TOPUP": topup = topup.add(l.debit); break;
                default:
                    in = in.add(l.credit);
                    out = out.add(l.debit);
            }
        }
        for (Block b : s.blocks) if (b.account.equals(a.id) && inRange(b.date, from, to)) blocked = blocked.add(b.amount);
        o.f("Online", online).f("Offline", offline).f("Topup", topup).f("Transfer_In", in).f("Transfer_Out", out)
                .f("OldBalance", balanceBefore(a, from, false)).f("NewBalance", balanceBefore(a, to, true))
                .f("Block", blocked);
    }

    private List<Pin> sales(El r, Account a) throws Refusal {
        String from = day(r.get("FromDate")), to = day(r.get("ToDate")), tid = r.get("TID").trim();
        List<Pin> out = new ArrayList<>();
        for (Pin p : s.pins.values())
            if (p.account.equals(a.id) && p.status.equals("S") && inRange(p.saleDate, from, to) && (all(tid) || tid.equals(p.tid)))
                out.add(p);
        out.sort((x, y) -> (x.saleDate + x.saleTime + x.serial).compareTo(y.saleDate + y.saleTime + y.serial));
        return out;
    }

    private void salesSummary(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "18", "32");
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Pin p : sales(r, a)) count.merge(s.services.get(p.service).nameEn, 1, Integer::sum);
        o.open("LSummarySales");
        for (Map.Entry<String, Integer> e : count.entrySet())
            o.open("Sales").f("Denomination", e.getKey()).f("Qty", e.getValue()).close("Sales");
        o.close("LSummarySales");
    }

    private void salesDetails(El r, Out o) throws Refusal {
        User u = caller(r);
        Account a = account(r, u);
        need(u, "18", "32");
        Map<String, List<Pin>> byDay = new LinkedHashMap<>();
        for (Pin p : sales(r, a)) byDay.computeIfAbsent(p.saleDate, k -> new ArrayList<>()).add(p);
        o.open("LDetailsSales");
        for (Map.Entry<String, List<Pin>> e : byDay.entrySet()) {
            o.open("Day").f("SalesDate", e.getKey()).open("LDetailsSalesDates");
            for (Pin p : e.getValue())
                o.open("Sale").f("SerialNo", p.serial).f("Denomination", s.services.get(p.service).nameEn)
                        .f("SalesTime", p.saleTime).close("Sale");
            o.close("LDetailsSalesDates").close("Day");
        }
        o.close("LDetailsSales");
    }
}
