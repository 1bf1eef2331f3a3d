// Stand-in for the payment back-end, written for this project (not the real server).
// Bank holds the back-end's state in memory (terminals, users, sessions, OTPs, transactions),
// seeded from stubs/backend/seed.json, and computes every reply from the request and that state.
// BackendStub carries the requests to it over SOAP/HTTP and the TCP socket headers.
package backend;

import com.crypto.AES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Bank {

    static final class Terminal {
        String tid, mid, merchantName, city, location, user, password, menu, batch, iek, seNumber;
        String visa, master, maestro, rupay;
        boolean mustChangePassword, registered;
        long perTxnLimit, dailyLimit, monthlyLimit, usedToday, usedMonth; // paise; -1 = no limit
        LocalDate usedDay;
        String sessionKey;        // set by login (or SSK); non-null = logged in
        String otp;
        Instant otpTime;
        String device, imei, sim;
    }

    static final class Txn {
        String tid, mid, pan, rrn, auth, stan, batch, type, date, time, platform, issuerTags, emvTags;
        String[] request; // the fields of the request that made it
        LocalDate day;
        long amount;
        boolean reversed;
    }

    static final class Bin {
        long min, max;
        String type;
        int pinLen;
        boolean allowCash, international;
    }

    private static final Duration OTP_VALIDITY = Duration.ofMinutes(10);

    private final Map<String, Terminal> terminals = new LinkedHashMap<>(); // by upper-case TID
    private final List<Bin> bins = new ArrayList<>();
    /** Masked PANs the issuers decline ("Do not honour"). */
    private final List<String> hotCards = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    private final QrMethods qr = new QrMethods();
    private String currentVersion;
    private final List<String> optionalVersions = new ArrayList<>();
    private final List<String> forcedVersions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    long rrnSeq, stanSeq;
    final PrepaidMethods prepaid;

    Bank(Path seed) throws Exception {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject v = root.getAsJsonObject("versions");
        currentVersion = v.get("current").getAsString();
        for (JsonElement e : arr(v, "optional")) optionalVersions.add(e.getAsString());
        for (JsonElement e : arr(v, "forced")) forcedVersions.add(e.getAsString());
        for (JsonElement e : arr(root, "terminals")) {
            JsonObject o = e.getAsJsonObject();
            Terminal t = new Terminal();
            t.tid = str(o, "tid");
            t.mid = str(o, "mid");
            if (t.tid.length() != 8 || t.mid.length() != 15)
                throw new IllegalArgumentException("seed: TID must be 8 chars and MID 15: " + t.tid + "/" + t.mid);
            t.merchantName = str(o, "merchantName");
            t.city = str(o, "city");
            t.location = str(o, "location");
            t.user = str(o, "user");
            t.password = str(o, "password");
            t.mustChangePassword = o.has("mustChangePassword") && o.get("mustChangePassword").getAsBoolean();
            t.perTxnLimit = limit(str(o, "perTxnLimit"));
            t.dailyLimit = limit(str(o, "dailyLimit"));
            t.monthlyLimit = limit(str(o, "monthlyLimit"));
            t.usedToday = paise(str(o, "usedToday"));
            t.usedMonth = paise(str(o, "usedMonth"));
            t.usedDay = LocalDate.now();
            t.menu = str(o, "menu");
            t.batch = str(o, "batch");
            JsonObject c = o.getAsJsonObject("contactless");
            t.visa = str(c, "visa");
            t.master = str(c, "master");
            t.maestro = str(c, "maestro");
            t.rupay = str(c, "rupay");
            t.iek = str(o, "iek").toUpperCase(Locale.ROOT);
            if (!t.iek.matches("[0-9A-F]{32}")) throw new IllegalArgumentException("seed: iek must be 32 hex: " + t.tid);
            t.seNumber = o.has("seNumber") ? str(o, "seNumber") : "";
            terminals.put(t.tid.toUpperCase(Locale.ROOT), t);
        }
        for (JsonElement e : arr(root, "bins")) {
            JsonObject o = e.getAsJsonObject();
            Bin b = new Bin();
            b.min = Long.parseLong(str(o, "min"));
            b.max = Long.parseLong(str(o, "max"));
            b.type = str(o, "type");
            b.pinLen = o.get("pinLen").getAsInt();
            b.allowCash = o.get("allowCash").getAsBoolean();
            b.international = o.has("international") && o.get("international").getAsBoolean();
            bins.add(b);
        }
        for (JsonElement e : arr(root, "hotCards")) hotCards.add(e.getAsString());
        prepaid = new PrepaidMethods(this, root.getAsJsonObject("prepaid"));
    }

    // ---------------------------------------------------------------- SOAP methods

    /** Returns the reply text, or null for a method this back-end does not serve. */
    synchronized String call(String method, Map<String, String> props) {
        if (Remittance.METHODS.contains(method)) return Remittance.call(method, props, terminals);
        String data = props.containsKey("strData") ? props.get("strData")
                : props.size() == 1 ? props.values().iterator().next() : "";
        String[] f = (data == null ? "" : data).split("\\|", -1);
        switch (method) {
            case "CheckAppVersion": return checkAppVersion(f[0].trim());
            case "search": return search(f);
            case "register": return register(f);
            case "changePassword": return changePassword(f);
            case "login": return login(f);
            case "FunGetCardTypeData": return cardTypeData();
            case "SendOTP": return sendOtp(f);
            case "ValidateOTP": return validateOtp(f);
            case "Fun_EnrollConsumer": return prepaid.enroll(props);
            case "ForgotPassword": return forgotPassword(f);
            case "doPurchase": return purchase(f, "SALE");
            case "doPreAuth": return purchase(f, "PREAUTH");
            case "getSaleTxn": case "doVoid": case "doVoid_By_InvoiceNo": case "doRefund": return VoidMethods.call(this, method, f);
            case "setIssuerScriptValue": return setIssuerScript(f);
            case "doReversal": return reversal(f);
            case "UploadFile": return upload(props);
            case "sendReceiptMail": return mail(props);
            case "GETSESSIONKEY_INTEGRATION": case "getLastTxnDetails": return IntegrationMethods.call(method, f, terminals, txns);
            case "doCashPOS": case "doPurchaseWithCashback": case "getEMIdetails": case "processEMI_Txn": case "ValidateCard": case "getOrderDetails": return CashEmiMethods.call(this, method, f);
            case "mPOSgetDetailReport": return ReportMethods.detailReport(terminal(f[0], at(f, 1)), txns);
            case "getChargeSlip_ByRRN": return ReportMethods.chargeSlip(terminal(f[0]), at(f, 1).trim(), txns);
            case "FunTPMVRGetSetUser": case "getMerchantDtls": case "FunThirdPartyGetTran": case "FunThirdPatybatchSummary": case "FunTPALLTransData": case "FunMasterPassRefundTransaction": return qr.call(method, f, terminal(f[0]));
            default: return null;
        }
    }

    private String checkAppVersion(String ver) {
        if (ver.equals(currentVersion)) return "00|OK";
        if (optionalVersions.contains(ver))
            return "01|A new version " + currentVersion + " is available. Please update soon.";
        if (forcedVersions.contains(ver))
            return "12345|Version " + ver + " is no longer supported. Please update to version " + currentVersion + ".";
        return "99|App version " + (ver.isEmpty() ? "(none)" : ver) + " is not allowed. Contact your bank.";
    }

    // TID | device | IMEI | SIM | platform | ver
    private String search(String[] f) {
        Terminal t = terminal(f[0]);
        if (t == null) return "0|Terminal not found";
        return "1|" + t.tid + "|" + (t.registered ? "Y" : "N") + "|" + t.city + "|" + t.location + "|" + t.mid + "|" + t.merchantName;
    }

    // TID | MID | device | IMEI | SIM | platform | ver
    private String register(String[] f) {
        Terminal t = terminal(f[0]);
        if (t == null) return "0|Terminal not found";
        if (!t.mid.equalsIgnoreCase(at(f, 1).trim())) return "0|Merchant ID does not match the terminal";
        t.registered = true;
        t.device = at(f, 2);
        t.imei = at(f, 3);
        t.sim = at(f, 4);
        return "1|" + t.merchantName;
    }

    // TID | MID | user | old | new | platform | ver
    private String changePassword(String[] f) {
        Terminal t = terminal(f[0], at(f, 1));
        if (t == null) return "0|Terminal not found";
        if (!t.user.equalsIgnoreCase(at(f, 2).trim())) return "0|Invalid user name";
        if (!t.password.equals(at(f, 3))) return "0|Old password is incorrect";
        String pwd = at(f, 4);
        if (pwd.isEmpty()) return "0|New password must not be empty";
        if (pwd.equals(t.password)) return "0|New password must differ from the old password";
        t.password = pwd;
        t.mustChangePassword = false;
        return "1|Password changed successfully";
    }

    // TID | MID | user | password | device | IMEI | SIM | ver | ip | platform | ver2
    private String login(String[] f) {
        Terminal t = terminal(f[0], at(f, 1));
        if (t == null || !t.user.equalsIgnoreCase(at(f, 2).trim()) || !t.password.equals(at(f, 3)))
            return "0|Invalid user name or password";
        rollUsage(t);
        t.sessionKey = hex(16);
        return "1|" + limitText(t.perTxnLimit) + "|" + limitText(t.dailyLimit) + "|" + limitText(t.monthlyLimit)
                + "|" + money(t.usedToday) + "|" + money(t.usedMonth) + "|" + t.menu + "|" + t.batch
                + "|" + t.merchantName + "|" + t.visa + "|" + t.master + "|" + t.maestro + "|" + t.rupay
                + "|" + t.sessionKey + "|" + t.iek;
    }

    private String cardTypeData() {
        JsonArray items = new JsonArray();
        for (Bin b : bins)
            items.add(String.format(Locale.ROOT, "%06d-%06d|%s|%d|%s", b.min, b.max, b.type, b.pinLen, b.allowCash));
        JsonObject inner = new JsonObject();
        inner.add("Item", items);
        JsonObject root = new JsonObject();
        root.add("string-array", inner);
        return root.toString();
    }

    // MID | TID | "forgot" | platform | ver
    private String sendOtp(String[] f) {
        Terminal t = terminal(at(f, 1), f[0]);
        if (t == null) return "01|Terminal and merchant ID not found";
        t.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        t.otpTime = Instant.now();
        System.setProperty(BackendStub.OTP_PROPERTY + t.tid.toUpperCase(Locale.ROOT), t.otp);
        return "00|OTP sent";
    }

    // MID | otp | platform | ver
    private String validateOtp(String[] f) {
        String otp = at(f, 1).trim();
        for (Terminal t : terminals.values())
            if (t.mid.equalsIgnoreCase(f[0].trim()) && otpMatches(t, otp)) return "00|OTP validated";
        return "01|Invalid OTP";
    }

    // TID | MID | otp | newPwd | platform | ver
    private String forgotPassword(String[] f) {
        Terminal t = terminal(f[0], at(f, 1));
        if (t == null) return "01|Terminal not found";
        if (!otpMatches(t, at(f, 2).trim())) return "01|Invalid or expired OTP";
        if (at(f, 3).isEmpty()) return "01|New password must not be empty";
        t.password = at(f, 3);
        t.otp = null;
        return "00|Password reset successfully";
    }

    private boolean otpMatches(Terminal t, String otp) {
        return t.otp != null && t.otp.equals(otp) && Instant.now().isBefore(t.otpTime.plus(OTP_VALIDITY));
    }

    // 0 tid, 1 mid, 2 masked_pan, 3 amount, 4 tip, 5 systrace, 6 MMdd, 7 HHmmss, 8 ksn, 9 track,
    // 10 holder, 11 pin_block, 12 icc_data, 13-16 EMV, 17 card type, 18 additional, 19 platform, 20 "15", ...
    // Reply: code|HHmmss|MMdd|rrn|auth|issuerScript|batch|stan|Internalnal_Card|SE_Number
    private String purchase(String[] f, String type) {
        Terminal t = terminal(f[0], at(f, 1));
        if (t == null || t.sessionKey == null) return decline("91");
        long amount;
        try {
            amount = paise(at(f, 3)) + tipPaise(at(f, 4));
        } catch (RuntimeException e) {
            return decline("05");
        }
        String pan = at(f, 2).trim();
        if (amount <= 0 || pan.length() < 12 || hotCards.contains(pan)) return decline("05");
        rollUsage(t);
        if ((t.perTxnLimit >= 0 && amount > t.perTxnLimit)
                || (t.dailyLimit >= 0 && t.usedToday + amount > t.dailyLimit)
                || (t.monthlyLimit >= 0 && t.usedMonth + amount > t.monthlyLimit))
            return decline("51");
        LocalDateTime now = LocalDateTime.now();
        Txn x = new Txn();
        x.tid = t.tid;
        x.mid = t.mid;
        x.pan = pan;
        x.amount = amount;
        x.type = type;
        x.day = now.toLocalDate();
        x.time = now.format(DateTimeFormatter.ofPattern("HHmmss"));
        x.date = now.format(DateTimeFormatter.ofPattern("MMdd"));
        // RRN: last digit of the year, day of year, hour, then a 6-digit sequence (12 digits).
        x.rrn = (now.getYear() % 10) + now.format(DateTimeFormatter.ofPattern("DDDHH"))
                + String.format(Locale.ROOT, "%06d", ++rrnSeq % 1_000_000);
        x.auth = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        String systrace = at(f, 5).trim();
        x.stan = systrace.matches("\\d{1,6}") ? String.format(Locale.ROOT, "%06d", Integer.parseInt(systrace))
                : String.format(Locale.ROOT, "%06d", ++stanSeq % 1_000_000);
        x.batch = t.batch;
        x.platform = at(f, 19);
        x.emvTags = at(f, 12);
        x.request = f;
        txns.add(x);
        t.usedToday += amount;
        t.usedMonth += amount;
        Bin b = bin(pan);
        String cardScope = (b == null || b.international) ? "0I" : "0D";
        return "00|" + x.time + "|" + x.date + "|" + x.rrn + "|" + x.auth + "||" + x.batch + "|" + x.stan
                + "|" + cardScope + "|" + t.seNumber;
    }

    private static String decline(String code) {
        return code + "|||||||||";
    }

    // TID | MID | cardno | RRN | tags | platform | ver
    private String setIssuerScript(String[] f) {
        Txn x = findByRrn(f[0], at(f, 3).trim());
        if (x != null) x.issuerTags = at(f, 4);
        return "00";
    }

    // tid | mid | card_no | rrn | platform | app_ver | enc_track | reversal_tags | response_code
    private String reversal(String[] f) {
        String tid = f[0].trim().toUpperCase(Locale.ROOT);
        String key = BackendStub.REVERSAL_PROPERTY + tid;
        System.setProperty(key, String.valueOf(Integer.parseInt(System.getProperty(key, "0")) + 1));
        Terminal t = terminal(f[0], at(f, 1));
        Txn x = null;
        if (t != null) {
            String rrn = at(f, 3).trim();
            if (!rrn.isEmpty() && !rrn.equalsIgnoreCase("null")) {
                x = findByRrn(t.tid, rrn);
            } else {
                // No RRN (the sale got no reply): only the terminal's latest transaction can be
                // the one in doubt, and only when it was made with this card.
                for (int i = txns.size() - 1; i >= 0 && x == null; i--)
                    if (txns.get(i).tid.equals(t.tid)) x = txns.get(i);
                if (x != null && !x.pan.equalsIgnoreCase(at(f, 2).trim())) x = null;
            }
        }
        if (x == null) return "01|No Records Available to Reverse";
        if (x.reversed) return "01|Transaction already reversed";
        x.reversed = true;
        rollUsage(t);
        if (x.day.equals(t.usedDay)) t.usedToday = Math.max(0, t.usedToday - x.amount);
        if (x.day.getYear() == t.usedDay.getYear() && x.day.getMonthValue() == t.usedDay.getMonthValue())
            t.usedMonth = Math.max(0, t.usedMonth - x.amount);
        return "00|Reversal successful";
    }

    private String upload(Map<String, String> p) {
        String pic = p.getOrDefault("propic", "");
        if (pic.trim().isEmpty()) return "01|No receipt image received";
        return "00|Uploaded";
    }

    private String mail(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String phone = p.getOrDefault("phoneno", "").trim();
        if ((email.isEmpty() || email.equals("null")) && (phone.isEmpty() || phone.equals("null"))) return "01|No e-mail or phone number";
        return "00|Mail sent";
    }

    // ---------------------------------------------------------------- TCP socket headers

    /** One socket message: a 3-letter header followed by text. Returns the reply to send. */
    synchronized String socket(String msg) {
        if (msg.length() < 3) return "99|Unknown request";
        String header = msg.substring(0, 3).toUpperCase(Locale.ROOT);
        String rest = msg.substring(3);
        int bar = rest.indexOf('|');
        String tid = (bar < 0 ? rest : rest.substring(0, bar)).trim();
        String cipher = bar < 0 ? "" : rest.substring(bar + 1).trim();
        Terminal t = terminal(tid);
        if (t == null) return "0|Terminal not found";
        try {
            switch (header) {
                case "IEK":
                    return t.iek;
                case "SSK":
                    if (t.sessionKey == null) t.sessionKey = hex(16);
                    return AES.encrypt(t.sessionKey, t.iek);
                case "RGN": {
                    String[] p = AES.decrypt(cipher, t.iek).split("\\|", -1); // MID|Sno|IMEI|SIM
                    if (!t.mid.equalsIgnoreCase(p[0].trim()))
                        return AES.encrypt("0|Merchant ID does not match the terminal", t.iek);
                    t.registered = true;
                    t.device = at(p, 1);
                    t.imei = at(p, 2);
                    t.sim = at(p, 3);
                    return AES.encrypt("1|" + t.merchantName, t.iek);
                }
                case "OTK": {
                    String[] p = AES.decrypt(cipher, t.iek).split("\\|", -1); // MID|captcha
                    boolean ok = t.mid.equalsIgnoreCase(p[0].trim()) && at(p, 1).trim().matches("[A-Za-z0-9]{6}");
                    if (ok) t.registered = true;
                    return AES.encrypt(ok ? "1" + t.merchantName : "0", t.iek);
                }
                case "EMV": {
                    String[] p = AES.decrypt(cipher, t.iek).split("\\|", 3); // stan|rrn|pan[+tags]
                    Txn x = findByRrn(t.tid, at(p, 1).trim());
                    if (x != null) x.emvTags = at(p, 2);
                    return AES.encrypt("00", t.iek);
                }
                default:
                    return "99|Unknown request";
            }
        } catch (Exception e) {
            return "96|Message could not be decrypted";
        }
    }

    // ---------------------------------------------------------------- helpers

    private Terminal terminal(String tid) {
        return tid == null ? null : terminals.get(tid.trim().toUpperCase(Locale.ROOT));
    }

    Terminal terminal(String tid, String mid) {
        Terminal t = terminal(tid);
        return t != null && t.mid.equalsIgnoreCase(mid == null ? "" : mid.trim()) ? t : null;
    }

    Txn findByRrn(String tid, String rrn) {
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn x = txns.get(i);
            if (x.rrn.equals(rrn) && x.tid.equalsIgnoreCase(tid.trim())) return x;
        }
        return null;
    }

    private Bin bin(String pan) {
        if (pan.length() < 6 || !pan.substring(0, 6).matches("\\d{6}")) return null;
        long b6 = Long.parseLong(pan.substring(0, 6));
        for (Bin b : bins) if (b6 >= b.min && b6 <= b.max) return b;
        return null;
    }

    /** Starts a new day (and month) of usage when the date has moved on. */
    static void rollUsage(Terminal t) {
        LocalDate today = LocalDate.now();
        if (today.equals(t.usedDay)) return;
        if (today.getMonthValue() != t.usedDay.getMonthValue() || today.getYear() != t.usedDay.getYear())
            t.usedMonth = 0;
        t.usedToday = 0;
        t.usedDay = today;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    /** "12.50" → 1250. Throws for text that is not an amount with at most two decimals. */
    static long paise(String rupees) {
        return new BigDecimal(rupees.trim()).setScale(2, RoundingMode.UNNECESSARY).movePointRight(2).longValueExact();
    }

    /** Tip field: "" / digits in paise ("000000"), or ASCII-hex of such digits ("3030…"), or rupees "1.50". */
    private static long tipPaise(String tip) {
        tip = tip.trim();
        if (tip.isEmpty() || tip.equalsIgnoreCase("null")) return 0;
        if (tip.contains(".")) return paise(tip);
        if (tip.length() % 2 == 0 && tip.length() > 6 && tip.matches("(3[0-9])+")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tip.length(); i += 2) sb.append((char) Integer.parseInt(tip.substring(i, i + 2), 16));
            tip = sb.toString();
        }
        return Long.parseLong(tip);
    }

    private static long limit(String s) {
        return s.trim().equals("-1") ? -1 : paise(s);
    }

    private static String limitText(long p) {
        return p < 0 ? "-1" : money(p);
    }

    static String money(long p) {
        return String.format(Locale.ROOT, "%d.%02d", p / 100, p % 100);
    }

    private static String at(String[] f, int i) {
        return i < f.length && f[i] != null ? f[i] : "";
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) throw new IllegalArgumentException("seed: missing \"" + name + "\"");
        return e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String name) {
        JsonArray a = o.getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }
}
