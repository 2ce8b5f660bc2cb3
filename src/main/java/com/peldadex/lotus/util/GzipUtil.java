/*
 * Converts strings to and from a compact text form: the UTF-8 bytes are gzip-compressed and then
 * Base64-encoded without padding, and uncompress reverses those steps. Both methods return null
 * for null or empty input, so callers must check for null.
 */
package com.peldadex.lotus.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    private static final String TAG = "GzipUtil";

    public static String compress(String data) {
        try {
            if (data == null || data.length() == 0) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream(); // 实例化字节数组输出流
            GZIPOutputStream gzip = null; // 声明压缩输出流对象
            try {
                gzip = new GZIPOutputStream(out); // 以一个其它的输出流为参数实例化一个压缩输出流对象
                gzip.write(data.getBytes("utf-8")); // 向压缩流中输出数据
                // Closing the gzip stream writes its trailer, so out must not be read before this
                // point or the data would be incomplete.
                gzip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // NO_PADDING drops the trailing '=' characters, and uncompress decodes with the same
            // flag. If writing failed, whatever bytes already reached out are still encoded and
            // returned.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_PADDING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String uncompress(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }

            // Decodes with the same NO_PADDING flag that compress used.
            byte[] compressed = Base64.decode(jsonString, Base64.NO_PADDING);
            ByteArrayOutputStream out = new ByteArrayOutputStream(); // 实例化字节数组输出流
            ByteArrayInputStream in = new ByteArrayInputStream(compressed); // 实例化字节数组输入流
            GZIPInputStream ginzip = null; // 声明解压缩输入流对象
            try {
                ginzip = new GZIPInputStream(in); // 实例化解压缩输入流
                byte[] buffer = new byte[256]; // 设置读取数据的缓冲区
                int offset = -1;
                // read returns -1 at the end of the gzip data, and each chunk of up to 256 bytes
                // is appended. A corrupt or truncated stream ends the loop through IOException,
                // and the bytes decoded up to then are still returned below.
                while ((offset = ginzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, offset); // 将未压缩数据读入字节数组
                }
            } catch (IOException e) {
                Log.e(TAG, "e = " + Log.getStackTraceString(e));
            } finally {
                try {
                    out.close();
                    if (ginzip != null) ginzip.close();
                } catch (IOException e) {
                    Log.e(TAG, "e = " + Log.getStackTraceString(e));
                }
            }

            // Decodes as UTF-8, the encoding compress used.
            return new String(out.toByteArray(), Charset.forName("utf-8")); // 解压缩后输出
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
