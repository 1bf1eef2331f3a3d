// Stand-in for the payment back-end, written for this project (not the real server).
// The prepaid cards: the SOAP method Fun_EnrollConsumer (profilepic.asmx) issues a card to a
// customer, and the web API FrmMerchantPrepaidAPI.aspx (HTTP GET) tops a card up, withdraws from
// it and tells its balance. A card is known by the PAN in its track 2, which the terminal sends
// DUKPT-encrypted with the KSN; the PIN pads' initial keys and the cards already issued, with
// their balances, come from the "prepaid" part of the seed and are kept in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PrepaidMethods {

    static final class Card {
        String pan, name;
        long balance; // paise
    }

    private final Bank bank;
    /** Initial PIN pad keys (IPEK) by their KSN with the 21-bit counter cleared, upper-case hex. */
    private final Map<String, byte[]> ipeks = new HashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>(); // by PAN

    PrepaidMethods(Bank bank, JsonObject seed) {
        this.bank = bank;
        if (seed == null) return;
        for (JsonElement e : seed.getAsJsonArray("pinPadKeys")) {
            JsonObject o = e.getAsJsonObject();
            ipeks.put(o.get("ksn").getAsString().toUpperCase(Locale.ROOT), HexFormat.of().parseHex(o.get("ipek").getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.pan = o.get("pan").getAsString();
            c.name = o.get("name").getAsString();
            c.balance = Bank.paise(o.get("balance").getAsString());
            cards.put(c.pan, c);
        }
    }

    /** Fun_EnrollConsumer: mobile, names, e-mail, DOB (dd-MM-yyyy or ""), MID, TID, KSN, track. */
    synchronized String enroll(Map<String, String> p) {
        String mobile = p.getOrDefault("StrPriMobileNo", "").trim();
        String first = p.getOrDefault("StrPriFirstName", "").trim();
        String last = p.getOrDefault("StrPriLastName", "").trim();
        String email = p.getOrDefault("StrPriEailAddress", "").trim();
        String dob = p.getOrDefault("StrPriDOB", "").trim();
        if (bank.terminal(p.get("StrPriTID"), p.get("StrPriMID")) == null) return reply("1", "Terminal not found");
        if (!mobile.matches("\\d{10,12}")) return reply("1", "Invalid mobile number");
        if (first.isEmpty() || last.isEmpty()) return reply("1", "First and last name are required");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return reply("1", "Invalid email ID");
        if (!dob.isEmpty()) {
            try {
                LocalDate born = LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd-MM-uuuu"));
                if (born.plusYears(18).isAfter(LocalDate.now())) return reply("1", "Customer must be at least 18 years old");
            } catch (RuntimeException e) {
                return reply("1", "Invalid date of birth");
            }
        }
        String pan = pan(p.get("StrPriKSN"), p.get("StrPriTrack"));
        if (pan == null) return reply("1", "Card could not be read");
        if (cards.containsKey(pan)) return reply("1", "Card already issued");
        Card c = new Card();
        c.pan = pan;
        c.name = first + " " + last;
        cards.put(pan, c);
        return reply("0", "Card issued to " + c.name);
    }

    /** FrmMerchantPrepaidAPI: TranType=TRANSACTION, StrPriTransaction TOPUP / WITHDRAWAL / GETBALANCE. */
    synchronized String transaction(Map<String, String> q) {
        if (!"TRANSACTION".equalsIgnoreCase(q.get("TranType"))) return reply("1", "Unknown TranType");
        if (bank.terminal(q.get("TerminalID"), q.get("MerchantID")) == null) return reply("1", "Terminal not found");
        String pan = pan(q.get("KSN"), q.get("Track"));
        if (pan == null) return reply("1", "Card could not be read");
        Card c = cards.get(pan);
        if (c == null) return reply("1", "Card not issued");
        String type = q.getOrDefault("StrPriTransaction", "").toUpperCase(Locale.ROOT);
        if (type.equals("GETBALANCE")) return reply("0", Bank.money(c.balance));
        long amount;
        try {
            amount = Bank.paise(q.getOrDefault("Amount", ""));
        } catch (RuntimeException e) {
            return reply("1", "Invalid amount");
        }
        if (amount <= 0) return reply("1", "Invalid amount");
        switch (type) {
            case "TOPUP":
                c.balance += amount;
                return reply("0", Bank.money(c.balance));
            case "WITHDRAWAL":
                if (amount > c.balance) return reply("1", "Insufficient balance");
                c.balance -= amount;
                return reply("0", Bank.money(c.balance));
            default:
                return reply("1", "Unknown transaction " + type);
        }
    }

    /** Serves GET …/FrmMerchantPrepaidAPI.aspx?…; false for any other path. */
    static boolean serve(HttpExchange ex, Bank bank) throws IOException {
        if (!ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).endsWith("/frmmerchantprepaidapi.aspx")) return false;
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] out = bank.prepaid.transaction(q).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    private static String reply(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("Msg", msg);
        return o.toString();
    }

    /**
     * The PAN in a track 2 that the PIN pad encrypted (3DES CBC, zero IV, under the data variant
     * of the DUKPT key of this KSN; spaces pad the text), or null when no known key opens it.
     */
    private String pan(String ksnHex, String trackHex) {
        try {
            byte[] ksn = HexFormat.of().parseHex(ksnHex.trim());
            byte[] data = HexFormat.of().parseHex(trackHex.trim());
            if (ksn.length != 10 || data.length == 0 || data.length % 8 != 0) return null;
            byte[] base = ksn.clone();
            base[7] &= (byte) 0xE0;
            base[8] = 0;
            base[9] = 0;
            byte[] ipek = ipeks.get(HexFormat.of().withUpperCase().formatHex(base));
            if (ipek == null) return null;
            byte[] key = currentKey(ipek, ksn);
            key[5] ^= (byte) 0xFF; // data variant 0000000000FF0000 on both halves
            key[13] ^= (byte) 0xFF;
            byte[] key24 = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key24, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
            String track = new String(c.doFinal(data), StandardCharsets.US_ASCII).trim();
            String pan = track.split("[D=]")[0];
            return pan.matches("\\d{12,19}") ? pan : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** ANSI X9.24-1: the current DUKPT key from the initial key and the KSN's counter. */
    private static byte[] currentKey(byte[] ipek, byte[] ksn) throws Exception {
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        int counter = ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek.clone();
        for (int bit = 0x100000; bit != 0; bit >>>= 1) {
            if ((counter & bit) == 0) continue;
            reg[5] |= (byte) (bit >>> 16);
            reg[6] |= (byte) (bit >>> 8);
            reg[7] |= (byte) bit;
            byte[] masked = key.clone();
            for (int i : new int[] {0, 1, 2, 3, 8, 9, 10, 11}) masked[i] ^= (byte) 0xC0;
            byte[] next = new byte[16];
            System.arraycopy(half(masked, reg), 0, next, 0, 8);
            System.arraycopy(half(key, reg), 0, next, 8, 8);
            key = next;
        }
        return key;
    }

    /** DES under the key's left half of (reg XOR its right half), XOR its right half. */
    private static byte[] half(byte[] key, byte[] reg) throws Exception {
        byte[] msg = new byte[8];
        for (int i = 0; i < 8; i++) msg[i] = (byte) (reg[i] ^ key[8 + i]);
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        byte[] out = des.doFinal(msg);
        for (int i = 0; i < 8; i++) out[i] ^= key[8 + i];
        return out;
    }
}
