// Stand-in for the host platform: a business error raised by a branch of a distributed transaction.
package kd.bos.kdtx.common.exception.invoke;

public class BranchBizException extends RuntimeException {

    public BranchBizException(String message, Throwable cause) {
        super(message, cause);
    }

    public BranchBizException(Throwable cause) {
        super(cause);
    }
}
