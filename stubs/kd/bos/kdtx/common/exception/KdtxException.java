// Stand-in for the host platform: an error of the distributed transaction framework.
package kd.bos.kdtx.common.exception;

public class KdtxException extends RuntimeException {

    public KdtxException(String message, Throwable cause) {
        super(message, cause);
    }

    public KdtxException(Throwable cause) {
        super(cause);
    }
}
