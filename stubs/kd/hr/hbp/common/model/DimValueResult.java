// Stand-in for the host platform: the values of a permission dimension a user may see (all, or these ids).
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class DimValueResult {

    private boolean all;

    private List<Object> dimValueIds = new ArrayList<>();

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }

    public void setDimValueIds(List<Object> dimValueIds) {
        this.dimValueIds = dimValueIds;
    }
}
