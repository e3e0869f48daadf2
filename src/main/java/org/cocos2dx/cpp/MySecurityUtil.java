package org.cocos2dx.cpp;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class MySecurityUtil {
	
	private final static String TAG = "MySecurityUtil";
	
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * uses your developer public key to verify the signature for the
     * signed data
     */
    public static boolean checkSignature(final String signedData, final String signature) {
    	
    	Log.d(TAG, "MySecurityUtil.checkSignature() signedData = " + signedData);
    	Log.d(TAG, "MySecurityUtil.checkSignature() signature  = " + signature);

    	if (TextUtils.isEmpty(signature)) {
    		return false;
    	} else {
    		String base64EncodedPublicKey = "";
    		PublicKey key = MySecurityUtil.generatePublicKey(base64EncodedPublicKey);
    		boolean verify = MySecurityUtil.verify(key, signedData, signature);
    		if (!verify) {
    			Log.w(TAG, "signature does not match data.");
    			return false;
    		}
    		return true;
    	}
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey public key associated with the developer account
     * @param signedData signed data from server
     * @param signature server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
    	
    	Log.d(TAG, "MySecurityUtil.verify() signature = " + signature);
        boolean verify = false;

        if (!TextUtils.isEmpty(signature)) {
            
        	try {
                Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
                sig.initVerify(publicKey);
                sig.update(signedData.getBytes());
                byte[] b = Base64.decode(signature, Base64.DEFAULT);
                if (!sig.verify(b)) {
                    Log.e(TAG, "Signature verification failed.");
                } 
                else {
                	verify = true;
                	Log.d(TAG, "MySecurityUtil.verify() will return true because verify successfully");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException.");
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e(TAG, "Signature exception.");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Base64 decoding failed.");
            }
        }
        
        return verify;
    }
}
