/*
 * Decides which of three post fields on the transfer form (aposition, astposition, ajob) must be
 * filled in, from the form's postpattern. All three are cleared first, and then at most one is
 * made mandatory. Its flag comes from an originator-specific config map and defaults to true when
 * the map has no entry for it. Any exception is logged and swallowed, leaving the controls as they
 * were when it happened.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;

public class TransferPostPatternServiceImpl implements ITransferPostPatternService {

    private final static Log LOGGER = LogFactory.getLog(TransferPostPatternServiceImpl.class);

    @Override
    public void setPositionMustInputByPostPattern(DynamicObject transferBill, IDataModel model, IFormView formView)
        {
        // With no bill, the form's mandatory flags are left untouched.
        if (Objects.isNull(transferBill)) {
            return;
        }
        try {
            // Cast to the implementation because getDevConfigFieldsByOriginator is called on that
            // type; a failed cast is caught below.
            TransferConfirmValidatorServiceImpl confirmValidatorService =
                (TransferConfirmValidatorServiceImpl)ITransferConfirmValidatorService.getInstance();

            // 根据发起方获取字段必录配置
            String originator = transferBill.getString("originator");
            LOGGER.info("###TransferPostPatternServiceImpl.setPositionMustInputByPostPattern, originator:{}", originator);

            Map<String, Boolean> fieldConfigMap = confirmValidatorService.getDevConfigFieldsByOriginator(originator);

            BasedataEdit aPositionTextEdit = formView.getControl("aposition");
            BasedataEdit astPositionTextEdit = formView.getControl("astposition");
            BasedataEdit aJobTextEdit = formView.getControl("ajob");
            // 调动后岗位
            aPositionTextEdit.setMustInput(false);
            // 调动后岗位系列
            astPositionTextEdit.setMustInput(false);
            // 调动后职务
            aJobTextEdit.setMustInput(false);

            // The pattern is read from the form's data entity, not from transferBill.
            String postPattern = model.getDataEntity().getString("postpattern");
            // 1、调动后岗位系列
            if ("0".equals(postPattern)) {
                // Example: a config of astposition=false keeps the field optional, while a missing
                // entry makes it mandatory.
                Boolean astPositionConfigValue = fieldConfigMap.get("astposition");
                astPositionTextEdit.setMustInput((Objects.nonNull(astPositionConfigValue)) ? astPositionConfigValue : true);
                return;
            }
            // 2、调动后岗位
            if ("1".equals(postPattern)) {
                Boolean aPositionConfigValue = fieldConfigMap.get("aposition");
                aPositionTextEdit.setMustInput((Objects.nonNull(aPositionConfigValue)) ? aPositionConfigValue : true);
                return;
            }
            // 3、调动后职务
            if ("2".equals(postPattern)) {
                // A postpattern other than "0", "1" or "2" leaves all three fields optional.
                Boolean aJobConfigValue = fieldConfigMap.get("ajob");
                aJobTextEdit.setMustInput((Objects.nonNull(aJobConfigValue)) ? aJobConfigValue : true);
            }
        } catch (Exception e) {
            LOGGER.error("###TransferPostPatternServiceImpl.setPositionMustInputByPostPattern, error:", e);
        }
    }
}
