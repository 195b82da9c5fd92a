package jp.co.alvador.trimtab_core.applogs.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import jp.co.alvador.trimtab_core.util.Logger;

/**
 * Applog entries waiting to be sent, one JSON array per line in files/applogs/pending. drainData
 * moves the pending entries into the batch being sent (files/applogs/sending, kept from a failed
 * send) and returns that batch as one UTF-8 JSON array; deleteSent drops the batch once the
 * server took it.
 */
public class LogStorage {
    private static final LogStorage INSTANCE = new LogStorage();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static LogStorage getInstance() {
        return INSTANCE;
    }

    private static File file(Context context, String name) {
        File dir = new File(context.getFilesDir(), "applogs");
        dir.mkdirs();
        return new File(dir, name);
    }

    public synchronized void append(Context context, String entry) {
        try {
            write(file(context, "pending"), (entry + "\n").getBytes(UTF_8), true);
        } catch (IOException e) {
            Logger.error("TrimtabCore.Applogs", "Could not store applog.", e);
        }
    }

    /**
     * The entries to send, or null when there are none or they can't be read.
     */
    public synchronized byte[] drainData(Context context) {
        File pending = file(context, "pending");
        File sending = file(context, "sending");
        try {
            if (pending.exists()) {
                write(sending, read(pending), true);
                pending.delete();
            }
            if (!sending.exists()) {
                return null;
            }
            String[] lines = new String(read(sending), UTF_8).split("\n");
            StringBuilder batch = new StringBuilder("[");
            for (String line : lines) {
                if (line.length() > 0) {
                    batch.append(batch.length() > 1 ? "," : "").append(line);
                }
            }
            return batch.length() > 1 ? batch.append("]").toString().getBytes(UTF_8) : null;
        } catch (IOException e) {
            Logger.error("TrimtabCore.Applogs", "Could not read applogs.", e);
            return null;
        }
    }

    public synchronized void deleteSent(Context context) {
        file(context, "sending").delete();
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
