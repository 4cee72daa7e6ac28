// Stand-in for the host platform: early-warning plug-in that names the receivers (user ids) of rows.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnCustomReceiver {

    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] rows);
}
