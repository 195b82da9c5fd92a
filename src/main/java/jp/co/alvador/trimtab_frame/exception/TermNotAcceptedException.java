package jp.co.alvador.trimtab_frame.exception;

/**
 * Thrown by TermAcceptanceGuard when work that needs the accepted terms runs before they were
 * accepted.
 */
public class TermNotAcceptedException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
