// Stand-in for the payment back-end, written for this project (not the real server).
// The look-up, void and refund methods (getSaleTxn, doVoid, doVoid_By_InvoiceNo, doRefund), worked
// out on Bank's transactions. A voided sale, or one with a refund against it, can't be voided again.
package backend;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class VoidMethods {

    private static final Set<Bank.Txn> VOIDED = Collections.newSetFromMap(new WeakHashMap<>());
    /** Paise refunded against each sale. */
    private static final Map<Bank.Txn, Long> REFUNDED = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private VoidMethods() {
    }

    /** Called by Bank.call (which holds Bank's lock) for the methods named above. */
    static String call(Bank bank, String method, String[] f) {
        switch (method) {
            case "getSaleTxn": return saleTxn(bank, f);
            case "doVoid": return voidByCard(bank, f);
            case "doVoid_By_InvoiceNo": return voidByInvoice(bank, f);
            default: return refund(bank, f);
        }
    }

    // tid | masked PAN, or "V" + invoice | platform | ver
    private static String saleTxn(Bank bank, String[] f) {
        String key = at(f, 1).replace(" ", "");
        if (key.startsWith("V")) {
            Bank.Txn x = byInvoice(bank, at(f, 0), key.substring(1));
            if (x == null) return "No records found";
            if (REFUNDED.containsKey(x)) return "1=Already refunded.";
            String refused = refusal(x);
            if (refused != null) return refused;
            String[] r = new String[24];
            java.util.Arrays.fill(r, "");
            r[0] = x.day.format(DAY);
            r[1] = time(x);
            r[3] = String.format(Locale.ROOT, "%012d", x.amount);
            r[4] = x.rrn;
            r[6] = "00";
            r[7] = x.auth;
            r[8] = x.batch;
            r[10] = x.stan;
            r[14] = x.pan;
            r[22] = "NA";
            r[23] = "NA";
            return "1=" + String.join("|", r);
        }
        StringBuilder rows = new StringBuilder();
        boolean refunded = false;
        for (Bank.Txn x : bank.txns) {
            if (!x.tid.equalsIgnoreCase(at(f, 0).trim()) || !x.pan.equalsIgnoreCase(key) || !voidable(x)) continue;
            if (REFUNDED.containsKey(x)) {
                refunded = true;
                continue;
            }
            if (refusal(x) != null) continue;
            rows.append(rows.length() == 0 ? "" : "|").append(x.rrn).append(',').append(x.auth).append(',')
                    .append(x.day.format(DAY)).append(',').append(time(x)).append(',')
                    .append(String.format(Locale.ROOT, "%012d", x.amount)).append(',').append(x.stan)
                    .append(",NA,NA,").append(x.issuerTags == null ? "NA" : x.issuerTags).append(",NA");
        }
        if (rows.length() > 0) return "1=" + rows;
        return refunded ? "1=Already refunded." : "No records found";
    }

    // tid | mid | masked PAN | amount (12 digits, paise) | date | time | rrn | ksn | track | name |
    // platform | ver | void tags | additional data | NPCI RRN
    private static String voidByCard(Bank bank, String[] f) {
        Bank.Terminal t = bank.terminal(f[0], at(f, 1));
        if (t == null || t.sessionKey == null) return decline("91");
        Bank.Txn x = bank.findByRrn(t.tid, at(f, 6).trim());
        if (x == null || !voidable(x) || !x.pan.equalsIgnoreCase(at(f, 2).replace(" ", ""))) return "No records found";
        long amount;
        try {
            amount = Long.parseLong(at(f, 3).trim());
        } catch (NumberFormatException e) {
            return decline("13");
        }
        if (amount != x.amount) return decline("13");
        return doVoid(bank, t, x);
    }

    // mid | tid | invoice | platform | ver | void tags
    private static String voidByInvoice(Bank bank, String[] f) {
        Bank.Terminal t = bank.terminal(at(f, 1), f[0]);
        if (t == null || t.sessionKey == null) return decline("91");
        Bank.Txn x = byInvoice(bank, t.tid, at(f, 2).trim());
        return x == null ? "No records found" : doVoid(bank, t, x);
    }

    /** Reply: code|date|time|rrn|auth|issuerScript|batch|invoice. */
    private static String doVoid(Bank bank, Bank.Terminal t, Bank.Txn x) {
        String refused = refusal(x);
        if (refused != null) return refused;
        VOIDED.add(x);
        Bank.rollUsage(t);
        if (x.day.equals(t.usedDay)) t.usedToday = Math.max(0, t.usedToday - x.amount);
        if (x.day.getYear() == t.usedDay.getYear() && x.day.getMonthValue() == t.usedDay.getMonthValue())
            t.usedMonth = Math.max(0, t.usedMonth - x.amount);
        LocalDateTime now = LocalDateTime.now();
        return "00|" + now.format(DAY) + "|" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "|" + x.rrn
                + "|" + x.auth + "||" + x.batch + "|" + x.stan;
    }

    // 0 tid, 1 mid, 2 masked PAN, 3 amount, 4 systrace, 5 MMdd, 6 HHmmss, 7 ksn, 8 track, 9 name,
    // 10 pin block, 11 icc data, 12 application name, 13 AID, 14 TVR, 15 TSI, 16 additional, 17 platform, 18 ver
    // Reply: code|date|time|rrn|auth|issuerScript|batch. The refund goes against the card's latest
    // sale that still has that much left to refund.
    private static String refund(Bank bank, String[] f) {
        Bank.Terminal t = bank.terminal(f[0], at(f, 1));
        if (t == null || t.sessionKey == null) return decline("91");
        String pan = at(f, 2).replace(" ", "");
        long amount;
        try {
            amount = Bank.paise(at(f, 3));
        } catch (RuntimeException e) {
            return decline("13");
        }
        if (amount <= 0) return decline("13");
        // a chip card's refund carries the card's ICC data
        if (at(f, 17).toUpperCase(Locale.ROOT).endsWith("CHIP") && at(f, 11).trim().length() < 8) return decline("30");
        Bank.Txn sale = null;
        boolean cardKnown = false;
        for (int i = bank.txns.size() - 1; i >= 0 && sale == null; i--) {
            Bank.Txn x = bank.txns.get(i);
            if (!x.tid.equals(t.tid) || !x.pan.equalsIgnoreCase(pan) || !voidable(x) || x.reversed || VOIDED.contains(x)) continue;
            cardKnown = true;
            if (x.amount - REFUNDED.getOrDefault(x, 0L) >= amount) sale = x;
        }
        if (sale == null) return decline(cardKnown ? "13" : "25");
        REFUNDED.merge(sale, amount, Long::sum);
        LocalDateTime now = LocalDateTime.now();
        Bank.Txn r = new Bank.Txn();
        r.tid = t.tid;
        r.mid = t.mid;
        r.pan = pan;
        r.amount = amount;
        r.type = "REFUND";
        r.day = now.toLocalDate();
        r.time = now.format(DateTimeFormatter.ofPattern("HHmmss"));
        r.date = now.format(DateTimeFormatter.ofPattern("MMdd"));
        r.rrn = (now.getYear() % 10) + now.format(DateTimeFormatter.ofPattern("DDDHH"))
                + String.format(Locale.ROOT, "%06d", ++bank.rrnSeq % 1_000_000);
        r.auth = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        r.stan = at(f, 4).trim();
        r.batch = t.batch;
        r.platform = at(f, 17);
        r.emvTags = at(f, 11);
        bank.txns.add(r);
        return "00|" + now.format(DAY) + "|" + now.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + "|" + r.rrn
                + "|" + r.auth + "||" + r.batch;
    }

    /** Card payments can be voided; refunds and pre-authorisations can't. */
    private static boolean voidable(Bank.Txn x) {
        return !"REFUND".equals(x.type) && !"PREAUTH".equals(x.type);
    }

    /** Why this sale can't be voided, or null when it can. */
    private static String refusal(Bank.Txn x) {
        if (VOIDED.contains(x)) return "Transaction already voided";
        if (REFUNDED.containsKey(x)) return "Transaction already refunded";
        if (x.reversed) return "Transaction already reversed";
        return null;
    }

    /** The terminal's latest voidable transaction with that invoice number. */
    private static Bank.Txn byInvoice(Bank bank, String tid, String invoice) {
        for (int i = bank.txns.size() - 1; i >= 0; i--) {
            Bank.Txn x = bank.txns.get(i);
            if (x.tid.equalsIgnoreCase(tid.trim()) && invoice.equals(x.stan) && voidable(x)) return x;
        }
        return null;
    }

    private static String time(Bank.Txn x) {
        return x.time.substring(0, 2) + ":" + x.time.substring(2, 4) + ":" + x.time.substring(4, 6);
    }

    private static String decline(String code) {
        return code + "|||||||";
    }

    private static String at(String[] f, int i) {
        return i < f.length && f[i] != null ? f[i] : "";
    }
}
