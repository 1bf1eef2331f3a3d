/*
 * Loads app resources: decodes a drawable resource to a Bitmap, or reads a raw resource or an
 * asset file fully into a ByteArrayOutputStream. Both stream paths share decodeInputStream, which
 * returns null on a read error and closes the stream after reading to the end.
 */
package com.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceDecoder {

    private ResourceDecoder() {}

    public static Bitmap decodeRawBitmap(Context context, int id) {
        // BitmapFactory returns null when the resource cannot be decoded.
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return bitmap;
    }

    public static ByteArrayOutputStream decodeRawStream(Context context, int id) {
        final InputStream is = context.getResources().openRawResource(id);
        return decodeInputStream(is);
    }

    public static ByteArrayOutputStream decodeAssetsStream(Context context, String fileName) {
        InputStream is = null;
        
        try {
            is = context.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            // An asset that cannot be opened yields null, the same as a failed read.
            return null;
        }
        return decodeInputStream(is);
    }

    /********************** private methods ************************/

    private static final int BUF_SIZE = 1024;

    private static ByteArrayOutputStream decodeInputStream(InputStream is) {
        final byte[] buffer = new byte[BUF_SIZE];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead = 0;

        // Reads up to 1024 bytes at a time until read returns -1; a 2500-byte input is copied as
        // 1024, 1024 and 452 bytes.
        do {
            try {
                bytesRead = is.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (-1 == bytesRead) {
                break;
            }
            baos.write(buffer, 0, bytesRead);
        } while (true);

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos;
    }

}
