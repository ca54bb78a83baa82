package in.midaza.probuddy.ccavenue;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor
{
    //key - Base64-encoded X.509 public key
    public static String encrypt(String payload, String key)
    {
        try
        {
            //key factory for generating RSA key
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            //public key from encoded key
            PublicKey pk = keyFactory.generatePublic(
                    //spec for generating the public key from the encoded key
                    new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            //get a cipher instance to encrypt using ECB mode and PKCS1 padding
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //initialise the cipher to encrypt using the generated public key
            cipher.init(cipher.ENCRYPT_MODE, pk);
            //convert the payload to UTF-8 bytes
            //encrypt the payload and convert the result to string
            byte[] encoded = cipher.doFinal(payload.getBytes("UTF-8"));
            String encodedStr = Base64.encodeToString(encoded, Base64.DEFAULT);
            return encodedStr;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
