package errors;

/**
 * Failure of a remote call; code tells which step failed.
 */
public class ServiceException extends Exception {
    public final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ServiceException(int code, Exception cause) {
        super(cause);
        this.code = code;
    }
}
