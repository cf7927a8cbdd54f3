/*
 * Drives WebService the way the screens call it, signing in seeded accounts and checking what each
 * call fills in, moves and refuses. Each call takes an empty entity that it fills, and returns an
 * int that the tests require to be positive whenever the service replied. Refusals therefore
 * arrive with a positive code and a non-empty ErrorDesc, while success leaves ErrorDesc empty. The
 * private helpers wrap one call each and assert only the code, leaving ErrorDesc to the test, so
 * the same helper serves both success and refusal checks. Tests chain helpers in the order a
 * screen would, such as reserve, download, flag, sell and block.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import entity.AllSynchedSerials;
import entity.Balance;
import entity.BalanceRequestInfo;
import entity.Balance_Statement_Entity;
import entity.BigDealerName_Entity;
import entity.BigRequestInfo;
import entity.Big_Details_Entity;
import entity.Block_Entity;
import entity.Distributor;
import entity.Distributors;
import entity.DownloadOrder;
import entity.Link_Entity;
import entity.LinkedUser;
import entity.OrderDetails;
import entity.Permission;
import entity.Pin;
import entity.RequestResponse;
import entity.ServiceInstructions;
import entity.ServiceProviderInstructions;
import entity.ServiceProviders;
import entity.Services;
import entity.StockRequestResponse;
import entity.Summary_Result_Entity;
import entity.TopUp;
import entity.TopUps;
import entity.TransferHistory_Entity;
import entity.User;
import entity.VoucherLanguages;
import entity.WebService_Summaries_Entity;
import entity.iDetail_Entity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each WebService call, made as the screens make it, against the running stand-in service: what
 * it fills in from the seed, what it changes in the service's state, and the refusals the screens
 * show. The service's state is shared with other test classes, so balances are compared relatively.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private Context context;
    private String version;
    private String lang;
    private String device;
    private String today;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Version, language and device ID are read once per test from Utility and passed unchanged
        // into every call.
        version = Utility.getAppVersion(context);
        lang = Utility.getCurrentLanguage(context);
        device = Utility.getDeviceId(context);
        // BASIC_ISO_DATE gives eight digits with no separators, the form the date parameters below
        // take. Using today keeps each query window covering the records this run creates.
        today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * The code goes into the failure message, so a zero or negative reply shows its value.
     */
    private static void ok(int code, String error) {
        assertEquals("", error);
        assertTrue("reply count " + code, code > 0);
    }

    /**
     * This form is for replies whose count has already been asserted by a helper or is not
     * checked.
     */
    private static void ok(String error) {
        assertEquals("", error);
    }

    /**
     * The error text doubles as the failure message, so a mismatch shows what the service actually
     * said.
     */
    private static void refused(String error, String text) {
        assertTrue(error, error.contains(text));
    }

    /**
     * Returns the first match or null. Returning null lets tests assert that something is absent
     * as well as look it up.
     */
    private static <T> T find(List<T> list, Predicate<T> which) {
        for (T item : list) {
            if (which.test(item)) {
                return item;
            }
        }
        return null;
    }

    /** Summary_Entity has setters only (its callers read nothing back). */
    private static Object field(Object item, String name) {
        try {
            // getDeclaredField looks only at the class itself, not its superclasses, and
            // setAccessible is needed to read the private field.
            java.lang.reflect.Field f = item.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(item);
        } catch (ReflectiveOperationException e) {
            // Wrapping the exception turns a renamed or missing field into a test failure instead
            // of an error.
            throw new AssertionError(e);
        }
    }

    /**
     * The pattern may match anywhere in the text, and the last group is returned. With the single
     * capturing group the callers use, that is group 1, so (TRF\d{9}) returns the transfer
     * reference from a longer message. No match fails with the whole text as the message.
     */
    private static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(m.groupCount());
    }

    private int login(String name, String password, User user) {
        // The push token is derived from the name, so LogOut can later pass the same "token-"
        // value.
        return WebService.Login(name, password, version, lang, "token-" + name, device, user);
    }

    private User signIn(String name, String password) {
        User user = new User();
        ok(login(name, password, user), user.getErrorDesc());
        // The typed name is stored on the user because ChangePassword and LogOut take
        // getUserName(). The test does not rely on the login reply to fill it.
        user.setUserName(name);
        return user;
    }

    private String loginError(String name, String password) {
        User user = new User();
        int code = login(name, password, user);
        // A refused login still returns a positive code; only ErrorDesc carries the refusal.
        assertTrue(code > 0);
        return user.getErrorDesc();
    }

    private double balance(User user) {
        Balance balance = new Balance();
        ok(WebService.CheckBalance(user.getID(), version, lang, balance), balance.getErrorDesc());
        // The English message must contain the amount string verbatim before the amount is parsed
        // as a double.
        assertTrue(balance.getMsgEn().contains(balance.getAmount()));
        return Double.parseDouble(balance.getAmount());
    }

    private StockRequestResponse stock(User user, String service, String provider, int qty) {
        OrderDetails line = new OrderDetails();
        line.setServiceID(service);
        line.setServiceProviderID(provider);
        line.setQty(qty);
        StockRequestResponse response = new StockRequestResponse();
        // The order carries a single line, and the second argument is the account's ReferenceID
        // rather than its ID. ErrorDesc is left to the caller so stock refusals can be checked.
        int code = WebService.StockRequest(user.getID(), user.getReferenceID(), new ArrayList<>(Arrays.asList(line)),
                lang, version, response);
        assertTrue(code > 0);
        return response;
    }

    private StockRequestResponse cancel(User user, String ref) {
        StockRequestResponse response = new StockRequestResponse();
        assertTrue(WebService.CancelOrder(user.getID(), user.getReferenceID(), ref, lang, version, response) > 0);
        return response;
    }

    private DownloadOrder download(User user, String ref) {
        DownloadOrder order = new DownloadOrder();
        assertTrue(WebService.DownloadOrder(user.getID(), user.getReferenceID(), ref, version, lang, order) > 0);
        return order;
    }

    /** Each PIN's code decrypts, as OfflineSales reads it, to the 14 digits of a voucher. */
    private static void assertCodes(DownloadOrder order, int count, String service, String amount) {
        assertEquals(count, order.getPin().size());
        // The key must be 16 characters, the same length as the key the AES test in this package
        // encrypts with. Each code is decrypted with C.IV_KEY.
        assertEquals(16, order.getKey().length());
        for (Pin pin : order.getPin()) {
            assertEquals(service, pin.getServiceID());
            assertEquals(amount, pin.getAmount());
            assertTrue(Utility.doAESDecryption(pin.getCode(), order.getKey(), C.IV_KEY).matches("\\d{14}"));
        }
    }

    private RequestResponse transfer(User user, String destination, String amount, String type) {
        RequestResponse response = new RequestResponse();
        // The type is passed through as given; the tests use "2" and "5".
        assertTrue(WebService.Transfer(user.getID(), user.getReferenceID(), destination, amount, type, version, lang,
                response) > 0);
        return response;
    }

    private Link_Entity statement(User user) {
        Link_Entity statement = new Link_Entity();
        // The date range is today to today, so only lines written today come back, and tests pick
        // out their own line by reference number.
        ok(WebService.BalanceStatement(user.getID(), user.getReferenceID(), "-1", "-1", "-1", "-1", "0", "0", today,
                today, lang, version, statement), statement.getErrorDesc());
        return statement;
    }

    private Summary_Result_Entity summary(User user) {
        Summary_Result_Entity summary = new Summary_Result_Entity();
        // Unlike the statement call, the summary also takes the terminal ID.
        ok(WebService.Summary(user.getID(), user.getReferenceID(), user.getTID(), today, today, lang, version, summary),
                summary.getErrorDesc());
        return summary;
    }

    private BalanceRequestInfo myRequest(User user, String status, String ref) {
        BigRequestInfo info = new BigRequestInfo();
        // Lists the caller's own requests with the given status. Null comes back when the
        // reference is not under that status, which is how a test proves an accepted request left
        // the pending list.
        ok(WebService.getRequestsInfo(user.getID(), user.getReferenceID(), "", "", status, lang, version, info),
                info.getErrorDesc());
        return find(info.getRequests(), r -> r.getReqrefno().equals(ref));
    }

    private String requestBalance(User user, String amount) {
        RequestResponse response = new RequestResponse();
        ok(WebService.requestBalance(user.getID(), user.getReferenceID(), amount, "From the tests", lang, version,
                response), response.getErrorDesc());
        // The reference number exists only inside the reply message, so it is cut out as BRQ
        // followed by nine digits.
        return match("(BRQ\\d{9})", response.getMessage());
    }

    private String requestId(User distributor, String ref) {
        BigRequestInfo info = new BigRequestInfo();
        // The distributor lists pending ("P") merchant requests. requestAction needs the request
        // ID, which differs from the reference number the merchant sees, so this helper maps one
        // to the other and checks who asked.
        ok(WebService.getMerchantsRequestsInfo(distributor.getID(), distributor.getReferenceID(), "", "", "P", "",
                lang, version, info), info.getErrorDesc());
        BalanceRequestInfo request = find(info.getRequests(), r -> r.getReqrefno().equals(ref));
        assertEquals("City Market", request.getReqMName());
        assertEquals("merchant2", request.getReqByUser());
        return request.getReqid();
    }

    private RequestResponse act(User distributor, String id, String action, String reason) {
        RequestResponse response = new RequestResponse();
        // The action code is passed through; the tests use "A" with no reason and "R" with a
        // reason.
        assertTrue(WebService.requestAction(distributor.getID(), distributor.getReferenceID(), id, action, reason,
                lang, version, response) > 0);
        return response;
    }

    private LinkedUser linked(User user) {
        LinkedUser linked = new LinkedUser();
        assertTrue(WebService.GetLinkedUsers(user.getID(), user.getReferenceID(), user.getTID(), "", version, lang,
                linked) > 0);
        return linked;
    }

    /** Adds or updates a cashier on till 2 with Transfer To Terminal, as ManageSalesMen_Add1 sends it. */
    private RequestResponse saveCashier(User owner, String action, String id, String fullName,
                                        ArrayList<Permission> permissions) {
        RequestResponse response = new RequestResponse();
        // Everything after the user ID except the full name and the permission list is fixed. The
        // same user name is therefore sent on both add and update, which is why a second add is
        // refused.
        assertTrue(WebService.HandleMyLinkedUsers(owner.getID(), owner.getReferenceID(), "", action, id, "wscashier",
                "Ws@12345", fullName, "0", "ws@corner.example", "36100099", "6", "20000002", "0", "0", "1", "0", "0",
                "0", "1", "0", "0", "0", "1", permissions, version, lang, response) > 0);
        return response;
    }

    private static String access(User user, String functionId) {
        // Null means the user has no entry for the function at all, which differs from an entry
        // with access "0".
        Permission p = find(user.getPermissions().getPermission(), x -> x.getFunctionID().equals(functionId));
        return p == null ? null : p.getAccess();
    }

    private RequestResponse changePassword(User user, String oldPassword, String newPassword) {
        RequestResponse response = new RequestResponse();
        // ChangePassword takes the user name as well as the ID, so the user must come from signIn,
        // which sets the name.
        assertTrue(WebService.ChangePassword(user.getID(), user.getUserName(), oldPassword, newPassword, version, lang,
                response) > 0);
        return response;
    }

    private RequestResponse dealerPassword(User user, String tid, String password) {
        RequestResponse response = new RequestResponse();
        // The dealer is picked by terminal ID, not by account.
        assertTrue(WebService.ChangeDealerPassword(user.getID(), tid, password, version, lang, response) > 0);
        return response;
    }

    @Test
    public void loginFillsTheUserFromTheSeedAndLogOutSignsOut() {
        User user = signIn("merchant1", "Merch@123");
        // Each value checked here comes from the seeded account. Function 8 is main with access 1
        // and function 24 has access 0, and the linked-cashier test below depends on function 8
        // being main.
        assertEquals("4", user.getID());
        assertEquals(4, Integer.parseInt(user.getType()));
        assertEquals("2000", user.getReferenceID());
        assertEquals("20000001", user.getTID());
        assertEquals("Corner Shop", user.getCommercialName());
        assertEquals("1", user.getTransfer_To_Terminal());
        assertEquals("0", user.getTransfer_To_Merchant());
        assertEquals(15, Integer.parseInt(user.getTimeout()));
        assertEquals("1", access(user, "8"));
        assertEquals("0", access(user, "24"));
        assertEquals("true", find(user.getPermissions().getPermission(), p -> p.getFunctionID().equals("8")).getIsMain());
        assertEquals(1.7, user.getAdsRatio(), 1e-9);
        assertEquals(3, user.getAds().size());
        assertTrue(Long.parseLong(user.getAds().get(0).getEnd_date()) > 0);
        assertEquals(50.0, user.getTopup().getMax(), 1e-9);
        assertEquals(Arrays.asList("1", "2", "5", "10", "20"), user.getTopupAMT());
        // Only non-negative is asserted, because other tests move this balance.
        assertTrue(balance(user) >= 0);
        // LogOut must receive the same token that login derived from the name.
        assertTrue(WebService.LogOut(user.getUserName(), version, lang, "token-merchant1") > 0);
    }

    @Test
    public void catalogueComesWithItsRevisionDates() {
        User user = signIn("cashier1", "Cash@1234");
        ServiceProviders providers = new ServiceProviders();
        ok(WebService.GetServiceProviders(user.getID(), device, "", providers), providers.getErrorDesc());
        // The change date is fixed-width digits, so comparing strings orders it the same as
        // comparing times.
        assertTrue(providers.getChangeDate().compareTo("20250103090000") >= 0);
        entity.ServiceProvider orbit = find(providers.getServiceProvider(), p -> p.getID().equals("1"));
        assertEquals("Orbit Mobile", orbit.getNameEn());
        // The logo arrives Base64-encoded. Decoding with flags 0 and requiring more than 8 bytes
        // shows that real image data came back.
        assertTrue(android.util.Base64.decode(orbit.getLogo(), 0).length > 8);

        Services services = new Services();
        ok(WebService.GetServices(user.getID(), device, "", services), services.getErrorDesc());
        entity.Service orbit5 = find(services.getService(), s -> s.getID().equals("102"));
        // The amount is parsed as a number so its formatting in the reply does not matter.
        assertEquals(5.0, Double.parseDouble(orbit5.getAmount()), 1e-9);
        assertEquals("1", orbit5.getServiceProvider());
        assertEquals("2", find(services.getService(), s -> s.getID().equals("203")).getType());

        ServiceProviderInstructions spInstructions = new ServiceProviderInstructions();
        ok(WebService.GetServiceProviderInstructions(user.getID(), device, "", spInstructions),
                spInstructions.getErrorDesc());
        assertEquals("3", find(spInstructions.getServiceProviderInstruction(), i -> i.getID().equals("4")).getSPID());

        ServiceInstructions instructions = new ServiceInstructions();
        ok(WebService.GetServiceInstructions(user.getID(), device, "", instructions), instructions.getErrorDesc());
        entity.ServiceInstruction nova = find(instructions.getServiceInstruction(), i -> i.getID().equals("3"));
        assertEquals("201", nova.getSID());
        assertEquals("2", nova.getSPID());

        VoucherLanguages languages = new VoucherLanguages();
        ok(WebService.GetVoucherLanguages(user.getID(), device, "", languages), languages.getErrorDesc());
        assertEquals("Arabic", find(languages.getVoucherLanguage(), x -> x.getID().equals("2")).getNameEn());
    }

    @Test
    public void reservedOrderDownloadsOnceThenSalesAndBlocksAreRecorded() {
        User user = signIn("merchant1", "Merch@123");
        double before = balance(user);
        // Two units of service 101 at 1 each give two comma-separated items, a reserved count of 2
        // and an amount of 2.0. The balance drops by 2 at reservation, before anything is
        // downloaded.
        StockRequestResponse order = stock(user, "101", "1", 2);
        ok(order.getErrorDesc());
        assertEquals(2, order.getMessage().split(",").length);
        assertEquals("2", order.getTotalReserved());
        assertEquals(2.0, Double.parseDouble(order.getTotalAmountReserved()), 1e-9);
        assertEquals(before - 2, balance(user), 1e-9);

        DownloadOrder pins = download(user, order.getReferenceNo());
        ok(pins.getErrorDesc());
        assertCodes(pins, 2, "101", "1");
        StockRequestResponse flag = new StockRequestResponse();
        // Setting the download flag to "1" closes the order: a second download and a cancel are
        // both refused afterwards.
        ok(WebService.ChangeDownloadFlag(user.getID(), user.getReferenceID(), order.getReferenceNo(), "1", version,
                lang, flag), flag.getErrorDesc());
        refused(download(user, order.getReferenceNo()).getErrorDesc(), "already been downloaded");
        refused(cancel(user, order.getReferenceNo()).getErrorDesc(), "can no longer be cancelled");

        Pin sold = pins.getPin().get(0);
        AllSynchedSerials sale = new AllSynchedSerials();
        sale.setSerialNo(sold.getSerialNo());
        sale.setServiceID(sold.getServiceID());
        sale.setServiceProvider(sold.getServiceProvider());
        sale.setSaleDate(today);
        sale.setSaleTime("101500");
        sale.setAmount(1.0);
        sale.setPurchasePrice(1.0);
        sale.setIsSold(1);
        sale.setCashierName("merchant1");
        RequestResponse synched = new RequestResponse();
        // Only the first PIN is reported as sold; the second is kept for the blocking step below.
        ok(WebService.SynchStockAndSales(user.getID(), user.getReferenceID(), device,
                new ArrayList<>(Arrays.asList(sale)), version, lang, synched), synched.getErrorDesc());
        assertEquals("1 sale(s) synchronised", synched.getMessage());

        WebService_Summaries_Entity sales = new WebService_Summaries_Entity();
        ok(WebService.getSummarySales(user.getID(), user.getReferenceID(), today, today, "", lang, version, sales),
                sales.getErrorDesc());
        // The summary entity has no getters, so its name field is read by reflection.
        assertTrue(find(sales.getSummaries(), x -> field(x, "Service_name").equals("Orbit 1 BD")) != null);
        Big_Details_Entity details = new Big_Details_Entity();
        ok(WebService.getDetailsSales(user.getID(), user.getReferenceID(), today, today, "", lang, version, details),
                details.getErrorDesc());
        assertEquals(today, details.getDetailsSales().get(0).getSalesDate());
        iDetail_Entity detail = find(details.getDetailsSales().get(0).getDetails(),
                x -> x.getSerialNo().equals(sold.getSerialNo()));
        assertEquals("Orbit 1 BD", detail.getDenomination());

        // The blocked total is read before blocking the second PIN, so the check is +1 whatever
        // earlier runs left.
        double blockedBefore = Double.parseDouble(summary(user).getBlock());
        String serial = pins.getPin().get(1).getSerialNo();
        Block_Entity block = new Block_Entity();
        ok(WebService.doBlockingFunction(user.getID(), user.getReferenceID(), "0", serial, lang, version, block),
                block.getErrorDesc());
        assertEquals("1", block.getTotalBlockedCount());
        assertEquals(blockedBefore + 1, Double.parseDouble(summary(user).getBlock()), 1e-9);
        Block_Entity again = new Block_Entity();
        // A repeated block still gets a positive code; the refusal is only in ErrorDesc.
        assertTrue(WebService.doBlockingFunction(user.getID(), user.getReferenceID(), "0", serial, lang, version, again) > 0);
        refused(again.getErrorDesc(), "already blocked");
    }

    @Test
    public void cancelledOrderFreesItsStockAndBalance() {
        User user = signIn("merchant1", "Merch@123");
        // Asking for 1000 is meant to be refused, and the refusal text reveals how many units are
        // free. That number is then reserved in full.
        int free = Integer.parseInt(match("(\\d+) available", stock(user, "301", "3", 1000).getErrorDesc()));
        assertTrue(free > 0);
        double before = balance(user);
        StockRequestResponse all = stock(user, "301", "3", free);
        ok(all.getErrorDesc());
        // With every unit reserved, a request for one more reports 0 available.
        refused(stock(user, "301", "3", 1).getErrorDesc(), "Not enough stock of Pulse 3 BD: 1 requested, 0 available");
        StockRequestResponse cancelled = cancel(user, all.getReferenceNo());
        ok(cancelled.getErrorDesc());
        assertTrue(cancelled.getMessage().contains(all.getReferenceNo()));
        // Cancelling returns the whole reservation, so the balance equals its value before the
        // order.
        assertEquals(before, balance(user), 1e-9);
        // Reserving the same quantity again succeeds only if the cancel released the stock.
        StockRequestResponse again = stock(user, "301", "3", free);
        ok(again.getErrorDesc());
        ok(cancel(user, again.getReferenceNo()).getErrorDesc());
        refused(cancel(user, again.getReferenceNo()).getErrorDesc(), "already cancelled");
        // A cancelled order refuses a second cancel and a download.
        refused(download(user, again.getReferenceNo()).getErrorDesc(), "was cancelled");
    }

    @Test
    public void onlineSaleAndDirectTopUpTakeFromBalanceAtOnce() {
        User user = signIn("merchant1", "Merch@123");
        double before = balance(user);
        DownloadOrder online = new DownloadOrder();
        // An online sale of one unit at 2 returns the decrypted-ready PIN and charges the balance
        // in the same call.
        ok(WebService.OnlineStockRequest(user.getID(), user.getReferenceID(), "201", "2", "1", version, lang, online,
                "0", "0", ""), online.getErrorDesc());
        assertCodes(online, 1, "201", "2");
        assertEquals(before - 2, balance(user), 1e-9);

        TopUps topups = new TopUps();
        // A top-up of 2.5 follows, so the total drop is 2 + 2.5 = 4.5. The NewBalance in the reply
        // must equal the balance read afterwards.
        ok(WebService.DirectTopup(user.getID(), user.getReferenceID(), device, "103", "1", "2.5", "36123456", lang,
                version, topups, "0", "0"), topups.getErrorDesc());
        TopUp topup = topups.getTopup().get(0);
        assertEquals("36123456", topup.getSubcriberNo());
        assertEquals(before - 4.5, Double.parseDouble(topup.getNewBalance()), 1e-9);
        assertEquals(before - 4.5, balance(user), 1e-9);
        assertTrue(topup.getMobileNo().endsWith("36123456"));
    }

    @Test
    public void transferShowsInBothBalancesStatementsAndHistory() {
        User admin = signIn("admin", "Admin@123");
        User merchant = signIn("merchant1", "Merch@123");
        Distributors distributors = new Distributors();
        ok(WebService.GetDistributors(admin.getID(), admin.getReferenceID(), lang, version, distributors),
                distributors.getErrorDesc());
        // The distributor list depends on the caller: the admin sees 1100, while the bay
        // distributor sees 1000 but not 1100.
        assertNotNull(find(distributors.getDistributor(), d -> d.getID().equals("1100")));
        Distributors bays = new Distributors();
        User bay = signIn("baydist", "Bay@1234");
        ok(WebService.GetDistributors(bay.getID(), bay.getReferenceID(), lang, version, bays), bays.getErrorDesc());
        Distributor gulf = find(bays.getDistributor(), d -> d.getID().equals("1000"));
        assertEquals("Gulf Distribution", gulf.getNameEn());
        assertNull(find(bays.getDistributor(), d -> d.getID().equals("1100")));
        BigDealerName_Entity dealer = new BigDealerName_Entity();
        // The dealer name is looked up by terminal ID.
        ok(WebService.GetDealerName(admin.getID(), "20000002", dealer), dealer.getErrorDesc());
        assertEquals("Corner Shop", dealer.getDealers().get(0).getNameEng());

        double adminBefore = balance(admin), merchantBefore = balance(merchant);
        double outBefore = Double.parseDouble(summary(admin).getTransfer_Out());
        // 2000 is merchant1's ReferenceID (see the login test), so 1.5 leaves the admin and
        // arrives at that merchant.
        RequestResponse sent = transfer(admin, "2000", "1.5", "2");
        ok(sent.getErrorDesc());
        String ref = match("(TRF\\d{9})", sent.getMessage());
        assertEquals(adminBefore - 1.5, balance(admin), 1e-9);
        assertEquals(merchantBefore + 1.5, balance(merchant), 1e-9);

        // The debit line's running balance equals the admin's balance after the transfer, and the
        // credit line's equals the merchant's.
        Balance_Statement_Entity debit = find(statement(admin).getStatement_list(), l -> l.getTR_REFNO().equals(ref));
        assertEquals(1.5, Double.parseDouble(debit.getTR_Debit()), 1e-9);
        assertEquals(adminBefore - 1.5, Double.parseDouble(debit.getTR_CalcBalance()), 1e-9);
        assertEquals("2000", debit.getTR_DestinationAccountID());
        Balance_Statement_Entity credit = find(statement(merchant).getStatement_list(), l -> l.getTR_REFNO().equals(ref));
        assertEquals(1.5, Double.parseDouble(credit.getTR_Credit()), 1e-9);
        assertEquals(merchantBefore + 1.5, Double.parseDouble(credit.getTR_CalcBalance()), 1e-9);

        Link_Entity history = new Link_Entity();
        ok(WebService.TransferHistory(admin.getID(), admin.getReferenceID(), today, today, "", "2", version, lang,
                history), history.getErrorDesc());
        TransferHistory_Entity line = find(history.getHistory_list(), h -> h.getTR_REFNO().equals(ref));
        assertEquals("Corner Shop", line.getTR_DestinationAccountName());
        // The history line records the admin's balance from before the transfer as the old
        // balance.
        assertEquals(adminBefore, Double.parseDouble(line.getTR_OLDBalance()), 1e-9);
        assertEquals("admin", line.getTR_ByUserName());

        Summary_Result_Entity summary = summary(admin);
        // The summary's transfer-out total rises by exactly 1.5 over the value read before the
        // transfer.
        assertEquals(outBefore + 1.5, Double.parseDouble(summary.getTransfer_Out()), 1e-9);
        assertEquals(adminBefore - 1.5, Double.parseDouble(summary.getNewBalance()), 1e-9);
    }

    @Test
    public void balanceRequestWaitsUntilTheDistributorAcceptsOrRejectsIt() {
        User merchant = signIn("merchant2", "City@1234");
        User admin = signIn("admin", "Admin@123");
        String accepted = requestBalance(merchant, "7");
        String rejected = requestBalance(merchant, "3");
        // A new request starts under status "P" with its amount.
        assertEquals("7", myRequest(merchant, "P", accepted).getReqamount());
        double merchantBefore = balance(merchant), adminBefore = balance(admin);

        // Only the accepted 7 moves money, from the admin to the merchant; the rejected 3 leaves
        // both balances untouched.
        ok(act(admin, requestId(admin, accepted), "A", "").getErrorDesc());
        ok(act(admin, requestId(admin, rejected), "R", "Not this week").getErrorDesc());
        assertEquals(merchantBefore + 7, balance(merchant), 1e-9);
        assertEquals(adminBefore - 7, balance(admin), 1e-9);
        BalanceRequestInfo done = myRequest(merchant, "A", accepted);
        // The accepted request records the merchant's balance before and after the 7.
        assertEquals(merchantBefore + 7, Double.parseDouble(done.getNew_balance()), 1e-9);
        assertEquals(merchantBefore, Double.parseDouble(done.getOld_balance()), 1e-9);
        assertEquals("Not this week", myRequest(merchant, "R", rejected).getReqrejectedreason());
        // Once accepted, the request no longer shows under "P".
        assertNull(myRequest(merchant, "P", accepted));
    }

    @Test
    public void linkedCashierIsAddedUpdatedChangesPasswordAndIsDeleted() {
        User owner = signIn("merchant1", "Merch@123");

        ArrayList<Permission> permissions = new ArrayList<>();
        for (Permission p : owner.getPermissions().getPermission()) {
            // Only non-main permissions are copied, and their main flag is sent as null. Function
            // 8 is main for this owner, so the cashier gets no entry for it, while function 9 is
            // copied with access 1.
            if (p.getIsMain().equals("false")) {
                permissions.add(new Permission(p.getUserID(), p.getFunctionName(), p.getAccess(), p.getFunctionID(), null));
            }
        }
        ok(saveCashier(owner, "add", "0", "WS Cashier", permissions).getErrorDesc());
        LinkedUser list = linked(owner);
        ok(list.getErrorDesc());
        assertNotNull(find(list.getTerminal(), t -> t.getID().equals("20000002")));
        User added = find(list.getUser(), u -> u.getUserName().equals("wscashier"));
        assertEquals(6, Integer.parseInt(added.getType()));
        // The new cashier sits on terminal 20000002, which must also appear in the owner's
        // terminal list.
        assertEquals("20000002", added.getTID());
        assertEquals("1", added.getTransfer_To_Terminal());
        assertEquals("0", added.getTransfer_To_Distributor());
        assertEquals("1", access(added, "9"));
        assertNull(access(added, "8"));
        refused(saveCashier(owner, "add", "0", "WS Cashier", permissions).getErrorDesc(), "already taken");
        ok(saveCashier(owner, "update", added.getID(), "WS Cashier Two", permissions).getErrorDesc());
        assertEquals("WS Cashier Two", find(linked(owner).getUser(), u -> u.getID().equals(added.getID())).getFullName());

        User cashier = signIn("wscashier", "Ws@12345");
        // The cashier shares the owner's ReferenceID, so both act on the same account.
        assertEquals("2000", cashier.getReferenceID());
        // A wrong old password is refused. After a successful change, the old password no longer
        // signs in and the new one does.
        refused(changePassword(cashier, "wrong", "New@12345").getErrorDesc(), "old password is wrong");
        ok(changePassword(cashier, "Ws@12345", "New@12345").getErrorDesc());
        assertTrue(loginError("wscashier", "Ws@12345").contains("Wrong user name or password"));
        signIn("wscashier", "New@12345");

        RequestResponse deleted = new RequestResponse();
        ok(WebService.DeleteUser(owner.getID(), owner.getReferenceID(), added.getID(), version, lang, deleted),
                deleted.getErrorDesc());
        // Deletion both removes the cashier from the linked list and stops its sign-in.
        assertNull(find(linked(owner).getUser(), u -> u.getUserName().equals("wscashier")));
        assertTrue(loginError("wscashier", "New@12345").contains("Wrong user name or password"));
    }

    @Test
    public void dealerPasswordTakesEffectAtTheDealersNextSignIn() {
        User bay = signIn("baydist", "Bay@1234");
        // The dealer on terminal 21000001 is the "harbour" account, whose next sign-in must accept
        // the new password.
        ok(dealerPassword(bay, "21000001", "Harb@5678").getErrorDesc());
        try {
            assertEquals("21000001", signIn("harbour", "Harb@5678").getTID());
            refused(dealerPassword(bay, "20000001", "Nope@1234").getErrorDesc(), "not in your network");
        } finally {
            // The finally block restores the seeded password even if an assertion fails, and the
            // sign-in after it confirms the restore took effect.
            ok(dealerPassword(bay, "21000001", "Harb@1234").getErrorDesc());
        }
        signIn("harbour", "Harb@1234");
    }

    @Test
    public void refusalsComeBackAsErrorDesc() {
        // Each refused login reports its cause through ErrorDesc, with a positive code.
        assertTrue(loginError("merchant1", "wrong").contains("Wrong user name or password"));
        assertTrue(loginError("lockeduser", "Lock@1234").contains("locked"));
        assertTrue(loginError("disableduser", "Off@12345").contains("disabled"));

        User cashier = signIn("cashier1", "Cash@1234");
        // The cashier lacks both the stock-request and the linked-user functions.
        refused(stock(cashier, "101", "1", 1).getErrorDesc(), "no access to Stock Request");
        refused(linked(cashier).getErrorDesc(), "no access to Manage Sales Men");
        User merchant = signIn("merchant1", "Merch@123");
        refused(dealerPassword(merchant, "20000001", "Nope@1234").getErrorDesc(), "no access");

        User bay = signIn("baydist", "Bay@1234");
        double before = balance(bay);
        // An amount far above the bay distributor's balance is refused.
        refused(transfer(bay, "2100", "100000", "2").getErrorDesc(), "Insufficient balance");
        User city = signIn("merchant2", "City@1234");
        // merchant2 is refused when a single transfer exceeds 50 BD.
        refused(transfer(city, "20000001", "60", "5").getErrorDesc(), "limit of 50 BD per transfer");
        // The refused transfer leaves the bay distributor's balance unchanged.
        assertEquals(before, balance(bay), 1e-9);
    }
}
