// Stand-in for the payment back-end, written for this project (not the real server).
// The methods of the in-process API for other apps (com.interfaces): the session key a calling
// app's sale starts with, and the terminal's last transaction. Bank.call hands them on here.
package backend;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IntegrationMethods {

    private static final SecureRandom RANDOM = new SecureRandom();

    private IntegrationMethods() {
    }

    static String call(String method, String[] f, Map<String, Bank.Terminal> terminals, List<Bank.Txn> txns) {
        Bank.Terminal t = terminals.get(f[0].trim().toUpperCase(Locale.ROOT));
        switch (method) {
            case "GETSESSIONKEY_INTEGRATION": return sessionKey(t, f);
            case "getLastTxnDetails": return lastTxn(t, txns);
            default: return null;
        }
    }

    // TID | MID | platform | ver → session key | DUKPT flag | contactless flag | offline flag
    private static String sessionKey(Bank.Terminal t, String[] f) {
        if (t == null || f.length < 2 || !t.mid.equalsIgnoreCase(f[1].trim())) return "failed|1|0|0";
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        StringBuilder sb = new StringBuilder();
        for (byte b : key) sb.append(String.format("%02X", b & 0xFF));
        t.sessionKey = sb.toString();
        boolean contactless = (t.visa + t.master + t.maestro + t.rupay).contains(",1,");
        return t.sessionKey + "|1|" + (contactless ? "1" : "0") + "|0";
    }

    // TID | platform | "15" → the charge slip of the terminal's last transaction (ReportMethods'
    // layout), or a text without "|" when there is none
    private static String lastTxn(Bank.Terminal t, List<Bank.Txn> txns) {
        if (t == null) return "Terminal not found";
        String slip = ReportMethods.chargeSlip(t, "L000000", txns);
        return slip.startsWith("00|") ? slip : "No record found";
    }
}
