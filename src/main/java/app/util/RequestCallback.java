package app.util;

/**
 * Request callback interface
 */
public interface RequestCallback {
    /**
     * Has a single method, so it can be given as a lambda.
     */
    void Request();
}
