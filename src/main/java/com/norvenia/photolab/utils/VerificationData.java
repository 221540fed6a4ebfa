/*
 * Holds a signed-data string and its signature, read from the private preferences file named
 * license. Either one is null if its key was never stored.
 */
package com.norvenia.photolab.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VerificationData {

    public final String signedData;
    public final String signature;

    public VerificationData(String signedData, String signature) {
        this.signedData = signedData;
        this.signature = signature;
    }

    public static VerificationData loadVerificationData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("license", Context.MODE_PRIVATE);
        return new VerificationData(prefs.getString("signed_data", null), prefs.getString("signature", null));
    }
}
