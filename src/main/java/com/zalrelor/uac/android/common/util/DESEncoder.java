/*
 * Encrypts strings with DES under a key derived from a password and wraps the result in Base64 so
 * it can be stored as text. encode and decode each build a fresh Cipher through createCipher,
 * which first pads or cuts the password to a 32-byte array in to32Bytes. encB64 and decB64 layer
 * UTF-8 and Base64 over them, and both map empty input to an empty string. Cipher failures are
 * logged and come back as null rather than thrown; a malformed Base64 string still throws.
 */
package com.zalrelor.uac.android.common.util;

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
    
    /*
     * plain --> encode --> cipher
     */
    public static byte[] encode(String plain, String pwd) {
        // A null or empty plain gives null; encB64 maps empty input to "" before it gets here.
        if (TextUtils.isEmpty(plain)) {
            LOG.w(TAG, "[plain:" + plain + "] encode failed(illegal parameter)");
            return null;
        }
        // A new Cipher per call means concurrent callers never share cipher state; this local
        // hides the static field of the same name.
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, pwd);
        if (null == cipher) {
            LOG.e(TAG, "create encrypt cipher failed");
            return null;
        }
        try {
            byte[] plainBT = plain.getBytes("UTF-8");
            return cipher.doFinal(plainBT);
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "encode failed(UnsupportedEncodingException)", e);
        } catch (IllegalBlockSizeException e) {
            LOG.e(TAG, "encode failed(IllegalBlockSizeException)", e);
        } catch (BadPaddingException e) {
            LOG.e(TAG, "encode failed(BadPaddingException)", e);
        }
        return null;
    }
    
    /*
     * cipher --> decode --> plain
     */
    public static String decode(byte[] cipher, String pwd) {
        // Here cipher is the byte-array parameter, not the static Cipher field. Null or
        // zero-length input gives null without building a cipher, and bytes that fail the padding
        // or block-size checks, for example from a different password, also give null.
        if (null != cipher && cipher.length > 0) {
            Cipher cip = createCipher(Cipher.DECRYPT_MODE, pwd);
            if (null == cip) {
                LOG.e(TAG, "create decrypt cipher failed while decoding");
                return null;
            }
            try {
                byte[] plain = cip.doFinal(cipher);
                return new String(plain, "UTF-8" );
            } catch (UnsupportedEncodingException e) {
                LOG.e(TAG, "decode failed(UnsupportedEncodingException)", e);
            } catch (IllegalBlockSizeException e) {
                LOG.e(TAG, "decode failed(IllegalBlockSizeException)", e);
            } catch (BadPaddingException e) {
                LOG.e(TAG, "decode failed(BadPaddingException)", e);
            }
            return null;
        } else {
            LOG.w(TAG, "decode failed(illegal parameter)");
            return null;
        }
        
    }

    public static String encB64(String plain, String pwd) throws Exception {
        // Empty input short-circuits to an empty string, so "" round-trips through decB64 as "".
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        byte[] buff = encode(plain, pwd);
        byte[] buff64t = Base64.encodeBase64(buff);
        if (null != buff64t) {
            return new String(buff64t, "UTF-8");
        }
        return "";
    }

    public static String decB64(String buff64, String pwd) throws Exception {
        // has no data
        if (TextUtils.isEmpty(buff64)) {
            return "";
        }

        // The UTF-8 bytes only hand the text to the decoder; a malformed Base64 string makes the
        // decoder throw IllegalArgumentException out of this method, unlike a cipher failure,
        // which returns null.
        byte[] cipher = buff64.getBytes("UTF-8");
        // base64 decode
        byte[] plain = Base64.decodeBase64(cipher);
        return decode(plain, pwd);

    }

    /*
     * ---------help function-----------
     */
    private static Cipher createCipher(int mode, String pwd) {
        // The bare "DES" name leaves mode and padding to the provider's defaults. Any of the four
        // caught exceptions turns into null, which both callers check before use.
        Cipher pCipher = null;
        // DESKeySpec reads only the first 8 of the 32 bytes, so only the first 8 UTF-8 bytes of
        // pwd affect the key: "abcdefgh1" and "abcdefgh2" encrypt identically.
        try {
            /*
             * DES算法要求有一个可信任的随机数源
             */
            SecureRandom sr = new SecureRandom();

            // create DES key
            DESKeySpec keyspec = new DESKeySpec(to32Bytes(pwd));

            // create SecretKeyFactory
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");

            // create Secret Key
            SecretKey key = keyfactory.generateSecret(keyspec);

            // creat Cipher factory
            pCipher = Cipher.getInstance("DES");

            // create Cipher
            pCipher.init(mode, key, sr);
            return pCipher;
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
    
    /**
     * Copies up to 32 UTF-8 bytes of pwd over a fixed fill. Longer input is cut off, and shorter
     * input leaves the fill in the remaining slots: "abc" sets bytes 0 to 2 and leaves 3 to 31 as
     * filled. Bytes, not characters, are counted, so a two-byte character takes two slots. A null
     * pwd throws inside the try, and the fill comes back unchanged.
     */
    private static byte[] to32Bytes(String pwd){
        byte[] ret = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
        try {
            byte[] real = pwd.getBytes("UTF-8");
            for (int i = 0; i < ret.length; i++) {
                if (i >= real.length) {
                    break;
                }
                ret[i] = real[i];
            }
        } catch (Exception e) {
            LOG.e(TAG, "to 32 bytes failed(Exception)", e);
        }
        return ret;
    }
}
