/*
 * Save-time extension for the transfer detail page. It first checks whether the company stays the
 * same for the selected change type (affaction). If not, it adjusts the after-transfer company
 * "acompany" to match that id. For ids 1050 and 201050 it then validates the after-transfer
 * position field selected by "postpattern". It returns the result of the last check that ran.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;
import kd.sdk.hr.hdm.business.transfer.ITransferSaveService;

/**
 * 详情页保存时的二开实现类:处理调后公司变更项的设置
 */
public class TansferSaveExtendServiceImpl implements ITransferSaveService {

	/**
	 * 保存时根据异动类型处理调后公司并校验调后岗位信息
	 * 
	 * @param oldTransferBill 原数据
	 * @param model  当前即将被保存的单据的模型对象
	 * @param view
	 * @return 校验结果
	 */
	public boolean affactionSaveValidate(DynamicObject oldTransferBill, IDataModel model, IFormView view) {
		
		// The affaction field must hold a DynamicObject here, because its id is read without a
		// null check.
		Object affaction =model.getValue("affaction");
		DynamicObject value = (DynamicObject)affaction;
		long affactionId = value.getLong("id");
		// isCompanyRemained compares "bcompany" with "acompany" for this affaction id, applied to
		// row 0 of the model.
		boolean result=ITransferPropertyChangeValidatorService.getInstance()
				.isCompanyRemained("bcompany",
				"acompany",affactionId).apply(view, model, 0);
		// On a false result, ids 1050/201050 copy "bcompany" into "acompany" and ids 1060/201060
		// clear "acompany". Other ids leave the model unchanged.
		if(!result) {
			if(1050L==affactionId||201050L==affactionId) {
				model.setValue("acompany", model.getValue("bcompany"));
			}
			else if(1060L==affactionId || 201060L==affactionId) {
				model.setValue("acompany", null);
			}
		}
		// When one of the position checks below runs, its result replaces the company result.
		// Example: the company check returns false but the position check returns true, so the
		// method returns true.
		if((1050L==affactionId||201050L==affactionId)) {
			
			// Only the branch for the current mode runs: "0" checks "astposition", "1" checks
			// "aposition" and "2" checks "ajob". If that field is empty, no check runs and the
			// company result stands.
			String postattern=(String) model.getValue("postpattern");
			if(postattern.equals("0")&&model.getValue("astposition")!=null) {
               
			    TransferPropertyChangeValidatorServiceImpl transferValidatorService 
			    =(TransferPropertyChangeValidatorServiceImpl) ITransferPropertyChangeValidatorService
			    		.getInstance();
               
				result=transferValidatorService.validateStPosition(affactionId).apply(view
						, model,0);
			}
			else if(postattern.equals("1")&&model.getValue("aposition")!=null) {
                
			    TransferPropertyChangeValidatorServiceImpl transferValidatorService 
			    =(TransferPropertyChangeValidatorServiceImpl) ITransferPropertyChangeValidatorService
 					   		.getInstance();
				result=transferValidatorService.validatePosition(affactionId).apply(view
						, model,0);
			}
			else if(postattern.equals("2")&&model.getValue("ajob")!=null) {
               
			    TransferPropertyChangeValidatorServiceImpl transferValidatorService 
			    =(TransferPropertyChangeValidatorServiceImpl) ITransferPropertyChangeValidatorService
 					   		.getInstance();
				result=transferValidatorService.validateJob(affactionId).apply(view
						, model,0);
			}
		}
		return result;
	}

}
