/*
 * Signs DATA with a fresh RSA key pair using SHA1withRSA. The signature and the public key's
 * encoding are sent as Base64 text, the form MySecurityUtil takes. The tests then check that
 * verify accepts the original data and rejects changed data or a malformed signature.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySecurityUtilTest {

    /**
     * A purchase-like JSON string; one test changes only its productId to show that any edit
     * breaks the signature.
     */
    private static final String DATA = "{\"orderId\":\"o1\",\"productId\":\"p005\",\"purchaseToken\":\"t1\"}";

    private PublicKey publicKey;
    private String signature;

    @Before
    public void signTheData() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(DATA.getBytes());
        // Base64.DEFAULT inserts line breaks, so verify and generatePublicKey must accept wrapped
        // Base64.
        signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        publicKey = MySecurityUtil.generatePublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
    }

    @Test
    public void verifyAcceptsTheSignedData() {
        assertTrue(MySecurityUtil.verify(publicKey, DATA, signature));
    }

    @Test
    public void verifyRejectsAlteredDataAndBadSignatures() {
        assertFalse(MySecurityUtil.verify(publicKey, DATA.replace("p005", "p035"), signature));
        assertFalse(MySecurityUtil.verify(publicKey, DATA, "%%% not base64 %%%"));
        // An empty signature must be rejected even without a key being passed in.
        assertFalse(MySecurityUtil.checkSignature(DATA, ""));
    }
}
