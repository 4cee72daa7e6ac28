package kd.sdk.hr.hdm.business.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 调动单详情页保存扩展点
 */
public interface ITransferSaveService {

    /**
     * 保存前按异动类型处理调入公司并校验调入岗位信息
     *
     * @param oldTransferBill 保存前的单据
     * @return 是否可保存
     */
    boolean affactionSaveValidate(DynamicObject oldTransferBill, IDataModel model, IFormView view);
}
