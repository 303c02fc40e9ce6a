/*
 * Computes an MD5 fingerprint of an installed package's signing certificate through
 * PackageManager.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Reads the signing certificate of an installed package.
 */
public class SignatureUtil {

    /**
     * Lower-case hex MD5 of the package's first signing certificate, or null when the package or
     * its signature cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureHash(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first certificate is hashed, using the bytes Signature.toByteArray returns.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its low 8 bits, so -1 becomes ff, and the 16-byte digest
                // gives 32 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
