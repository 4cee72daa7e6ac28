/*
 * Implements the batch transfer import hook with an empty body, so entry import proceeds with its
 * event arguments unchanged.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferImportExtendService;

/**
 * 批量调动导入扩展
 */
public class BatchTransferImportExtendServiceimpl implements IBatchTransferImportExtendService {
	@Override
	public void extendTransferEntryImport(BeforeImportEntryEventArgs importEntryEventArgs){

	}
}
