/*
 * Supplies empty bodies for the three batch transfer extension hooks, so hyperlink clicks, entry
 * data binding and entry close callbacks add no behavior and leave the map and data model
 * unchanged.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService;

/**
 * 批量调动扩展
 */
public class BatchTransferExtendServiceImpl implements IBatchTransferExtendService {
	@Override
	public void extendHyperLinkClick(Map<String, Object> map, HyperLinkClickEvent hyperLinkClickEvent, IDataModel iDataModel){
	}

	@Override
	public void extendTransferEntryBeforeBindData(Map<String, Object> map, IDataModel iDataModel) {

	}

	@Override
	public void extendTransferEntryCloseCallBack(Map<String, Object> map, IDataModel iDataModel) {

	}
}
