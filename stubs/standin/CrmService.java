// Part of the vendor server stand-in: the crm host (port 16888): accounts kept in memory with their
// passwords and verification codes (a code it sends is written to its log, as mail would carry it),
// the kit licence (activation always refused, no activated kit), the first-start questionnaire and
// the SMS service the SMSSDK stand-in asks (/sms/sendmsg, /sms/verify: codes shared with the
// SMS log-in), the courses (tariffs from the data file; the account owns nothing unless a test marks an item
// owned with markOwned; an order is answered; a coupon is refused).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CrmService {
    /** Items marked owned by a test: "AccountId|InvCode". Kept where every class loader's copy sees it. */
    static final String OWNED_KEY = "standin.owned";

    static final Map<String, Map<String, Object>> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    static final Random RANDOM = new Random();

    /** Marks an item owned by an account, for tests; a billing service otherwise answers unpaid. */
    @SuppressWarnings("unchecked")
    static void markOwned(String accountId, String invCode) {
        Map<String, String> owned = (Map<String, String>) System.getProperties().computeIfAbsent(OWNED_KEY, k -> new ConcurrentHashMap<String, String>());
        owned.put(accountId + "|" + invCode, "1");
    }

    @SuppressWarnings("unchecked")
    static boolean owned(String accountId, String invCode) {
        Object owned = System.getProperties().get(OWNED_KEY);
        return owned instanceof Map && ((Map<String, String>) owned).containsKey(accountId + "|" + invCode);
    }

    static Map<String, Object> ok(Object entity) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        if (entity != null) {
            result.put("entity", entity);
        }
        return result;
    }

    static Map<String, Object> refuse(int errcode) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", false);
        result.put("errcode", errcode);
        return result;
    }

    static String empty(String value) {
        return value == null ? "" : value.trim();
    }

    static Map<String, Object> find(String field, String value) {
        for (Map<String, Object> account : ACCOUNTS.values()) {
            if (!value.isEmpty() && value.equalsIgnoreCase(String.valueOf(account.get(field)))) {
                return account;
            }
        }
        return null;
    }

    static Map<String, Object> create(String loginName, String password, String name) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("AccountId", NEXT_ID.incrementAndGet());
        account.put("LoginName", loginName);
        account.put("LoginPassword", password);
        account.put("AccountName", name);
        account.put("Email", "");
        account.put("MobilePhoneNo", "");
        ACCOUNTS.put(String.valueOf(account.get("AccountId")), account);
        return account;
    }

    /** What the app may see of an account: all but its password. */
    static Map<String, Object> entity(Map<String, Object> account) {
        Map<String, Object> copy = new LinkedHashMap<>(account);
        copy.remove("LoginPassword");
        return copy;
    }

    /** A new six-digit code for the address, written to the log as the mail would carry it. */
    static void sendCode(String address) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(address.toLowerCase(), code);
        System.out.println("[standin] code for " + address + ": " + code);
    }

    static boolean checkCode(String address, String code) {
        return !code.isEmpty() && code.equals(CODES.get(address.toLowerCase()));
    }

    /** The answer to a crm request, or null when the route is not one of these. */
    static Map<String, Object> handle(String method, String route, Map<String, String> form, List<Object> tariffs) {
        if ("GET".equals(method) && route.startsWith("/api/product/activation")) {
            return ok(new ArrayList<>());
        }
        if (!"POST".equals(method)) {
            return null;
        }
        switch (route) {
            case "/api/product":
                return refuse(3001);
            case "/questionnaire/firstsplash":
                return ok(null);
            case "/account/register": {
                String login = empty(form.get("LoginName")), password = empty(form.get("LoginPassword"));
                if (login.isEmpty() || password.isEmpty()) {
                    return refuse(1001);
                }
                if (find("LoginName", login) != null) {
                    return refuse(11102);
                }
                Map<String, Object> account = create(login, password, empty(form.get("AccountName")));
                account.put("Email", empty(form.get("Email")));
                account.put("MobilePhoneNo", empty(form.get("MobilePhoneNo")));
                return ok(entity(account));
            }
            case "/account/authenticatepassword": {
                Map<String, Object> account = find("LoginName", empty(form.get("LoginName")));
                if (account == null || !account.get("LoginPassword").equals(empty(form.get("LoginPassword")))) {
                    return refuse(11101);
                }
                return ok(entity(account));
            }
            case "/account/sendverificationcodebyemail": {
                String address = empty(form.get("emailaddress"));
                if (!address.contains("@")) {
                    return refuse(1001);
                }
                sendCode(address);
                return ok(null);
            }
            case "/account/verifycodebyemail":
                return checkCode(empty(form.get("emailaddress")), empty(form.get("code"))) ? ok(null) : refuse(11103);
            case "/account/authenticatebyemail":
            case "/account/authenticatebysms": {
                boolean email = route.endsWith("email");
                String address = empty(form.get(email ? "emailaddress" : "phone"));
                if (!checkCode(address, empty(form.get("code")))) {
                    return refuse(11103);
                }
                String field = email ? "Email" : "MobilePhoneNo";
                Map<String, Object> account = find(field, address);
                if (account == null) {
                    account = create(address, "", address);
                    account.put(field, address);
                }
                return ok(entity(account));
            }
            case "/account/createbythirdparty": {
                String id = empty(form.get("WechatId")).isEmpty() ? empty(form.get("Qq")) : empty(form.get("WechatId"));
                if (id.isEmpty()) {
                    return refuse(1001);
                }
                Map<String, Object> account = find("LoginName", id);
                return ok(entity(account != null ? account : create(id, "", empty(form.get("AccountName")))));
            }
            case "/account/updateprofile":
            case "/account/updatepassword":
            case "/account/updateprivacy": {
                Map<String, Object> account = ACCOUNTS.get(empty(form.get("AccountId")));
                if (account == null) {
                    return refuse(11105);
                }
                for (String field : new String[]{"MobilePhoneNo", "Email", "LoginPassword"}) {
                    if (!empty(form.get(field)).isEmpty()) {
                        account.put(field, empty(form.get(field)));
                    }
                }
                return ok(null);
            }
            case "/tariff/retrievetariffdetail":
                return ok(items(tariffs, empty(form.get("tariffid"))));
            case "/asset/retrieve": {
                List<Object> assets = new ArrayList<>();
                String accountId = empty(form.get("AccountId"));
                for (Object tariff : tariffs) {
                    for (Object item : items(tariffs, String.valueOf(((Map<?, ?>) tariff).get("TariffId")))) {
                        String invCode = String.valueOf(((Map<?, ?>) item).get("InvCode"));
                        if (owned(accountId, invCode)) {
                            Map<String, Object> asset = new LinkedHashMap<>();
                            asset.put("InvCode", invCode);
                            asset.put("IsAvailable", true);
                            assets.add(asset);
                        }
                    }
                }
                return ok(assets);
            }
            case "/tariff/retrievetariffdetailofdefaultbundle": {
                for (Object item : items(tariffs, empty(form.get("tariffid")))) {
                    Map<?, ?> course = (Map<?, ?>) item;
                    if (String.valueOf(course.get("InvCode")).equals(empty(form.get("invcode")))) {
                        Map<String, Object> bundle = new LinkedHashMap<>();
                        bundle.put("MaterialBundleCode", course.get("InvCode"));
                        bundle.put("Price", course.get("nprice0"));
                        bundle.put("MaterialName", course.get("InvName"));
                        return ok(bundle);
                    }
                }
                return refuse(1001);
            }
            case "/orderwechatpay/unifiedorder": {
                if (ACCOUNTS.get(empty(form.get("AccountId"))) == null) {
                    return refuse(11105);
                }
                String tradeNo = "T" + System.currentTimeMillis();
                Map<String, Object> pay = new LinkedHashMap<>();
                pay.put("appid", "wx-standin");
                pay.put("partnerid", "standin");
                pay.put("prepayid", "prepay-" + tradeNo);
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", Long.toHexString(RANDOM.nextLong()));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // In this stub the sign is only the hex of the trade number's String.hashCode,
                // made without any key. A real WeChat Pay app request instead carries a signature
                // over all of these fields, made with the merchant's key, so this order cannot be
                // paid through WeChat.
                pay.put("sign", Integer.toHexString(tradeNo.hashCode()));
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("TradeNo", tradeNo);
                order.put("PayRequest", pay);
                return ok(order);
            }
            case "/sms/sendmsg": {
                // The SMS service's part (SMSSDK stand-in): the code goes to the log as a text would.
                String phone = empty(form.get("phone"));
                Map<String, Object> status = new LinkedHashMap<>();
                if (phone.isEmpty()) {
                    status.put("status", 466);
                } else {
                    sendCode(phone);
                    status.put("status", 200);
                }
                return status;
            }
            case "/sms/verify": {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("status", checkCode(empty(form.get("phone")), empty(form.get("code"))) ? 200 : 468);
                return status;
            }
            case "/coupon/redeembycoupon":
                return refuse(11605);
            default:
                return null;
        }
    }

    /** The courses of a tariff in the data file. */
    static List<Object> items(List<Object> tariffs, String tariffId) {
        for (Object tariff : tariffs) {
            Map<?, ?> t = (Map<?, ?>) tariff;
            if (String.valueOf(t.get("TariffId")).equals(tariffId) && t.get("Items") instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> items = (List<Object>) t.get("Items");
                return items;
            }
        }
        return new ArrayList<>();
    }
}
