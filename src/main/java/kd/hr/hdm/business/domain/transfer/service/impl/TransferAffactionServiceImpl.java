/*
 * Reacts to a change of the change type (affaction) by resetting the after-transfer company
 * "acompany" and department "aorg". The reset depends on whether the affaction id is 1050/201050
 * or 1060/201060.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hdm.business.transfer.ITransferAffactionService;

/**
 * "异动类型" 二开，用来在“异动类型”变化时，触发的相关动作
 */

public class TransferAffactionServiceImpl implements ITransferAffactionService {

	/**
	 * 根据异动类型处理"调入公司"及"调入部门"
	 */
	public void setAffactionRelativeField(IDataModel model) {
		
		Object affaction =model.getValue("affaction");
		DynamicObject value = (DynamicObject)affaction;
		long affactionId = value.getLong("id");
		// For 1050/201050, "acompany" is always set to "bcompany". "aorg" is cleared first only if
		// a different, non-empty company had been chosen.
		if(1050L==affactionId||201050L==affactionId) {
			
			DynamicObject acompany = model.getDataEntity().getDynamicObject("acompany");
			DynamicObject bcompany = model.getDataEntity().getDynamicObject("bcompany");
			if((!HRObjectUtils.isEmpty(acompany))&& !acompany.equals(bcompany)) {
				model.setValue("aorg", null);
			}
			model.setValue("acompany", model.getValue("bcompany"));
		}
		else if(1060L==affactionId||201060L==affactionId) {
			// For 1060/201060 both company and department are cleared. Any other id changes
			// nothing.
			model.setValue("acompany",null);
			model.setValue("aorg",null);
		}
	}

}
