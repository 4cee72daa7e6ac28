// Stand-in for the host platform: the answer of the staffing service: success, data or error messages.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.List;

public class StaffResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;

    private final T data;

    private final List<String> errorMsg;

    public StaffResponse(boolean success, T data, List<String> errorMsg) {
        this.success = success;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }
}
