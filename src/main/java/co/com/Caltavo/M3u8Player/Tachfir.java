/*
 * Converts between text and Base64-encoded DES ciphertext under a password-derived key. Decrypt
 * and Encrypt wrap the byte-level decrypt and encrypt with Base64 decoding and encoding.
 */
package co.com.Caltavo.M3u8Player;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Tachfir {
	/**
	 * Returns an empty string for the empty literal; otherwise the bytes are decoded with the
	 * platform default charset.
	 */
	public static String Decrypt (String text , String key ) throws Exception, IOException {
		String res;
		if(text==""){
			res="";
		}else{res = new String( decrypt(Base64.decode(text, Base64.DEFAULT), key));}
		return res;
	}
	
	/**
	 * A null text gives null. Base64.DEFAULT output can contain line breaks.
	 */
	public static String Encrypt (String text, String key) throws Exception {
        String res;
		if(text==null){
			res=null;
		} else {res = new String(Base64.encode(encrypt(text.getBytes(), key),Base64.DEFAULT),"UTF-8");}
        return res;
	}
	
	public static byte[] encrypt(byte[] datasource, String password) throws Exception{
        SecureRandom random = new SecureRandom();
        // DESKeySpec uses the first 8 bytes of the password and throws if it has fewer.
        SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(password.getBytes()));//create a factory, pass its password
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
        return cipher.doFinal(datasource);//encrypted output
	}
	
	public static byte[] decrypt(byte[] src, String password) throws Exception {
        SecureRandom random = new SecureRandom();
        SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(password.getBytes()));
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        return cipher.doFinal(src);
	}

}
