package pay;

/**
 * Callbacks of PayManager.
 */
public class PayListeners {

    /** Called on the payment's worker thread. */
    public interface PayCallback {
        void onSuccess(PayResult payResult);

        void onFail(String reason);
    }
}
