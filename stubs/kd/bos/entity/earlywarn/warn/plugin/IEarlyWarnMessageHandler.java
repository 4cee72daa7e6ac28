// Stand-in for the host platform: early-warning plug-in that builds the message of one row, or the merged
// message of a receiver's rows.
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;

public interface IEarlyWarnMessageHandler {

    EarlyWarnMessageInfo singleMessageBuilder(DynamicObject row, EarlyWarnContext context);

    EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context);
}
