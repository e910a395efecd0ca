package callbacks;

/**
 * The success callback of a restore-credential request (Credential Manager's block-store
 * restore): it receives the response.
 */
public interface RestoreCredentialCallback {
    void invoke(Object response);
}
