/*
 * Decrypts hex-encoded AES-CBC data, using a key and IV that native methods in the "keys" library
 * return Base64-encoded. The static block loads that library when the class is first used, so it
 * is loaded before the constructor calls getKey and getiv. The constructor decodes both values and
 * takes their string bytes as key and IV. decrypt then turns hex into bytes, runs the cipher and
 * trims trailing zero bytes.
 */
package com.zentetec.manager.policy;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    public String iv = "";
    public IvParameterSpec ivSpec;
    public String key = "";
    public SecretKeySpec keySpec;

    public Cipher cipher;

    static
    {
        System.loadLibrary("keys");
    }


    public MCrypt(Context context) {
        this.iv = new String(Base64.decode(getiv(),Base64.DEFAULT));
        this.key = new String(Base64.decode(getKey(),Base64.DEFAULT));
        this.ivSpec = new IvParameterSpec(this.iv.getBytes());
        this.keySpec = new SecretKeySpec(key.getBytes(), "AES");

        try {
            // With NoPadding, the input to doFinal must be a multiple of 16 bytes, which is 32 hex
            // characters. Other lengths make doFinal throw, and decrypt rethrows that error.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two hex digits per byte, for example "0aff" gives {0x0a, (byte) 0xff}, which is {10,
     * -1}. An odd length drops the last digit, so "abc" gives {0xab}. Null or fewer than two
     * characters gives null, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(
                        str.substring(i * 2, i * 2 + 2),16);
            }
            return buffer;
        }
    }

    /**
     * The cipher is initialised again on every call, so each message is decrypted from the same
     * IV. Any failure is rethrown with a "[decrypt] " prefix on its message.
     */
    public byte[] decrypt(String code) throws Exception
    {
        if(code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decrypted = cipher.doFinal(hexToBytes(code));
            if(decrypted.length>0){
                // Cuts the trailing zero bytes of the padding off the end
                int trim = 0;
                // Counts zero bytes from the end until the first non-zero byte. For example, 16
                // bytes ending in three zeros become 13 bytes, and output made only of zeros
                // becomes an empty array.
                for(int i=decrypted.length -1;i>=0 && decrypted[i]==0;i--) trim++;
                if(trim>0)
                {
                    byte[] newArray = new byte[decrypted.length-trim];
                    System.arraycopy(decrypted, 0, newArray, 0, decrypted.length-trim);
                    decrypted = newArray;
                }
            }
        } catch (Exception e)
        {
            throw new Exception("[decrypt] " + e.getMessage());
        }

        return decrypted;
    }

    /**
     * Both values are implemented in the native "keys" library loaded by the static block.
     */
    public native  String getKey();

    public native  String getiv();
}
