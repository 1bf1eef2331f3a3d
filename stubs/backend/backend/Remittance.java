// Stand-in for the payment back-end, written for this project (not the real server).
// Remittance serves the money transfer methods of DomesticRemittanceService (SOAP, called by
// com.selneno.utils.HttpClientConstant): the retailers that may send money (one per terminal, with
// their balance), seeded from stubs/backend/remittance.json next to the seed, and the remitters
// (senders), their beneficiaries and OTPs, kept in memory. Amounts are paise inside, rupees outside.
package backend;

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
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Remittance {

    static final List<String> METHODS = Arrays.asList("ValidateUser", "CheckSenderRegistration", "SendOTPToMobile",
            "validateOtp", "RemitterRegistration", "ViewRemitterDetails", "UpdateRemitterDetails",
            "BeneficiaryRegistration", "ViewBenDetails", "RemoveBen", "GetProcessingFee", "ProccessDMTTxn",
            "GetAvailableBalance", "getUserProfileDetails");
    /** Test-visible: the last OTP sent to a mobile (system property, seen by every class loader). */
    static final String OTP_PROPERTY = "backend.stub.dmt.otp.";
    private static final Duration OTP_VALIDITY = Duration.ofMinutes(10);

    static final class Retailer {
        String tid, sid, did, rid, loginCode, retailerCode, name, mobile, email;
        long balance;
    }

    static final class Beneficiary {
        String name, mobile, account, ifsc;
    }

    private static Remittance instance;

    private final List<Retailer> retailers = new ArrayList<>();
    /** Bank accounts the banks know: account → {ifsc, holder name}. */
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private final long feePercentBp, minimumFee, taxPercentBp, impsFee; // percents in hundredths
    /** Remitters by mobile: their details under the names ViewRemitterDetails replies with. */
    private final Map<String, Map<String, String>> remitters = new LinkedHashMap<>();
    private final Map<String, List<Beneficiary>> beneficiaries = new LinkedHashMap<>();
    private final Map<String, String> otps = new LinkedHashMap<>();
    private final Map<String, Instant> otpTimes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long txnSeq;

    private Remittance(Path seed) throws Exception {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject fee = root.getAsJsonObject("fee");
        feePercentBp = Bank.paise(fee.get("percent").getAsString());
        minimumFee = Bank.paise(fee.get("minimum").getAsString());
        taxPercentBp = Bank.paise(fee.get("taxPercent").getAsString());
        impsFee = Bank.paise(fee.get("imps").getAsString());
        for (JsonElement e : root.getAsJsonArray("retailers")) {
            JsonObject o = e.getAsJsonObject();
            Retailer r = new Retailer();
            r.tid = o.get("tid").getAsString();
            r.sid = o.get("sid").getAsString();
            r.did = o.get("did").getAsString();
            r.rid = o.get("rid").getAsString();
            r.loginCode = o.get("loginCode").getAsString();
            r.retailerCode = o.get("retailerCode").getAsString();
            r.name = o.get("name").getAsString();
            r.mobile = o.get("mobile").getAsString();
            r.email = o.get("email").getAsString();
            r.balance = Bank.paise(o.get("balance").getAsString());
            retailers.add(r);
        }
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            accounts.put(o.get("account").getAsString(), new String[] {o.get("ifsc").getAsString(), o.get("name").getAsString()});
        }
    }

    /** Serves one method; the terminals are Bank's, for ValidateUser's log-in check. */
    static synchronized String call(String method, Map<String, String> p, Map<String, Bank.Terminal> terminals) {
        if (instance == null) {
            Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")).resolveSibling("remittance.json");
            try {
                instance = new Remittance(seed);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in: cannot read " + seed.toAbsolutePath() + ": " + e, e);
            }
        }
        return instance.serve(method, p, terminals);
    }

    private String serve(String method, Map<String, String> p, Map<String, Bank.Terminal> terminals) {
        switch (method) {
            case "ValidateUser": return validateUser(p, terminals);
            case "CheckSenderRegistration": return checkSender(v(p, "remMobile"));
            case "SendOTPToMobile": return sendOtp(v(p, "Mobile"));
            case "validateOtp": return validateOtp(v(p, "mobileno"), v(p, "OTP"));
            case "RemitterRegistration": return saveRemitter(p, true);
            case "UpdateRemitterDetails": return saveRemitter(p, false);
            case "ViewRemitterDetails": return viewRemitter(v(p, "MobileNo"));
            case "BeneficiaryRegistration": return registerBeneficiary(p);
            case "ViewBenDetails": return viewBeneficiaries(v(p, "RemitterMobileNo"), v(p, "RetailerCode"));
            case "RemoveBen": return removeBeneficiary(v(p, "Rem_MobNo"), v(p, "AccNo"), v(p, "IFSC_Code"));
            case "GetProcessingFee": return processingFee(v(p, "TxnAmt"));
            case "ProccessDMTTxn": return transfer(p);
            case "GetAvailableBalance": return balance(v(p, "UserID"));
            case "getUserProfileDetails": return profile(v(p, "loginCode"));
            default: return null;
        }
    }

    // user name | password | MID | TID → SID | DID | RID | LOGIN_CODE | USERNAME | RETAILERCODE
    private String validateUser(Map<String, String> p, Map<String, Bank.Terminal> terminals) {
        Bank.Terminal t = terminals.get(v(p, "TID").toUpperCase(Locale.ROOT));
        if (t == null || !t.mid.equalsIgnoreCase(v(p, "MID")) || !t.user.equalsIgnoreCase(v(p, "txtUserName"))
                || !t.password.equals(p.get("password")))
            return "Invalid user name or password";
        for (Retailer r : retailers)
            if (r.tid.equalsIgnoreCase(t.tid))
                return r.sid + "|" + r.did + "|" + r.rid + "|" + r.loginCode + "|" + t.user + "|" + r.retailerCode;
        return "This user may not send money";
    }

    private String checkSender(String mobile) {
        if (!mobile.matches("\\d{10}")) return "Decline|Invalid mobile number";
        return remitters.containsKey(mobile) ? "Decline|Mobile Number already exits" : "Success";
    }

    private String sendOtp(String mobile) {
        if (!mobile.matches("\\d{10}")) return "Invalid mobile number";
        String otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        otpTimes.put(mobile, Instant.now());
        System.setProperty(OTP_PROPERTY + mobile, otp);
        return "OTP sent successfully.";
    }

    private String validateOtp(String mobile, String otp) {
        Instant sent = otpTimes.get(mobile);
        boolean ok = otp.equals(otps.get(mobile)) && sent != null && sent.plus(OTP_VALIDITY).isAfter(Instant.now());
        if (ok) otps.remove(mobile);
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "00" : "01");
        o.addProperty("message", ok ? "OTP verified" : "Invalid OTP");
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    private String saveRemitter(Map<String, String> p, boolean register) {
        if (retailerBy(v(p, "LoginCode"), null, null) == null) return "Decline|Invalid login code";
        String mobile = v(p, "remMobile");
        if (!mobile.matches("\\d{10}")) return "Decline|Invalid mobile number";
        if (register == remitters.containsKey(mobile))
            return register ? "Decline|Mobile Number already exits" : "Decline|Sender is not registered";
        if (v(p, "Remittername").isEmpty()) return "Decline|Sender name is required";
        Map<String, String> d = new LinkedHashMap<>();
        d.put("RemitterMobileNo", mobile);
        d.put("RemitterName", v(p, "Remittername"));
        d.put("RemAddress1", v(p, "remAddress1"));
        d.put("RemAddress2", v(p, "remAddress2"));
        d.put("remPin", v(p, "remPin"));
        d.put("remCity", v(p, "remCity"));
        d.put("remState", v(p, "remState"));
        d.put("RemitterEmail-ID", v(p, "rememailInput"));
        d.put("proofID", v(p, "proofID"));
        d.put("ProofNo", v(p, "ProofNo"));
        d.put("AddproofID", v(p, "AddproofID"));
        d.put("AddProofNo", v(p, "AddProofNo"));
        remitters.put(mobile, d);
        beneficiaries.putIfAbsent(mobile, new ArrayList<>());
        return "Success|";
    }

    private String viewRemitter(String mobile) {
        Map<String, String> d = remitters.get(mobile);
        if (d == null) return "Invalid mobile number!";
        JsonObject o = new JsonObject();
        d.forEach(o::addProperty);
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    // Process "BenValidation" with validateBeneficiary "true" asks the bank for the holder's name
    // ("Success|account|IFSC|name", or "false" when the bank does not know the account); any
    // other request registers the beneficiary under the name given.
    private String registerBeneficiary(Map<String, String> p) {
        List<Beneficiary> list = beneficiaries.get(v(p, "txtR_Mobile_N"));
        if (list == null) return "Decline|Sender is not registered";
        String account = v(p, "AccountNo"), ifsc = v(p, "IFSCCode").toUpperCase(Locale.ROOT);
        if (account.isEmpty() || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return "Decline|Invalid account number or IFSC";
        if (find(list, account, ifsc) != null) return "Decline|Beneficiary already registered";
        if (v(p, "Process").equals("BenValidation") && v(p, "validateBeneficiary").equalsIgnoreCase("true")) {
            String[] known = accounts.get(account);
            return known != null && known[0].equalsIgnoreCase(ifsc) ? "Success|" + account + "|" + ifsc + "|" + known[1] : "false";
        }
        Beneficiary b = new Beneficiary();
        b.name = v(p, "B_Name");
        b.mobile = v(p, "B_Mobile_N");
        b.account = account;
        b.ifsc = ifsc;
        list.add(b);
        return "Success|Beneficiary registered";
    }

    private String viewBeneficiaries(String mobile, String retailerCode) {
        if (retailerBy(null, null, retailerCode) == null) return "Invalid retailer code";
        List<Beneficiary> list = beneficiaries.get(mobile);
        if (list == null) return "Sender is not registered";
        if (list.isEmpty()) return "There is no beneficiary registered for this remitter.";
        JsonArray a = new JsonArray();
        for (Beneficiary b : list) {
            JsonObject o = new JsonObject();
            o.addProperty("BeneficaryName", b.name);
            o.addProperty("BeneficaryMobile", b.mobile);
            o.addProperty("BeneficaryMMID", "");
            o.addProperty("BeneficaryAccount", b.account);
            o.addProperty("BeneficaryIFSCCode", b.ifsc);
            o.addProperty("txntype", "IMPS");
            o.addProperty("PayButton", "Pay");
            o.addProperty("BenDelete", "Delete");
            a.add(o);
        }
        return a.toString();
    }

    private String removeBeneficiary(String mobile, String account, String ifsc) {
        List<Beneficiary> list = beneficiaries.get(mobile);
        if (list == null) return "Sender is not registered";
        Beneficiary b = find(list, account, ifsc);
        if (b == null) return "Beneficiary not found";
        list.remove(b);
        return "Success";
    }

    private String processingFee(String amount) {
        long a = amount(amount);
        if (a <= 0) return "Invalid amount";
        long[] fee = fee(a);
        return Bank.money(fee[0]) + "|" + Bank.money(fee[1]) + "|" + Bank.money(fee[2]) + "|" + Bank.money(fee[3]);
    }

    // sender mobile | account | amount | P2A | login code | remark
    // → sender mobile | sender name | beneficiary mobile | beneficiary name | amount | txn id | new balance
    private String transfer(Map<String, String> p) {
        Retailer r = retailerBy(v(p, "LOGIN_CODE"), null, null);
        Map<String, String> sender = remitters.get(v(p, "REM_MOBILENO"));
        long a = amount(v(p, "AMOUNT"));
        if (r == null || sender == null || a <= 0) return "your Transation is Decline";
        Beneficiary b = null;
        for (Beneficiary x : beneficiaries.get(sender.get("RemitterMobileNo")))
            if (x.account.equals(v(p, "BEN_ACCNO"))) b = x;
        if (b == null) return "Please enter valid Benificiary Account number.";
        long debit = a + fee(a)[0];
        if (debit > r.balance) return "Decline|Insufficient Balance";
        r.balance -= debit;
        String txnId = String.format(Locale.ROOT, "DMT%09d", ++txnSeq);
        return sender.get("RemitterMobileNo") + "|" + sender.get("RemitterName") + "|" + b.mobile + "|" + b.name + "|"
                + Bank.money(a) + "|" + txnId + "|" + Bank.money(r.balance);
    }

    private String balance(String rid) {
        Retailer r = retailerBy(null, rid, null);
        return r == null ? "Invalid user" : Bank.money(r.balance) + "|" + r.name;
    }

    private String profile(String loginCode) {
        Retailer r = retailerBy(loginCode, null, null);
        if (r == null) return "Invalid login code";
        JsonObject o = new JsonObject();
        o.addProperty("Name", r.name);
        o.addProperty("Mobile", r.mobile);
        o.addProperty("eMail", r.email);
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    /** Total, processing fee (a percent of the amount, at least the minimum), tax on it, IMPS charge. */
    private long[] fee(long amount) {
        long processing = Math.max(minimumFee, percent(amount, feePercentBp));
        long tax = percent(processing, taxPercentBp);
        return new long[] {processing + tax + impsFee, processing, tax, impsFee};
    }

    private static long percent(long paise, long percentHundredths) {
        return BigDecimal.valueOf(paise).multiply(BigDecimal.valueOf(percentHundredths))
                .divide(BigDecimal.valueOf(10000), 0, RoundingMode.HALF_UP).longValueExact();
    }

    /** Rupees as paise, or -1 for text that is not an amount with at most two decimals. */
    private static long amount(String rupees) {
        try {
            return Bank.paise(rupees);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private Retailer retailerBy(String loginCode, String rid, String retailerCode) {
        for (Retailer r : retailers)
            if (r.loginCode.equals(loginCode) || r.rid.equals(rid) || r.retailerCode.equals(retailerCode)) return r;
        return null;
    }

    private static Beneficiary find(List<Beneficiary> list, String account, String ifsc) {
        for (Beneficiary b : list)
            if (b.account.equals(account.trim()) && b.ifsc.equalsIgnoreCase(ifsc.trim())) return b;
        return null;
    }

    private static String v(Map<String, String> p, String name) {
        String s = p.get(name);
        return s == null ? "" : s.trim();
    }
}
