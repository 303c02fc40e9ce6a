/*
 * Checks under Robolectric that SignatureUtil.getSignatureHash returns the lowercase hex MD5
 * digest of the certificate installed as a package's signature, and null for a package name the
 * package manager does not hold. The test puts a known certificate on the app's own package,
 * computes the expected digest itself from the same bytes, and compares the two.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilTest {

    @Test
    public void hashIsTheMd5OfTheInstalledCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any bytes will do as the certificate, because the expected value below is hashed from
        // this same array and so does not depend on what the bytes hold.
        byte[] certificate = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x01, 0x05};
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The app's package gets this certificate as its only signature, so the code under test
        // has exactly one certificate to hash.
        info.signatures = new Signature[]{new Signature(certificate)};

        // Sign 1 makes BigInteger read the 16 digest bytes as a non-negative number, and %032x
        // pads the result to 32 hex digits. A digest whose first byte is 0x0a therefore prints as
        // "0a..." and not "a...", so the expected string keeps its leading zero digits.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(certificate)));
        assertEquals(expected, SignatureUtil.getSignatureHash(app, app.getPackageName()));
        // A package name that is not installed must give null rather than throw.
        assertNull(SignatureUtil.getSignatureHash(app, "no.such.package"));
    }
}
