package jp.co.alvador.trimtab_frame.util;

/**
 * Would turn the encoded store keys of PurchaseActivity back into keys. This build decodes no
 * encoded string and holds no key: decrypt gives null, and the billing stand-in needs no key.
 */
public class StringCipher {

    public static String decrypt(String encoded, byte[] key) {
        return null;
    }
}
