package jp.co.alvador.trimtab_frame.ui.callback;

/**
 * Receives one value from a view, such as the id of the character whose button was tapped.
 */
public interface Callback<T> {
    void call(T value);
}
