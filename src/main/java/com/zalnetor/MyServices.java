/*
 * Uploads saved receipt images to a server in the background and archives each image the server
 * accepts. On each start command, sendfilehere lists the .png files in the app's Receipts folder,
 * looks up the database record named by each file's base name, and launches one proUpload task for
 * each match. A proUpload task posts the image with the record's fields. On an accepted reply it
 * starts a sendReceiptMail task when both email and phone are present, deletes the database row,
 * copies the image to Archive and deletes the original. Every task reads the receiptTable field,
 * which the latest sendfilehere call opened.
 */
package com.zalnetor;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.database.ReceiptTable;
import com.selneno.utils.SaveUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class MyServices extends Service {
    int i = 0;
    String strFileNameRRN;
    String myPath;
    File f, files;
    /**
     * Opened in sendfilehere and read later by each proUpload task's onPostExecute on the main
     * thread, so it has to stay usable until those tasks finish; a new sendfilehere call replaces
     * it for any task still pending.
     */
    ReceiptTable receiptTable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Scan errors are swallowed here. Nothing in this class stops the service, so each
            // start command reruns the scan and can start a second upload for a file whose earlier
            // upload has not finished yet.
            sendfilehere();
        } catch (Exception e) {

        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void sendfilehere() {
        String[] file = null;
        try {
            // If the Receipts folder is missing or is not a directory, list returns null,
            // file.length below throws, and the catch at the end means nothing is uploaded.
            myPath = getFilesDir().toString() + "/Receipts";
            files = new File(myPath);
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".png");
                }
            };
            // The filter guarantees that every listed name contains ".png", so the indexOf calls
            // below never return -1.
            file = files.list(filter);
            receiptTable = new ReceiptTable(this);
            receiptTable = receiptTable.open();

            String strGetAllData = null;

            for (int i = 0; i < file.length; i++) {
                // The lookup key is the name up to the first ".png", so "123456.png" gives
                // "123456". The record is a pipe-separated string; a null record makes split
                // throw, and the outer catch then ends the whole loop, skipping the remaining
                // files.
                strGetAllData = receiptTable.getSinlgeEntry(file[i].substring(0, file[i].indexOf(".png")));
                List<String> list_id = Arrays.asList(file[i].substring(0, file[i].indexOf(".png")));

                // Uploads only when the record's first field equals the file's base name. For
                // example, file "123456.png" with a record starting "123456|" matches; any other
                // first field is only logged.
                if (list_id.contains(strGetAllData.split("\\|")[0])) {
                    Log.e("slip", "found");
                    String propic = receiptTable.getPictureString(file[i].substring(0, file[i].indexOf(".png")));
                    // From API 11 on, executeOnExecutor with the thread pool lets uploads for
                    // several files run at the same time instead of queuing on the serial
                    // executor; older releases only offer execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The record must have at least ten fields (indexes 0 to 9), or an
                        // ArrayIndexOutOfBoundsException ends the loop through the outer catch.
                        // Field 7 is not passed; the authcode argument comes from the saved AUTH
                        // preference. Field 0 is passed twice, as rrn and as the file key used
                        // later for cleanup.
                        new proUpload(propic,
                                strGetAllData.split("\\|")[0],
                                strGetAllData.split("\\|")[1],
                                strGetAllData.split("\\|")[2],
                                strGetAllData.split("\\|")[3],
                                strGetAllData.split("\\|")[4],
                                strGetAllData.split("\\|")[5],
                                strGetAllData.split("\\|")[6],
                                SaveUtils.getAuth("PREFERENCE", MyServices.this, "AUTH", null),
                                strGetAllData.split("\\|")[8],
                                strGetAllData.split("\\|")[9],
                                strGetAllData.split("\\|")[0]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new proUpload(propic,
                                strGetAllData.split("\\|")[0],
                                strGetAllData.split("\\|")[1],
                                strGetAllData.split("\\|")[2],
                                strGetAllData.split("\\|")[3],
                                strGetAllData.split("\\|")[4],
                                strGetAllData.split("\\|")[5],
                                strGetAllData.split("\\|")[6],
                                SaveUtils.getAuth("PREFERENCE", MyServices.this, "AUTH", null),
                                strGetAllData.split("\\|")[8],
                                strGetAllData.split("\\|")[9],
                                strGetAllData.split("\\|")[0]).execute();
                    }

                } else {
                    Log.e("slip", "not found");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one receipt's fields. It posts them with the image on a worker thread and then
     * cleans up on the main thread; strFileNameRRN is the key that links the image file to the
     * database row.
     */
    private class proUpload extends AsyncTask<Void, Void, Void> {
        String propic;
        String rrn;
        String email;
        String phoneno;
        String transaction;
        String amount;
        String merchant_name;
        String cardno;
        String authcode;
        String card_name;
        String merchant_id;
        String strFileNameRRN;
        public proUpload(String propic, String rrn,
                         String email, String phoneno, String transaction,
                         String amount, String merchant_name, String cardno,
                         String authcode, String card_name, String merchant_id, String strFileNameRRN) {
            super();
            this.propic = propic;
            this.rrn = rrn;
            this.email = email;
            this.phoneno = phoneno;
            this.transaction = transaction;
            this.amount = amount;
            this.merchant_name = merchant_name;
            this.cardno = cardno;
            this.authcode = authcode;
            this.card_name = card_name;
            this.merchant_id = merchant_id;
            this.strFileNameRRN = strFileNameRRN;
        }

        ProgressDialog dialog;

        String r_resp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpClient1 hp = new HttpClient1();
            // The request carries the picture string, ten fields and the action name "UploadFile";
            // the reply is kept in r_resp for onPostExecute.
            r_resp = hp.getDataFromUrl(propic, rrn, email, phoneno, transaction, amount, merchant_name, cardno, authcode, card_name, merchant_id,
                    "UploadFile");
            Log.e("uploade file Response: ", "> " + r_resp);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A reply containing "00" anywhere counts as accepted. On any other reply the file and
            // row stay in place, so a later start command uploads them again.
            if (r_resp.contains("00")) {
                // The mail request needs both email and phone to be non-null; either one alone
                // skips the mail.
                if (email != null && phoneno != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new sendReceiptMail(rrn, email, phoneno, transaction, amount,
                                merchant_name, cardno, authcode,
                                card_name, merchant_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new sendReceiptMail(rrn, email, phoneno, transaction, amount,
                                merchant_name, cardno, authcode,
                                card_name, merchant_id).execute();
                    }
                } else {
                    Log.e("NO MAIL", "NO MAIL");
                }
                // Cleanup order matters: the copy to Archive must run before the delete below,
                // because the copy reads the original file. Copy errors are swallowed inside
                // saveFileToOtherFolder, and the original is deleted either way.
                receiptTable.deleteEntry(strFileNameRRN);
                // Rebuilds the same path that sendfilehere listed: files dir + "/Receipts/" + key
                // + ".png".
                String myfil = "/Receipts/" + strFileNameRRN + ".png";
                String   my_Path = getFilesDir() + myfil;
                saveFileToOtherFolder(my_Path,strFileNameRRN + ".png");
                File   tempFile = new File(my_Path);
                tempFile.delete();
            }
        }

    }

    /**
     * Copies the file at my_Path into the files dir's Archive folder under fileNameWithExtension,
     * creating the folder if needed. Every exception is logged or swallowed, so the caller cannot
     * tell whether the copy happened.
     */
    private void saveFileToOtherFolder(String my_Path, String fileNameWithExtension) {
        try {

            String copPath = getFilesDir() + "/Archive/";

            File myDir1 = new File(copPath);
            try {
                myDir1.mkdirs();
            } catch (Exception e) {

            }
            File sourceLocation = new File(my_Path);
            File targetLocation = new File(myDir1, fileNameWithExtension);

            FileOutputStream fos = null;
            // Creates or truncates the target file. The stream written here is new and holds no
            // bytes, so the target stays empty until the copy below fills it.
            try {
                fos = new FileOutputStream(targetLocation);
                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                bitMapStream.writeTo(fos);
                fos.close();

                try {
                    // make sure your target file exists
                    targetLocation.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(targetLocation);
                    outputStream.write(bitMapStream.toByteArray());
                    outputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            Log.v("sourceLocation: ", sourceLocation + "");
            Log.v("targetLocation: ", targetLocation + "");
// Check if sourceLocation exists
            if (sourceLocation.exists()) {
                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
// Copy the bits from instream to outstream
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                Log.v("YES", "Copy file successful.");
            } else {
                Log.v("NO", "Copy file failed. Source file missing.");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Async task class that asks the server to mail the receipt
     */

    private class sendReceiptMail extends AsyncTask<Void, Void, Void> {
        String rrn;
        String email;
        String phoneno;
        String transaction;
        String amount;
        String merchant_name;
        String cardno;
        String authcode;
        String card_name;
        String merchant_id;

        public sendReceiptMail(String rrn,
                               String email, String phoneno, String transaction,
                               String amount, String merchant_name, String cardno,
                               String authcode, String card_name, String merchant_id) {
            super();
            this.rrn = rrn;
            this.email = email;
            this.phoneno = phoneno;
            this.transaction = transaction;
            this.amount = amount;
            this.merchant_name = merchant_name;
            this.cardno = cardno;
            this.authcode = authcode;
            this.card_name = card_name;
            this.merchant_id = merchant_id;
        }

        ProgressDialog dialog;

        String r_resp = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpClient1 hp = new HttpClient1();
            // Sends the same ten fields without the picture, under the action "sendReceiptMail";
            // the reply is only logged, and a failure is not retried.
            r_resp = hp.getDataFromUrl(rrn, email, phoneno, transaction, amount, merchant_name, cardno, authcode, card_name, merchant_id,
                    "sendReceiptMail");
            Log.e("mail sent: ", "> " + r_resp);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
