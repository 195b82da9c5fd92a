package jp.co.alvador.trimtab_core.base;

/**
 * A request body: the JSON text a provider sends.
 */
public interface BodyProvider {

	String getBody();
}
