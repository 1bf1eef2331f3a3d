// Stand-in for the payment back-end, written for this project (not the real server).
// The report and reprint methods: mPOSgetDetailReport and getChargeSlip_ByRRN, answered from the
// transactions Bank keeps.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

final class ReportMethods {

    private ReportMethods() {
    }

    // TID | MID | platform | ver → {"tblRsp":[{Card_No, Amount, Auth_Code, Batch_No, Txn_Type, Invoice_No}]},
    // the terminal's transactions of its current batch that stand (not reversed).
    static String detailReport(Bank.Terminal t, List<Bank.Txn> txns) {
        JsonArray rows = new JsonArray();
        for (Bank.Txn x : txns) {
            if (t == null || !x.tid.equals(t.tid) || !x.batch.equals(t.batch) || x.reversed) continue;
            JsonObject row = new JsonObject();
            row.addProperty("Card_No", x.pan);
            row.addProperty("Amount", Bank.money(x.amount));
            row.addProperty("Auth_Code", x.auth);
            row.addProperty("Batch_No", x.batch);
            row.addProperty("Txn_Type", x.type);
            row.addProperty("Invoice_No", x.stan);
            rows.add(row);
        }
        JsonObject root = new JsonObject();
        root.add("tblRsp", rows);
        return root.toString();
    }

    // TID | "A"+invoice or "L000000" | platform | ver → 00|type|date|time|rrn|tid|mid|batch|invoice|auth|
    // amount (paise, tip included)|tip (paise)||location|city|pan|holder|platform|merchant|app name|AID|TVR|TSI
    static String chargeSlip(Bank.Terminal t, String which, List<Bank.Txn> txns) {
        Bank.Txn found = null;
        for (int i = txns.size() - 1; i >= 0 && found == null && t != null; i--) {
            Bank.Txn x = txns.get(i);
            if (x.tid.equals(t.tid) && (which.equals("L000000") || ("A" + x.stan).equals(which))) found = x;
        }
        if (found == null) return "01|No record found";
        String[] f = found.request;
        return "00|" + found.type + "|" + found.day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
                + "|" + found.time.replaceAll("(\\d\\d)(\\d\\d)(\\d\\d)", "$1:$2:$3") + "|" + found.rrn + "|" + t.tid
                + "|" + t.mid + "|" + found.batch + "|" + found.stan + "|" + found.auth + "|" + found.amount
                + "|0||" + t.location + "|" + t.city + "|" + found.pan + "|" + at(f, 10) + "|" + found.platform
                + "|" + t.merchantName + "|" + at(f, 13) + "|" + at(f, 14) + "|" + at(f, 15) + "|" + at(f, 16);
    }

    private static String at(String[] f, int i) {
        return f != null && i < f.length ? f[i].trim() : "";
    }
}
