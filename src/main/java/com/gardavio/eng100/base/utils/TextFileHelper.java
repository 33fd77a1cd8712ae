/*
 * Reads and writes whole text files in the platform default charset, GBK or a named charset. It
 * also copies bytes from files or content Uris and asks an HTTP server for a resource's
 * Content-Length. Some methods throw IOException, while others catch everything and print it. The
 * catching methods release their streams in finally through closeQuietly. The only shared state is
 * bufferSize, which writeGbkFile reads.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public final class TextFileHelper {
    /**
     * Buffer size, in characters, for the GBK writer.
     */
    private static int bufferSize = 2048;

    private TextFileHelper() {
    }

    /**
     * Skips null so finally blocks can pass streams that were never opened. Close errors are
     * ignored, so cleanup never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static void writeStringToFile(String filepath, String strWriteString) throws Exception {
        File f = new File(filepath);
        OutputStream os = new FileOutputStream(f);

        // getBytes uses the platform default charset, which is UTF-8 on Android. An existing file
        // is overwritten.
        os.write(strWriteString.getBytes());

        os.flush();

        os.close();
    }

    public static void writeGbkFile(String filepath, String strWriteString) {
        BufferedWriter writer = null;
        try {
            // A null path leaves writer null, so the write below throws and the exception is only
            // printed. Failures never reach the caller.
            if (filepath != null) {
                File tmpFile = new File(filepath);
                if (!tmpFile.getParentFile().exists()) tmpFile.getParentFile().mkdirs();
                OutputStreamWriter outstream = new OutputStreamWriter(new FileOutputStream(filepath), Charset.forName("gbk"));
                writer = new BufferedWriter(outstream, bufferSize);
            }
            writer.write(strWriteString);
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The writer may already be closed above, and closing a BufferedWriter again has no
            // effect.
            closeQuietly(writer);
        }
    }

    public static String readFileGbk(String filePath) throws IOException {
        return readTextFile(filePath, "gbk");
    }

    public static String readTextFile(String filePath, String strEncoding)
            throws IOException {
        File file = new File(filePath);
        StringBuffer sbtemp = new StringBuffer();
        if (file.exists()) {
            InputStreamReader read = new InputStreamReader(new FileInputStream(
                    file), strEncoding);
            BufferedReader bufreader = new BufferedReader(read);
            String linetxt;
            // readLine strips line terminators and the lines are appended with nothing between
            // them, so "a", a line break and "b" read as "ab". A missing file is logged and gives
            // an empty string, and an unknown encoding name throws.
            while ((linetxt = bufreader.readLine()) != null) {
                sbtemp.append(linetxt);
            }
            bufreader.close();
            read.close();
        } else
            LevelLogger.error(filePath+"文件不存在");

        return sbtemp.toString().toString();
    }

    public static String readTextFileDefault(String filePath) throws IOException {
        File file = new File(filePath);
        StringBuffer sbtemp = new StringBuffer();
        if (file.exists()) {
            // Same steps as readTextFile, but decodes with the platform default charset.
            InputStreamReader read = new InputStreamReader(new FileInputStream(
                    file));
            BufferedReader bufreader = new BufferedReader(read);
            String linetxt;
            while ((linetxt = bufreader.readLine()) != null) {
                sbtemp.append(linetxt);
            }
            bufreader.close();
            read.close();
        } else
            LevelLogger.error(filePath+"文件不存在");

        return sbtemp.toString().toString();
    }

    public static String readFileWithCharset(String strNativeFile,
                                             String strEncoding) throws IOException {
        StringBuffer sbTmp = new StringBuffer();
        InputStream is;
        is = new FileInputStream(strNativeFile);
        // Sizes the buffer from available(), normally the file's remaining length, so one read
        // usually fetches everything. Unlike readTextFile, line breaks are kept. An empty file
        // gives a zero-length buffer and an empty result.
        int iSize = is.available();
        byte[] buffer = new byte[iSize];

        int r = is.read(buffer);
        while (r > 0) {
            sbTmp.append(new String(buffer, 0, r, strEncoding));

            r = is.read(buffer);
        }

        is.close();

        is = null;

        return sbTmp.toString();
    }

    public static String readFileUtf8(String strNativeFile) throws IOException {
        StringBuffer sbTmp = new StringBuffer();
        InputStream is;
        is = new FileInputStream(strNativeFile);
        int iSize = is.available();
        byte[] buffer = new byte[iSize];

        int r = is.read(buffer);
        while (r > 0) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            sbTmp.append(new String(buffer, 0, r));

            r = is.read(buffer);
        }

        is.close();

        is = null;

        return sbTmp.toString();
    }

    public static void copyFileContents(String source, String target) {
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(source);
            // Creates or overwrites the target. Copy errors are printed, not thrown, so the caller
            // cannot tell a partial copy from a full one.
            os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                os.flush();
            }
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

    }

    public static void copyUriToFile(Context context, Uri source, String target) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(source);
            new File(target).getParentFile().mkdirs();
            os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                os.flush();
            }
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

    }

    public static long getRemoteContentLength(String fileUrl) throws IOException,
            Exception {
        HttpURLConnection httpCon = null;
        long size = 0;
        URL url = new URL(fileUrl);
        httpCon = (HttpURLConnection) url.openConnection();
        httpCon.setConnectTimeout(5000);
        httpCon.setRequestMethod("GET");
        // "identity" asks the server not to compress the body, so Content-Length reports the
        // uncompressed size.
        httpCon.setRequestProperty("Accept-Encoding", "identity");
        httpCon.setRequestProperty("Referer", fileUrl);
        httpCon.setRequestProperty("Charset", "UTF-8");
        httpCon.setRequestProperty("Connection", "Keep-Alive");
        httpCon.connect();
        // Only a 200 response sets size; other codes give 0. getContentLength gives -1 when the
        // header is missing or exceeds the int range. Only connecting has a 5000 ms limit, and the
        // body is never read.
        if (httpCon.getResponseCode() == 200)
            size = httpCon.getContentLength();
        if (httpCon != null)
            httpCon.disconnect();
        return size;
    }
}
