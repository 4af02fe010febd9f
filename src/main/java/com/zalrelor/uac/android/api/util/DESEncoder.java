/*
 * Encrypts a string to DES bytes and decrypts such bytes back to a string, both keyed by a text
 * password. Each call builds a new Cipher from the password, so calls share no cipher state. Empty
 * input, key errors and cipher errors are logged and turned into a null result rather than thrown.
 */
package com.zalrelor.uac.android.api.util;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncoder {
    private static final String TAG = "DESEncoder";
    
    private static Cipher cipher = null;
    
    static {
        try {
            cipher = Cipher.getInstance("DES");
            if (null == cipher) {
                LOG.e(TAG, "get cipher failed");
            }
        } catch (NoSuchPaddingException e) {
            LOG.e(TAG, "get cipher failed(NoSuchPaddingException)", e);
            cipher = null;
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "get cipher failed(NoSuchAlgorithmException)", e);
            cipher = null;
        }
    }
    
    /**
     * Null or empty input gives null. Otherwise the UTF-8 bytes of str are encrypted with the key
     * derived from the password.
     */
    public static byte[] encode(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            LOG.w(TAG, "[str:"+str+"] input parameter is empty while encoding");
            return null;
        }
        
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        if (null == cipher) {
            LOG.e(TAG, "[str:"+str+"] create encrypt cipher failed");
            return null;
        }
        
        try {
            // The transformation "DES" leaves mode and padding to the provider's defaults, so
            // decode must run where those defaults are the same.
            return cipher.doFinal(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "[str:"+str+"] encode failed(UnsupportedEncodingException)", e);
        } catch (IllegalBlockSizeException e) {
            LOG.e(TAG, "[str:"+str+"] encode failed(IllegalBlockSizeException)", e);
        } catch (BadPaddingException e) {
            LOG.e(TAG, "[str:"+str+"] encode failed(BadPaddingException)", e);
        }
        
        return null;
    }
    
    /**
     * Needs the same password string that encode was given. Null or empty bytes give null, and a
     * wrong key or altered bytes give null after logging.
     */
    public static String decode(byte[] des, String key) {
        if (null == des || des.length <=0 ) {
            LOG.w(TAG, "input parameter is empty while decoding");
            return null;
        }
        
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
        if (null == cipher) {
            LOG.e(TAG, "create decrypt cipher failed while decoding");
            return null;
        }
        
        try {
            byte[] buffer = cipher.doFinal(des);
            return new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "decode failed(UnsupportedEncodingException)", e);
        } catch (IllegalBlockSizeException e) {
            LOG.e(TAG, "decode failed(IllegalBlockSizeException)", e);
        } catch (BadPaddingException e) {
            LOG.e(TAG, "decode failed(BadPaddingException)", e);
        }
        
        return null;
    }
    
    /**
     * A fresh Cipher each time, since a Cipher instance keeps state across calls. Any setup
     * failure returns null.
     */
    private static Cipher createCipher(int opmode, String pwd) {
        Cipher cipher = null;
        
        try { 
            SecureRandom random = new SecureRandom(); 
            // DESKeySpec reads only the first 8 bytes of the array. The key is therefore the
            // password's first 8 UTF-8 bytes, filled out with '0' when shorter. For example, "ab"
            // becomes a, b and six '0' bytes.
            DESKeySpec desKey = new DESKeySpec(to32Bytes(pwd)); 
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
            SecretKey secureKey = keyFactory.generateSecret(desKey); 
            cipher = Cipher.getInstance("DES"); 
            cipher.init(opmode, secureKey, random); 
            
            return cipher;
        } catch (InvalidKeyException e) {
            LOG.e(TAG, "create cipher failed(InvalidKeyException)", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "create cipher failed(NoSuchAlgorithmException)", e);
        } catch (InvalidKeySpecException e) {
            LOG.e(TAG, "create cipher failed(InvalidKeySpecException)", e);
        } catch (NoSuchPaddingException e) {
            LOG.e(TAG, "create cipher failed(NoSuchPaddingException)", e);
        } 
        return null;
    }
    
    private static byte[] to32Bytes(String pwd) {
        // The fill byte is the character '0', which stays wherever the password's bytes do not
        // reach.
        byte[] buffer = new byte[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
        try {
            byte[] source = pwd.getBytes("UTF-8");
            // Copies at most 32 bytes, so a longer password is cut off and a shorter one leaves
            // the fill in place.
            for (int i=0; i<buffer.length&&i<source.length; i++) {
                buffer[i] = source[i];
            }
        } catch (Exception e) {
            LOG.e(TAG, "to 32 bytes failed(Exception)", e);
        }
        return buffer;
    }
}
