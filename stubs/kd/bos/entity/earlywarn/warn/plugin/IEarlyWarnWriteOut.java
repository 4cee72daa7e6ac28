// Stand-in for the host platform: early-warning plug-in called last with the rows of the run.
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnWriteOut {

    void writeOut(DynamicObjectCollection rows, EarlyWarnContext context);
}
