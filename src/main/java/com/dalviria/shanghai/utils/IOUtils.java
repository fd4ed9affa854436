package com.dalviria.shanghai.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IOUtils {
    /**
     * The key the realtime service shares with the app; the input is padded to whole blocks by
     * the caller, so the cipher adds no padding of its own.
     */
    private static final byte[] AES_KEY = "sh-bus-rls-key16".getBytes(StandardCharsets.US_ASCII);
    private static final String AES_MODE = "AES/ECB/NoPadding";

    /**
     * GET the url and return the body as text; null on a non-200 status or any error.
     */
    public static String httpRequest(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                return com.dalviria.utils.IOUtils.readFile(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Inflates zlib data; null when it is not valid zlib.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    public static byte[] AESEncrypt(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] AESDecrypt(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the block padding at the end: the last byte n (1 to 16) and the n bytes it stands
     * for. Data whose end is no such padding comes back unchanged.
     */
    public static byte[] rstrip(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        int pad = data[data.length - 1] & 0xff;
        if (pad < 1 || pad > 16 || pad > data.length) {
            return data;
        }
        for (int i = data.length - pad; i < data.length; i++) {
            if ((data[i] & 0xff) != pad) {
                return data;
            }
        }
        return Arrays.copyOf(data, data.length - pad);
    }
}
