/*
 * Reads streams and files as UTF-8 text, whole or line by line, and writes a string as UTF-8 into
 * the app's files dir. Streams passed in by the caller are left open here; the File and write
 * overloads open and close their own streams.
 */
package com.dalviria.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {
    /**
     * One entry per line of the stream, in order.
     */
    public static List<String> readLines(InputStream is) throws IOException {
        List<String> lines = new ArrayList<>();
        // readLine drops the line ends (\n, \r or \r\n), and an empty stream gives an empty list.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }

    public static String readFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            return readFile(is);
        }
    }

    public static String readFile(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding once, after all bytes are in, keeps a multi-byte character that straddles two
        // 8192-byte reads intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Writes data to a file of that name in the app's files dir, replacing it.
     */
    public static void writeData(Context context, String fileName, String data) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
