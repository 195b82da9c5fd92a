package jp.co.alvador.trimtab_core.base.rest;

/**
 * Makes the handler of each unkeyed request of a provider; cachePath is where the handlers may
 * keep what they receive.
 */
public abstract class ResponseHandlerFactory {
	protected final String cachePath;

	public ResponseHandlerFactory(String cachePath) {
		this.cachePath = cachePath;
	}

	public abstract ResponseHandler createResponseHandler(String key);
}
