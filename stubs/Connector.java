/**
 * Stand-in for the operator billing SDK's entry point (the SDK is not available here). It hands
 * out the one Dialog, which can take no payment.
 */
public final class Connector {
    static Dialog dialog = new Dialog();

    public static Dialog getInstance() {
        return dialog;
    }
}
