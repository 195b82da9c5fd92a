package jp.co.alvador.trimtab_frame.model;

/**
 * Outcome of a purchase step, stored in order_log's order_status column by its value.
 */
public enum OrderStatus {
    /** Paid and verified: the character is unlocked. */
    Purchased(1),
    /** The store consumed the purchase, so the same item can be bought again. */
    Consumed(2),
    /** The store reported a failure or the user cancelled. */
    ErroredOrCanceled(3),
    /** The store reported a purchase whose developer payload this app never recorded. */
    VerifyErrored(4);

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
