package com.zalnetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velneza.network.SocketConection;

/**
 * Sends the stored EMV data of a transaction to the transaction server on a background thread and,
 * when the reply code is 00, clears the saved reversal STAN. doInBackground reads the values from
 * default SharedPreferences and assigns the pref field that onPostExecute later writes through, so
 * that field is only usable after doInBackground has run.
 */
public class EmvTagsService extends AsyncTask<Void,Void,String> {
    Context context;
    private String ip;
    private int txnServerPort;
    SharedPreferences pref;

    public EmvTagsService(Context ctx) {
        this.context = ctx;
        ip = ctx.getResources().getString(R.string.string_ip);
        // Throws NumberFormatException if the port string resource is not a plain integer.
        txnServerPort = Integer.parseInt(ctx.getResources().getString(R.string.string_port_request));
    }


    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.e("PinpadDemo","Emv result:" + result);
        String res[] = result.split("\\|");
        // The reply is split on the pipe character and only its first field is checked; any other
        // code leaves reversal_stan as stored.
        if(res[0].equalsIgnoreCase("00")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("reversal_stan", null);
            editor.commit();
        }
        return ;
    }


    protected String doInBackground(Void... params) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        String stan = pref.getString("emv_stan", null);
        String maskedpan = pref.getString("emv_maskedpan", null);
        String terminal_id = pref.getString("PTid", null);
        String tags = pref.getString("reversal_tags", null);
        String rrn = pref.getString("emv_rrn", null);
        Log.e("", "Emv tags: " + tags);
        if (tags == null) {
            tags = "";
        } else {
            tags = "|" + tags;
        }
        // No STAN means nothing is sent, and reversal_stan is kept.
        if (stan == null)
            return "";
        Log.e("PinpadDemo","Sending EMV data");
        return SocketConection.SendDataWithEncryption(context, "EMV" + terminal_id + "|", stan + "|" + rrn + "|" + maskedpan + tags, ip, txnServerPort);
    }
}
