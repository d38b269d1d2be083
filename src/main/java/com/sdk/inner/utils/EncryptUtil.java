package com.sdk.inner.utils;

import android.util.Base64;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encryption of the BHttpUtil requests and replies: AES/ECB/PKCS5Padding with the 16 MD5 bytes of
 * the app key, Base64 without line breaks.
 */
public class EncryptUtil {

    private static final String AES = "AES/ECB/PKCS5Padding";

    /** Adds the session (sid, uid) to data, then encrypts it like encryptData. */
    public static Map<String, String> encryptAfterLogin(Map<String, Object> data) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        data.put("sid", baseInfo.gSessionId);
        data.put("uid", baseInfo.gUid);
        return encryptData(data);
    }

    /** {"data": Base64(AES(JSON text of data))}, null values sent as "". */
    public static Map<String, String> encryptData(Map<String, ?> data) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            Map<String, String> fields = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                Object value = entry.getValue();
                fields.put(entry.getKey(), value == null ? "" : String.valueOf(value));
            }
            String json = new JSONObject(fields).toString();
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes("UTF-8"));
            result.put("data", Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** The decrypted reply, or text itself when it is no such ciphertext (e.g. an error JSON). */
    public static String decryptData(String text) {
        try {
            byte[] encrypted = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        String appKey = ControlCenter.getInstance().getBaseInfo().gAppKey;
        byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
