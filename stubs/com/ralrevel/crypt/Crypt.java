// Stand-in for the maker's closed crypt library (com.ralrevel.crypt.Crypt): encryptText signs request
// parameters with a real digest (SHA-256, hex) of its input; checkApp is the app's integrity check and stays
// in force: it refuses on every start unless a test's own call has set it to pass.
package com.ralrevel.crypt;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Crypt {
    private static boolean appVerified = false;

    private Crypt() {
    }

    public static String encryptText(Context context, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean checkApp(Context context) {
        return appVerified;
    }

    /** Only a test calls this, to let the main screen start past the integrity check. */
    public static void setAppVerified(boolean verified) {
        appVerified = verified;
    }
}
