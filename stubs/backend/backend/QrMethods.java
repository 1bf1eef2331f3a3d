// Stand-in for the payment back-end, written for this project (not the real server).
// QrMethods serves the Bharat QR and UPI methods: the merchant's QR data (FunTPMVRGetSetUser,
// getMerchantDtls) and the reports and refunds of the QR payments it has received
// (FunThirdPartyGetTran, FunThirdPatybatchSummary, FunTPALLTransData,
// FunMasterPassRefundTransaction). Merchants and payments are seeded from backend.qrseed
// (default stubs/backend/bharatqr.json) and kept in memory; refunds are added to them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QrMethods {

    static final class Merchant {
        String tid, rupayMerchantId, vpa, mcc;
        boolean upiTags;
        final List<Payment> payments = new ArrayList<>();
    }

    static final class Payment {
        String code, date, time, payer, mode, rrn, approval, agent, discount, addDiscount;
        long amount;
        boolean refund, refunded; // refund: a refund entry; refunded: a payment refunded since
    }

    private static final String[] SUMMARY_TYPES = {"VISA", "MASTERCARD", "RUPAY", "UPI", "REFUND"};
    private final Map<String, Merchant> merchants = new LinkedHashMap<>(); // by TID

    QrMethods() {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("backend.qrseed", "stubs/backend/bharatqr.json")), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("merchants")) {
                JsonObject o = e.getAsJsonObject();
                Merchant m = new Merchant();
                m.tid = o.get("tid").getAsString();
                m.rupayMerchantId = o.get("rupayMerchantId").getAsString();
                m.vpa = o.get("vpa").getAsString();
                m.mcc = o.get("mcc").getAsString();
                m.upiTags = o.get("upiTags").getAsBoolean();
                for (JsonElement pe : o.getAsJsonArray("payments")) {
                    JsonObject po = pe.getAsJsonObject();
                    Payment p = new Payment();
                    p.code = po.get("code").getAsString();
                    p.date = po.get("date").getAsString();
                    p.time = po.get("time").getAsString();
                    p.amount = Bank.paise(po.get("amount").getAsString());
                    p.payer = po.get("payer").getAsString();
                    p.mode = po.get("mode").getAsString();
                    p.rrn = po.get("rrn").getAsString();
                    p.approval = po.get("approval").getAsString();
                    p.agent = po.get("agent").getAsString();
                    p.discount = po.get("discount").getAsString();
                    p.addDiscount = po.get("addDiscount").getAsString();
                    m.payments.add(p);
                }
                merchants.put(m.tid, m);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: cannot read the Bharat QR seed: " + e, e);
        }
    }

    /** The reply to one of the QR methods; t is the terminal named by field 0 (null if none). */
    String call(String method, String[] f, Bank.Terminal t) {
        Merchant m = t == null ? null : merchants.get(t.tid);
        switch (method) {
            case "FunTPMVRGetSetUser": return m == null ? status(1, "Terminal is not registered for Bharat QR") : user(m, t);
            case "getMerchantDtls": return m == null ? "Failed|Terminal is not registered for UPI"
                    : "Success|upi://pay?pa=" + m.vpa + "&pn=" + URLEncoder.encode(t.merchantName, StandardCharsets.UTF_8) + "&mc=" + m.mcc + "&cu=INR";
            case "FunThirdPartyGetTran": return m == null ? "01|Terminal is not registered for Bharat QR" : last(m, f.length > 2 ? f[2] : "");
            case "FunThirdPatybatchSummary": return m == null ? "" : summary(m);
            case "FunTPALLTransData": return m == null ? status(1, "Terminal is not registered for Bharat QR") : all(m);
            default: return refund(f);
        }
    }

    private String user(Merchant m, Bank.Terminal t) {
        long total = 0;
        int count = 0;
        for (Payment p : m.payments) {
            if (!p.refund) {
                total += p.amount;
                count++;
            }
        }
        String name = cut(t.merchantName, 25), city = cut(t.city, 15);
        String head = "000201" + "0102" + "%s" + tlv("06", m.rupayMerchantId);
        String tail = tlv("52", m.mcc) + "5303356" + "5802IN" + tlv("59", name) + tlv("60", city);
        String staticQr = String.format(head, "11") + tlv("26", tlv("01", m.vpa)) + tail + "6304";
        // The app puts the amount after "5303356"; the UPI markers (tag 26 with its amount slot,
        // tag 27 with the transaction reference) it fills in itself.
        String upi = tlv("01", m.vpa);
        String dynamicQr = String.format(head, "12")
                + (m.upiTags ? "26" + (13 + upi.length()) + "#UPILEN#" + upi + "#UPI#" + "2722" + "01#UPITRANSACTIONLEN!#" : "")
                + tail;
        JsonObject o = new JsonObject();
        o.addProperty("RupayMerchantID", m.rupayMerchantId);
        o.addProperty("MerchantID", t.mid);
        o.addProperty("TerminalID", t.tid);
        o.addProperty("MerchantDesc", t.merchantName);
        o.addProperty("City", t.city);
        o.addProperty("CountryCode", "IN");
        o.addProperty("TotalTransCount", String.valueOf(count));
        o.addProperty("TotalAmountCount", total / 100.0);
        o.addProperty("QRCode", staticQr + String.format("%04X", crc16(staticQr)));
        o.addProperty("DynamicQRCode", dynamicQr);
        JsonArray a = new JsonArray();
        a.add(o);
        return status(0, a.toString());
    }

    // 00|uniqueId|agent|terminal|date|amount|type,discount,addDiscount|rrn of the last payment up to the date
    private String last(Merchant m, String upTo) {
        for (int i = m.payments.size() - 1; i >= 0; i--) {
            Payment p = m.payments.get(i);
            if (!p.refund && (upTo.isEmpty() || p.date.compareTo(upTo) <= 0)) {
                return "00|" + p.code + "|" + p.agent + "|" + m.tid + "|" + shown(p.date) + " " + p.time + "|" + Bank.money(p.amount)
                        + "|" + p.mode + "," + p.discount + "," + p.addDiscount + "|" + p.rrn;
            }
        }
        return "01|No Bharat QR transaction found";
    }

    // five "type,count,amount" records, then the total (refunds taken off the amount)
    private String summary(Merchant m) {
        StringBuilder sb = new StringBuilder();
        int all = 0;
        long net = 0;
        for (String type : SUMMARY_TYPES) {
            int count = 0;
            long sum = 0;
            for (Payment p : m.payments) {
                if (p.refund ? type.equals("REFUND") : type.equals(p.mode)) {
                    count++;
                    sum += p.amount;
                }
            }
            all += count;
            net += type.equals("REFUND") ? -sum : sum;
            sb.append(type).append(',').append(count).append(',').append(Bank.money(sum)).append('|');
        }
        return sb.append("TOTAL,").append(all).append(',').append(net < 0 ? "-" + Bank.money(-net) : Bank.money(net)).toString();
    }

    private String all(Merchant m) {
        if (m.payments.isEmpty()) return status(2, "No records found");
        JsonArray a = new JsonArray();
        for (int i = m.payments.size() - 1; i >= 0; i--) {
            Payment p = m.payments.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("TransactionCode", p.code);
            o.addProperty("TranType", p.refund);
            o.addProperty("TranDate", shown(p.date).replace('-', '/'));
            o.addProperty("TranAmount", Bank.money(p.amount));
            o.addProperty("Description", p.refund ? "Refund" : "Payment received");
            o.addProperty("BenificiaryCust", p.payer);
            o.addProperty("TranTime", p.time);
            o.addProperty("IsRefund", p.refunded ? "1" : "0");
            o.addProperty("TranMode", p.mode);
            a.add(o);
        }
        return status(0, a.toString());
    }

    // RupayMerchantID | yyyy-MM-dd | amount | TransactionCode | approvalCode
    private String refund(String[] f) {
        Merchant m = null;
        for (Merchant x : merchants.values()) if (x.rupayMerchantId.equals(f[0].trim())) m = x;
        if (m == null) return status(1, "Merchant not found");
        Payment p = null;
        for (Payment x : m.payments) if (!x.refund && f.length > 3 && x.code.equals(f[3].trim())) p = x;
        if (p == null || !p.date.equals(f[1].trim())) return status(1, "Transaction not found");
        if (p.refunded) return status(1, "Transaction already refunded");
        try {
            if (Bank.paise(f[2].trim().replace(',', '.')) != p.amount) return status(1, "Refund amount must be the transaction amount");
        } catch (RuntimeException e) {
            return status(1, "Invalid amount");
        }
        p.refunded = true;
        Payment r = new Payment();
        LocalDateTime now = LocalDateTime.now();
        r.code = "R" + p.code;
        r.date = now.toLocalDate().toString();
        r.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        r.amount = p.amount;
        r.payer = p.payer;
        r.mode = p.mode;
        r.refund = true;
        m.payments.add(r);
        return status(0, "Refund successful");
    }

    private static String status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("Msg", msg);
        return o.toString();
    }

    /** yyyy-MM-dd → dd-MM-yyyy. */
    private static String shown(String date) {
        return LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ROOT));
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF), as EMVCo QR codes use. */
    static int crc16(String data) {
        int crc = 0xFFFF;
        for (byte b : data.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }
}
