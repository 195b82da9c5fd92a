/*
 * File and network helpers built on java.io and Apache HttpClient: downloading a URL into a
 * directory, unpacking a bundled asset archive, recursive delete, copy and move, and reading or
 * writing a whole file as text. Copying recurses: copyFileOrDirectory sends directories to
 * copyDirectory, which creates the target and calls copyFiles on the children, and copyFiles calls
 * copyFileOrDirectory again for each one. Plain files are copied by FileChannel transfer. The
 * boolean methods stop at the first failure and return false, while downloadFile passes IO
 * failures up unchecked through sneakyThrow.
 */
package jp.co.alvador.trimtab_frame.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import jp.co.alvador.trimtab_core.util.Logger;
import jp.co.alvador.trimtab_core.util.TarExtractor;

public class FileUtils {
    private static final String TAG = "FileUtils";


    /**
     * 指定のURLからファイルを取得する
     *
     * @param urlString String
     * @param fileName  String
     * @return File
     */
    public static File downloadFile(String urlString, String fileName, File dirPath) {
        HttpClient httpClient = null;
        try {
            // mkdir creates only the last path component, so the parent of dirPath must already
            // exist.
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }

            // An existing file with this name is overwritten when the FileOutputStream below opens
            // it.
            File targetFile = new File(dirPath, fileName);

            httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 becomes an HttpResponseException. That class is an
            // IOException, so the catch below rethrows it unchecked.
            if (statusCode == HttpStatus.SC_OK) {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    in = new BufferedInputStream(response.getEntity().getContent(), 4096);
                    out = new BufferedOutputStream(new FileOutputStream(targetFile));
                    byte[] buf = new byte[4096];
                    // Reads up to 4096 bytes at a time and writes exactly n of them, stopping when
                    // read returns -1 at end of stream.
                    int n = in.read(buf);
                    while (n != -1) {
                        out.write(buf, 0, n);
                        n = in.read(buf);
                    }
                    out.flush();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } else {
                throw new HttpResponseException(statusCode, String.format("status code: %d", statusCode));
            }
            return targetFile;
        } catch (IOException e) {
            // sneakyThrow always throws, so this throw only satisfies the compiler. Callers
            // receive the original IOException even though it is not declared.
            throw sneakyThrow(e);
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases the client's connections on
                // success and on failure alike.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * assets内のリソースを指定のディレクトリに書き込む
     */
    public static void copyAssetFile(Context context, String assetFileName, File saveDir) throws IOException {
        // Drops a trailing gz suffix before opening, so "data.tar.gz" opens the asset "data.tar".
        String extractedFilesName = assetFileName.replaceAll(".gz$", "");
        InputStream in = null;
        try {
            in = context.getAssets().open(extractedFilesName);
            // The open stream and its name are handed to TarExtractor, which unpacks into saveDir.
            TarExtractor.extractTar(in, extractedFilesName, saveDir);
        } finally {
            // Errors while closing are swallowed, so they cannot replace an exception thrown by
            // extraction.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 再帰的にファイルを削除する。
     *
     * @param target 削除対象のファイル/ディレクトリ
     */
    public static boolean deleteRecursively(File target) {
        boolean result = false;
        if (target.exists()) {
            // Children are deleted first because File.delete fails on a directory that is not
            // empty.
            if (target.isDirectory()) {
                String[] children = target.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursively(new File(target, children[i]))) {
                        // The first child that cannot be deleted ends the walk with false, leaving
                        // its siblings and this directory in place.
                        return result;
                    }
                }
            }
            // A target that does not exist falls through with false.
            result = target.delete();
        }
        return result;
    }

    public static boolean copyFileOrDirectory(File source, File destination) {
        boolean result;
        if (source.isDirectory()) {
            result = copyDirectory(source, destination);
        } else {
            result = copyFileChannel(source, destination);
        }
        return result;
    }

    public static boolean writeStringToFile(File file, String content) {
        boolean result = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(out);
            // println adds a line separator after content. PrintWriter does not throw on write
            // errors, so only a failure to open the file makes this return false.
            pw.println(content);
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean copyFiles(File[] sourceFiles, File destinationRoot) {
        boolean result = true;
        for (File source : sourceFiles) {
            File destination = new File(destinationRoot, source.getName());
            // Stops at the first failed copy; entries already copied stay at the destination.
            if (!copyFileOrDirectory(source, destination)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static String readFileToString(File file) throws IOException {
        FileInputStream in = null;
        BufferedReader br = null;
        String result = null;
        try {
            in = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            // Line terminators are dropped, so a file holding "a\nb" reads back as "ab".
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (br != null) {
                br.close();
            }
        }
        return result;
    }

    private static boolean copyDirectory(File sourceDir, File destinationDir) {
        // 子要素を再帰的にコピー
        File[] sourceFiles = sourceDir.listFiles();

        // The target directory must exist before children are copied into it. An existing
        // directory is simply reused.
        destinationDir.mkdir();

        return copyFiles(sourceFiles, destinationDir);
    }

    public static boolean moveFiles(File[] sourceFiles, File destinationDir) {
        boolean result = true;
        for (File source : sourceFiles) {
            // Stops at the first rename that fails; files already moved stay moved.
            if (!source.renameTo(new File(destinationDir, source.getName()))) {
                result = false;
                break;
            }
        }
        return result;
    }

    private static boolean copyFileChannel(File source, File destination) {
        FileChannel inChannel = null;
        try {
            inChannel = new FileInputStream(source).getChannel();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, String.format("File [%s] does not exist.", source.getAbsolutePath()));
            return false;
        }
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(destination).getChannel();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, String.format("File [%s]  be opened for writing.", destination.getAbsolutePath()));
            try {
                inChannel.close();
            } catch (IOException ignored) {
                //ignore
            }
            return false;
        }
        try {
            // Transfers from position 0 through the whole source size into the freshly truncated
            // destination.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            Logger.error(TAG, String.format("Can't copy file from [%s] to[%s]", source.getAbsolutePath(), destination.getAbsolutePath()));
            return false;
        } finally {
            try {
                inChannel.close();
            } catch (IOException e) {
                //ignore
            }
            try {
                outChannel.close();
            } catch (IOException e) {
                //ignore
            }
        }
        return true;

    }

    // 検査例外を宣言せずに呼び出し元へ送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown unchanged while the
        // compiler treats T as unchecked at the call site.
        throw (T) thrown;
    }
}
