// Stand-in for the host platform: an error of the distributed transaction framework.
package kd.bos.kdtx.common.exception;

public class TCCTryException extends RuntimeException {

    public TCCTryException(String message, Throwable cause) {
        super(message, cause);
    }

    public TCCTryException(Throwable cause) {
        super(cause);
    }
}
