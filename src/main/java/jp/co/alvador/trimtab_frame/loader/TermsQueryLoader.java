package jp.co.alvador.trimtab_frame.loader;

import android.content.Context;
import android.net.Uri;

/**
 * CursorLoader under the name its term and chart callers use: start(uri) loads the URI.
 */
public class TermsQueryLoader extends CursorLoader {
    public TermsQueryLoader(Context context) {
        super(context);
    }

    public void start(Uri uri) {
        load(uri);
    }
}
