package com.repository.service_callback;

/**
 * Receives the outcome text of a reversal (ReversalService), on the main thread.
 */
public interface ReversalResponseCallback {
    void ReversalResponseCallBack(String succesful);
}
