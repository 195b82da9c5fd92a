/*
 * Extracts a tar archive, optionally gzip-compressed, from a stream into a directory, and deletes
 * directory trees. extractTar chooses gzip by the .gz file-name extension, then walks the entries
 * in order, creating directories and copying each file's bytes into a new file. resolveEntry
 * checks each entry path against the destination before use. Any error becomes a single
 * IOException naming the archive, and the finally block closes whichever streams were opened.
 */
package jp.co.alvador.trimtab_core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * {@link TarInputStream} からファイルを展開するユーティリティを提供します.
 */
public class TarExtractor {
    /**
     * tar 形式のストリームからアーカイブを展開します.
     *
     * @param is       アーカイブを取得するストリーム
     * @param fileName ファイル名
     * @param dest     展開先ディレクトリ
     * @throws IOException 展開に失敗した場合
     */
    public static void extractTar(InputStream is, String fileName, File dest) throws IOException {
        TarInputStream tis = null;
        FileOutputStream fos = null;
        GZIPInputStream gz = null;
        TarEntry entry = null;
        try {
            // 拡張子判定
            int index = fileName.lastIndexOf(".");
            // Only the text after the last dot counts: archive.tar.gz gives .gz and is
            // decompressed, while archive.tgz gives .tgz and is read as plain tar.
            String ext = index >= 0 ? fileName.substring(index) : "";
            if (ext.equals(".gz")) {
                gz = new GZIPInputStream(is);
                tis = new TarInputStream(gz);
            } else {
                tis = new TarInputStream(is);
            }

            if (!dest.exists()) {
                // mkdir creates only the last level, so the parent of dest must already exist.
                dest.mkdir();
            }
            entry = tis.getNextEntry();
            while (entry != null) {
                if (entry.isDirectory()) {
                    File f = resolveEntry(dest, entry.getName());
                    // mkdirs also creates any missing parent directories.
                    f.mkdirs();

                } else {
                    File f = resolveEntry(dest, entry.getName());
                    // Parent directories are made first because a file entry can come before its
                    // directory entry, or without one.
                    f.getParentFile().mkdirs();
                    fos = new FileOutputStream(f);
                    tis.copyEntryContents(fos);
                    // Each output is closed before the next entry, so only one file is open at a
                    // time; the finally block closes fos again in case the copy throws.
                    fos.close();
                }
                entry = tis.getNextEntry();
            }
        } catch (Exception e) {
            // Any failure stops extraction and reaches the caller. Files already written stay.
            throw new IOException("extraction failed: " + fileName, e);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (tis != null)
                try {
                    tis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (gz != null)
                try {
                    gz.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Both paths are resolved canonically, which follows .. parts and symbolic links, and the
     * entry is accepted only if it is dest itself or lies beneath it. The separator is appended so
     * that a sibling such as /data/out2 is not taken as inside /data/out.
     */
    private static File resolveEntry(File dest, String name) throws IOException {
        File f = new File(dest, name);
        String base = dest.getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("entry is outside of the target directory: " + name);
        }
        return f;
    }

    /**
     * パスを指定してファイルやディレクトリを再帰的に削除します.
     *
     * @param file  削除したいパス
     * @return true:成功 false:失敗
     */
    public static boolean deleteRecursively(File file) {
        // Returns false for a path that does not exist.
        boolean result = false;
        if (file.exists()) {
            // ディレクトリの場合、中身を先に消す
            if (file.isDirectory()) {
                String files[] = file.list();
                // Stops at the first child that fails to delete, leaving the remaining children
                // and the directory in place.
                for (int i = 0; i < files.length; i++) {
                    result = deleteRecursively(new File(file, files[i]));
                    if (!result) {
                        // 1つでも失敗したら失敗
                        return false;
                    }
                }
            }
            return file.delete();
        }
        return result;
    }
}
