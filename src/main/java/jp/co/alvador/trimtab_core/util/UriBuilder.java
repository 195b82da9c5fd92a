/*
 * Wraps Uri.Builder so query parameters and path segments can be added in a chain on top of a base
 * Uri. Each setter returns this, and build gives the Uri with everything added so far. Parameters
 * are appended, so repeating a key adds a second value rather than replacing the first.
 */
package jp.co.alvador.trimtab_core.util;

import android.net.Uri;

/**
 * {@link Uri} を生成するクラスです.
 */
public class UriBuilder {
    Uri.Builder builder;

    public UriBuilder(Uri baseUri) {
        builder = baseUri.buildUpon();
    }

    public Uri build() {
        return builder.build();
    }

    /**
     * ドメインを設定します.
     *
     * @param domain ドメイン文字列。null は指定できません。
     */
    public UriBuilder setDomain(String domain) {
        if (domain == null) {
            throw new IllegalArgumentException("domain argument could not allow null.");
        }
        appendQuery("domain", domain);
        return this;
    }

    /**
     * キーとシークレットをクエリパラメータに設定します.
     *
     * @param key    キー
     * @param secret シークレット
     * @return Builderオブジェクト
     */
    public UriBuilder setKeySecret(String key, String secret) {
        if (key == null || secret == null) {
            throw new IllegalArgumentException(
                    "key or secret argument could not allow null.");
        }
        builder.appendQueryParameter("key", key);
        builder.appendQueryParameter("secret", secret);

        return this;
    }

    /**
     * @param path パスセグメント
     * @return Builderオブジェクト
     */
    public UriBuilder appendPathSegment(String path) {
        if (path == null) {
            throw new IllegalArgumentException(
                    "id argument could not allow null.");
        }
        // The path is read from a built Uri and written back whole with one more segment: base
        // path /v1 plus "items" becomes /v1/items. The segment is joined as given, so a slash
        // inside it adds more levels.
        Uri currentUri = builder.build();
        String currentPath = currentUri.getPath();
        currentPath += "/" + path;
        builder.path(currentPath);
        return this;
    }

    /**
     * クエリパラメータを追加します。
     *
     * @param key   キー
     * @param value 値
     * @return Builderオブジェクト
     */
    public UriBuilder appendQuery(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }
}
