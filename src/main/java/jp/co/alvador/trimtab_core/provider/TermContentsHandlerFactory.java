/*
 * Creates one TermContentHandler per key for the term contents provider. The key serves as both
 * the cache key and the file name, so each download lands in a file named after its key under the
 * provider's cache path.
 */
package jp.co.alvador.trimtab_core.provider;

import jp.co.alvador.trimtab_core.base.handler.FileCachingResponseHandler;
import jp.co.alvador.trimtab_core.base.rest.ResponseHandlerFactory;

class TermContentsHandlerFactory extends ResponseHandlerFactory {
    final TermContentsContentProvider termContentsProvider;

    TermContentsHandlerFactory(TermContentsContentProvider provider,
                               String cachePath) {
        super(cachePath);
        this.termContentsProvider = provider;
    }

    @Override
    public FileCachingResponseHandler createResponseHandler(String key) {
        return new TermContentHandler(this, termContentsProvider.cachePath, key, key);
    }
}
