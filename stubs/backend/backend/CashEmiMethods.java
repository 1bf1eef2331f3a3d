// Stand-in for the payment back-end, written for this project (not the real server).
// Its cash, cashback, EMI and order methods: doCashPOS, doPurchaseWithCashback, getEMIdetails,
// processEMI_Txn, ValidateCard and getOrderDetails. The card authorisation itself is Bank's
// doPurchase; the card ranges and terminals come from the seed, the EMI banks (card prefixes,
// minimum amount, tenures with yearly rate, processing fee and cashback rate) and the orders from
// stubs/backend/emi_orders.json beside it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

final class CashEmiMethods {

    private static JsonObject seed, data;
    private static long emiSeq;

    private CashEmiMethods() {
    }

    /** Called by Bank.call (which holds the lock) for the methods above. */
    static String call(Bank bank, String method, String[] f) {
        load();
        switch (method) {
            case "doCashPOS": return cash(bank, f);
            case "doPurchaseWithCashback": return cashback(bank, f);
            case "getEMIdetails": return emiDetails(f);
            case "processEMI_Txn": return emi(bank, f);
            case "ValidateCard": return validateCard(f);
            case "getOrderDetails": return order(f);
            default: return null;
        }
    }

    // Same 24 fields as doPurchase; amount a multiple of 100, at most 2000, on a card that allows cash.
    private static String cash(Bank bank, String[] f) {
        if (!allowsCash(at(f, 2))) return decline("57");
        BigDecimal amount = amount(at(f, 3));
        if (amount == null || amount.signum() <= 0 || amount.remainder(new BigDecimal(100)).signum() != 0)
            return decline("13");
        if (amount.compareTo(new BigDecimal(2000)) > 0) return decline("61");
        return bank.call("doPurchase", Collections.singletonMap("strData", String.join("|", f)));
    }

    // Fields 0-22 of doPurchase; 3 = purchase + cashback, 4 = the cashback in rupees.
    private static String cashback(Bank bank, String[] f) {
        BigDecimal total = amount(at(f, 3)), cash = amount(at(f, 4));
        if (total == null || cash == null || cash.signum() <= 0 || cash.compareTo(total) >= 0) return decline("13");
        if (!allowsCash(at(f, 2))) return decline("57");
        String[] sale = f.clone();
        sale[4] = "000000"; // the total is charged once; the cashback is part of it
        return bank.call("doPurchase", Collections.singletonMap("strData", String.join("|", sale)));
    }

    // tid | mid | amount | platform | ver → {"sres":{"bank":[...]}} with the tenures computed from the amount.
    private static String emiDetails(String[] f) {
        JsonArray banks = new JsonArray();
        BigDecimal amount = amount(at(f, 2));
        if (terminalKnown(at(f, 0), at(f, 1)) && amount != null) {
            for (JsonElement e : data.getAsJsonArray("banks")) {
                JsonObject b = e.getAsJsonObject();
                if (amount.compareTo(amount(b.get("minAmount").getAsString())) < 0) continue;
                JsonArray tenures = new JsonArray();
                for (JsonElement t : b.getAsJsonArray("tenures")) tenures.add(tenure(b, t.getAsJsonObject(), amount));
                JsonObject out = new JsonObject();
                out.addProperty("name", b.get("name").getAsString());
                out.addProperty("bankCode", b.get("bankCode").getAsString());
                out.add("tenure", tenures);
                banks.add(out);
            }
        }
        JsonObject sres = new JsonObject();
        sres.add("bank", banks);
        JsonObject root = new JsonObject();
        root.add("sres", sres);
        return root.toString();
    }

    /** Equal monthly instalments at the yearly rate: P·i·(1+i)^n / ((1+i)^n − 1), i = rate/1200. */
    private static JsonObject tenure(JsonObject bank, JsonObject t, BigDecimal amount) {
        int months = t.get("months").getAsInt();
        BigDecimal rate = new BigDecimal(t.get("rate").getAsString());
        BigDecimal i = rate.divide(new BigDecimal(1200), MathContext.DECIMAL64);
        BigDecimal pow = BigDecimal.ONE.add(i).pow(months, MathContext.DECIMAL64);
        BigDecimal emi = amount.multiply(i).multiply(pow).divide(pow.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        BigDecimal total = emi.multiply(new BigDecimal(months));
        BigDecimal cashbackRate = new BigDecimal(t.get("cashbackRate").getAsString());
        String fee = t.get("fee").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("type", months + " Months");
        o.addProperty("tenureCode", bank.get("bankCode").getAsString() + String.format(Locale.ROOT, "%02d", months));
        o.addProperty("transactionAmount", money(amount));
        o.addProperty("emiamount", money(emi));
        o.addProperty("interestamount", money(total.subtract(amount)));
        o.addProperty("totalAmountIncludingInterestpayable", money(total));
        o.addProperty("cashbackType", cashbackRate.signum() > 0 ? "Instant" : "None");
        o.addProperty("cashbackRate", money(cashbackRate));
        o.addProperty("cashbackAmount", money(amount.multiply(cashbackRate).movePointLeft(2)));
        o.add("isCs", terms("1", fee, rate));
        o.add("isCtx", terms("1", fee, rate));
        o.add("isMs", terms("0", "0.00", BigDecimal.ZERO));
        return o;
    }

    private static JsonObject terms(String flag, String fee, BigDecimal rate) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("processingFee", fee);
        o.addProperty("interestRate", money(rate));
        return o;
    }

    // 0 tid, 1 mid, 2 platform, 3 ver, 4 bankCode, 5 tenureCode, 6 amount, 7 tip, 8 systrace, 9 ksn,
    // 10 track, 11 MMdd, 12 HHmmss, 13 holder, 14 pin, 15 emv tags, 16-19 EMV, 20 card type,
    // 21 additional, 22 sub-merchant, 23 masked PAN, 24 mobile, 25-27 isCtx, 28 invoice, 29 e-mail,
    // 30 bank name, 31 rrn, 32 auth, 33 more data.
    // Reply: code|dd-MM-yyyy|HH:mm:ss|rrn|auth|issuerScript|batch|stan|SE_Number|EMI txn id
    private static String emi(Bank bank, String[] f) {
        JsonObject b = emiBank(at(f, 4));
        BigDecimal amount = amount(at(f, 6));
        if (b == null || !hasTenure(b, at(f, 5)) || amount == null
                || amount.compareTo(amount(b.get("minAmount").getAsString())) < 0) return decline("12");
        if (!cardOf(b, at(f, 23))) return decline("57");
        String[] sale = {at(f, 0), at(f, 1), at(f, 23), at(f, 6), at(f, 7), at(f, 8), at(f, 11), at(f, 12), at(f, 9),
                at(f, 10), at(f, 13), at(f, 14), at(f, 15), at(f, 16), at(f, 17), at(f, 18), at(f, 19), at(f, 20),
                at(f, 21), at(f, 2), "15", "", "1", ""};
        String[] r = bank.call("doPurchase", Collections.singletonMap("strData", String.join("|", sale))).split("\\|", -1);
        if (!r[0].equals("00")) return String.join("|", r);
        // date and time as the receipt prints them: dd-MM-yyyy and HH:mm:ss
        String date = r[2].substring(2, 4) + "-" + r[2].substring(0, 2) + "-" + java.time.Year.now();
        String time = r[1].substring(0, 2) + ":" + r[1].substring(2, 4) + ":" + r[1].substring(4, 6);
        return "00|" + date + "|" + time + "|" + r[3] + "|" + r[4] + "|" + r[5] + "|" + r[6] + "|" + r[7] + "|" + at(r, 9)
                + "|" + String.format(Locale.ROOT, "EMI%09d", ++emiSeq);
    }

    // masked PAN | bankCode | tenureCode | platform | ver
    private static String validateCard(String[] f) {
        JsonObject b = emiBank(at(f, 1));
        if (b == null || !hasTenure(b, at(f, 2))) return "Invalid EMI bank or tenure";
        return cardOf(b, at(f, 0)) ? "true" : "Card is not eligible for EMI with " + b.get("name").getAsString();
    }

    // orderID | platform | ver → id$customer$mobile$amount
    private static String order(String[] f) {
        String id = at(f, 0).trim();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equalsIgnoreCase(id))
                return o.get("id").getAsString() + "$" + o.get("customer").getAsString() + "$"
                        + o.get("mobile").getAsString() + "$" + o.get("amount").getAsString();
        }
        return "Order ID " + id + " not found";
    }

    // ---------------------------------------------------------------- helpers

    private static synchronized void load() {
        if (data != null) return;
        Path seedPath = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        seed = read(seedPath);
        data = read(seedPath.resolveSibling("emi_orders.json"));
    }

    private static JsonObject read(Path p) {
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: cannot read " + p.toAbsolutePath() + ": " + e, e);
        }
    }

    private static boolean terminalKnown(String tid, String mid) {
        for (JsonElement e : seed.getAsJsonArray("terminals")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("tid").getAsString().equalsIgnoreCase(tid.trim()) && t.get("mid").getAsString().equalsIgnoreCase(mid.trim()))
                return true;
        }
        return false;
    }

    private static boolean allowsCash(String pan) {
        pan = pan.trim();
        if (pan.length() < 6 || !pan.substring(0, 6).matches("\\d{6}")) return false;
        long b6 = Long.parseLong(pan.substring(0, 6));
        for (JsonElement e : seed.getAsJsonArray("bins")) {
            JsonObject b = e.getAsJsonObject();
            if (b6 >= b.get("min").getAsLong() && b6 <= b.get("max").getAsLong()) return b.get("allowCash").getAsBoolean();
        }
        return false;
    }

    private static JsonObject emiBank(String code) {
        for (JsonElement e : data.getAsJsonArray("banks"))
            if (e.getAsJsonObject().get("bankCode").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    private static boolean hasTenure(JsonObject bank, String tenureCode) {
        for (JsonElement t : bank.getAsJsonArray("tenures"))
            if ((bank.get("bankCode").getAsString() + String.format(Locale.ROOT, "%02d", t.getAsJsonObject().get("months").getAsInt()))
                    .equalsIgnoreCase(tenureCode.trim())) return true;
        return false;
    }

    private static boolean cardOf(JsonObject bank, String pan) {
        for (JsonElement p : bank.getAsJsonArray("bins")) if (pan.trim().startsWith(p.getAsString())) return true;
        return false;
    }

    /** Rupees "12.50" (or "12.5", "12"), or null for text that is not an amount. */
    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.UNNECESSARY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String decline(String code) {
        return code + "|||||||||";
    }

    private static String at(String[] f, int i) {
        return i < f.length && f[i] != null ? f[i] : "";
    }
}
