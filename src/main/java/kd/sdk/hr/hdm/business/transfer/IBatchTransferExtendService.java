/*
 * Extension hooks for the batch transfer entry page. Each hook receives a map and the page's data
 * model, and the link-click hook also gets the click event.
 */
package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;

/**
 * 批量调动单分录页扩展点
 */
public interface IBatchTransferExtendService {

    void extendHyperLinkClick(Map<String, Object> map, HyperLinkClickEvent hyperLinkClickEvent, IDataModel iDataModel);

    void extendTransferEntryBeforeBindData(Map<String, Object> map, IDataModel iDataModel);

    void extendTransferEntryCloseCallBack(Map<String, Object> map, IDataModel iDataModel);
}
