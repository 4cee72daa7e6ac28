/*
 * Checks the rows of a batch transfer import. Each EntryImportWrapper pairs one row's JSON with a
 * ValidateContext that collects error messages under string keys. beforeDataInitValidate flags
 * duplicate person numbers and missing required fields, then compares the transfer date with the
 * first effective date of the chosen position, standard position, job or evaluation job, but only
 * for rows still free of errors. afterDataInitValidate runs list-wide checks against employment
 * history, licences, bills already submitted, virtual organizations and the personnel-change cross
 * check, then per-row company and before/after comparisons. The entry-point predicates return
 * true, so outcomes must be read from the contexts.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.common.batch.EntryImportValidator;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonalChangeExternalService;
import kd.hr.hdm.common.transfer.enums.TransferTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

/**
 * 批量调动分录导入校验
 */
public class EntryImportValidateServiceImpl implements TransferEntryImportValidateService {

  private static final Log LOGGER = LogFactory.getLog(EntryImportValidateServiceImpl.class);

  /**
   * Key in the admin-org info maps whose value, turned into a string, equals "true" for a virtual
   * organization.
   */
  private static final String IS_VIRTUAL_ORG = "isvirtualorg";

  /**
   * Order matters here. Duplicate and required-field checks run on every row first, and only rows
   * whose context is still empty reach the date comparison, which dereferences the aposition, ajob
   * or astposition object chosen by the post pattern.
   */
  @Override
  public Predicate<List<EntryImportWrapper>> beforeDataInitValidate() {
    return entryImportWrappers -> {
      //校验重复
      validateRepeat().test(entryImportWrappers);
      //非空字段校验
      entryImportWrappers.forEach(temp -> doCommonValiddate().test(temp));
      //过滤掉已有校验错误的数据
      List<EntryImportWrapper> collect = entryImportWrappers.stream()
          .filter(temp -> temp.getValidateContext().getValidateResult().size() < 1)
          .collect(Collectors.toList());
      // For example, all rows sharing a person number are flagged by validateRepeat, so none of
      // them reach the effective-date lookups.
      validateBusinessFieldDate().test(collect);
      // The boolean is not a verdict; callers must read each wrapper's validate result.
      return true;
    };

  }


  /**
   * These checks read ids such as bdepemp, person, aorg, acompany and the affaction id as Longs
   * through JsonObjectUtil, rather than the imported display text.
   */
  @Override
  public Predicate<List<EntryImportWrapper>> afterDataInitValidate() {
    // Each list-level predicate here returns true from every return statement, so and() never
    // short-circuits. All five checks therefore run in the written order, before the per-row
    // business checks.
    return entryImportWrappers -> {
      //校验调动日期、许可、在途单据、虚拟组织及人员变动交叉校验
      validateTransferDate()
          .and(validateLicence()).and(checkRepeatInDb()).and(checkVirtualOrg()).and(excuteBatchPersonChangeCrossValidate()).test(entryImportWrappers);

      //进行业务的校验
      entryImportWrappers.forEach(temp -> doBusinessValiddate().test(temp));
      return true;
    };

  }


  /**
   * Builds a chain of eight required-field checks on each call, then appends at most one more
   * check chosen by the post pattern text.
   */
  @Override
  public Predicate<EntryImportWrapper> doCommonValiddate() {
    return temp -> {
      // The post pattern is the imported text, and it must equal one of the labels loaded from
      // ResManager below to select a pattern-specific field.
      String postPattern = temp.getJsonObject().getString("postpattern");
      Predicate<EntryImportWrapper> validate = EntryImportValidator.NOT_EMPTY
          .testOnNotEmpty("personnumber",
              ResManager.loadKDString("工号必填项未进行填写", "EntryImportValidateServiceImpl_0", "hr-hdm-business", new Object[0]))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("affaction",
                  ResManager.loadKDString("变动操作必填项未进行填写", "EntryImportValidateServiceImpl_1", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("transferreason",
                  ResManager.loadKDString("调动原因必填项未进行填写", "EntryImportValidateServiceImpl_4", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("aorg",
                  ResManager.loadKDString("调入部门必填项未进行填写", "EntryImportValidateServiceImpl_5", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("amanagescope",
                  ResManager.loadKDString("调动后所属管理范围必填项未进行填写", "EntryImportValidateServiceImpl_6", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("postpattern",
                  ResManager.loadKDString("任岗模式必填项未进行填写", "EntryImportValidateServiceImpl_7", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("abaselocation",
                  ResManager.loadKDString("调入工作地必填项未进行填写", "EntryImportValidateServiceImpl_10", "hr-hdm-business", new Object[0])))
          .and(EntryImportValidator.NOT_EMPTY
              .testOnNotEmpty("plandate",
                  ResManager.loadKDString("调动日期必填项未进行填写", "EntryImportValidateServiceImpl_12", "hr-hdm-business", new Object[0])));

      // With no post pattern, only the eight base fields are checked; the postpattern rule in the
      // base chain covers the missing value itself.
      if (postPattern == null) {
        validate.test(temp);
        return true;
      }
      LOGGER.info("doCommonValiddate postPattern:{}", postPattern);
      // The position label makes aposition required; the job and standard-position labels make
      // ajob and astposition required in the same way.
      if (ResManager.loadKDString("岗位", "EntryImportValidateServiceImpl_28", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        validate.and(EntryImportValidator.NOT_EMPTY
            .testOnNotEmpty("aposition",
                ResManager.loadKDString("岗位必填项未进行填写", "EntryImportValidateServiceImpl_8", "hr-hdm-business", new Object[0]))).test(temp);
      } else if (ResManager.loadKDString("职位", "EntryImportValidateServiceImpl_30", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        validate.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("ajob", ResManager.loadKDString("职位必填项未进行填写", "EntryImportValidateServiceImpl_22", "hr-hdm-business", new Object[0]))).test(temp);
      } else if (ResManager.loadKDString("标准岗位", "EntryImportValidateServiceImpl_29", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        validate.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("astposition", ResManager.loadKDString("标准岗位必填项未进行填写", "EntryImportValidateServiceImpl_9", "hr-hdm-business", new Object[0])))
            .test(temp);
      } else {
        // Any other post pattern text gets only the base checks, and no reference field is
        // demanded.
        validate.test(temp);
      }

      return true;
    };
  }

  /**
   * Both checks return true, so and() always reaches the before/after comparison even when the
   * company check recorded an error.
   */
  @Override
  public Predicate<EntryImportWrapper> doBusinessValiddate() {
    return temp -> {
      LOGGER.info("start doBusinessValiddate");
      validateCompanyWhetherEquals()
          .and(validateInAndOutAllInfoWhetherEquals()).test(temp);
      LOGGER.info("end doBusinessValiddate");
      return true;
    };

  }

  /**
   * Collects the referenced numbers into sets so that each kind is queried once for the whole list
   * rather than per row. It then maps every number to its first effective date and compares that
   * date with each row's plandate.
   */
  public  Predicate<List<EntryImportWrapper>>   validateBusinessFieldDate(){
    return entryImportWrappers -> {
      Set<String> stPositionSet =new HashSet<>();
      Set<String> positionSet =new HashSet<>();
      Set<String> jobSet =new HashSet<>();
      Set<String> evaluationJobSet =new HashSet<>();

      for (EntryImportWrapper entryImportWrapper : entryImportWrappers) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        // The evaluation job is optional and is gathered for every row, whatever the post pattern.
        JSONObject evaluationJob= jsonObject.getJSONObject("aevaluationjob");
        if(evaluationJob!=null){
          evaluationJobSet.add(evaluationJob.getString("number"));
        }
        String postPattern = jsonObject.getString("postpattern");
        // Uses the same label comparison as doCommonValiddate, so the reference field read in each
        // branch is the one made required there.
        if (ResManager.loadKDString("岗位", "EntryImportValidateServiceImpl_28", "hr-hdm-business", new Object[0]).equals(postPattern)) {
          // Assumes aposition is present; rows whose required-field checks recorded an error were
          // filtered out before this predicate runs.
          String positionNumber = jsonObject.getJSONObject("aposition").getString("number");
          positionSet.add(positionNumber);
        } else if (ResManager.loadKDString("职位", "EntryImportValidateServiceImpl_30", "hr-hdm-business", new Object[0]).equals(postPattern)) {
          String jobNumber = jsonObject.getJSONObject("ajob").getString("number");
          jobSet.add(jobNumber);
        } else if (ResManager.loadKDString("标准岗位", "EntryImportValidateServiceImpl_29", "hr-hdm-business", new Object[0]).equals(postPattern)) {
          String stPositionNumber = jsonObject.getJSONObject("astposition").getString("number");
          stPositionSet.add(stPositionNumber);
        }
      }
      // Positions and standard positions are looked up as of the current moment, while the two job
      // lookups pass null as the date argument.
      Map<String, Object> stPosition = AdminOrgExternalService.getInstance().queryStdPositionByNumber(new ArrayList<>(stPositionSet), new Date());
      Map<String, Object> position = AdminOrgExternalService.getInstance().queryPositionHisByNumber(new ArrayList<>(positionSet), new Date());
      Map<String, Object>   jobHisSimpleInfo= JobExternalService.getInstance().invokeQueryJobHisSimpleInfo(new ArrayList<>(jobSet),null);
      Map<String, Object> evaluataionJob= JobExternalService.getInstance().invokeQueryJobHisSimpleInfo(new ArrayList<>(evaluationJobSet), null);

      // Each result is reduced to a map from number to firstbsed; a null or unreadable result
      // yields an empty map, which skips that kind of date check.
      Map<String,Date> stpostionNumberAndDate=preResolveDate(stPosition);
      Map<String,Date> positionNumberAndDate=preResolveDate(position);
      Map<String,Date> jobNumberAndDate=preResolveDate(jobHisSimpleInfo);
      Map<String,Date> evaluationJobNumberAndDate=preResolveDate(evaluataionJob);


      compareDate(entryImportWrappers,stpostionNumberAndDate,positionNumberAndDate,jobNumberAndDate,evaluationJobNumberAndDate);
      return true;
    };
  }


  /**
   * For each row, an evaluation-job check runs first, then one check for the reference field that
   * matches the post pattern. A number absent from its map means no effective date is known, and
   * the row passes that check.
   */
  private void compareDate(List<EntryImportWrapper> entryImportWrappers,Map<String,Date> stpostionNumberAndDate,
                           Map<String,Date> positionNumberAndDate,
                           Map<String,Date> jobNumberAndDate,
                           Map<String,Date> evaluationJobNumberAndDate){

    entryImportWrappers.forEach(entryImportWrapper->{
      JSONObject jsonObject = entryImportWrapper.getJsonObject();
      Date userInputDate;   // 调动日期
      try {
        // fastjson's getDate throws when the value can't be read as a date. The catch records a
        // format message, and the return inside the lambda skips only this row.
        userInputDate=jsonObject.getDate("plandate");
      }catch (Exception exception){
        entryImportWrapper.setCompleteValidResult("compareDate", ResManager.loadKDString("输入的调动日期格式有误，请检查",
                "EntryImportValidateServiceImpl_33", "hr-hdm-business", new Object[0]));
        LOGGER.info("compareDate dateformat exception ",exception);
        return;
      }
      // This yyyy-MM-dd text is what the messages below show in place of %s.
      String formatDate=	HRDateTimeUtils.format(userInputDate, "yyyy-MM-dd");
      String postPattern = jsonObject.getString("postpattern");
      JSONObject evaluationJobJson= jsonObject.getJSONObject("aevaluationjob");   // 评定职位
      if(evaluationJobJson!=null){
        String evaluationJobNumber=evaluationJobJson.getString("number");
        Date date = evaluationJobNumberAndDate.get(evaluationJobNumber);
        if(date!=null){
          // Date.before is strict, so a transfer on the very day the evaluation job takes effect
          // passes, while a plan date ten days earlier than firstbsed is flagged.
          boolean before= userInputDate.before(date);   //当前所填的评定职位的生效日期  大于调动日期
          if(before){
            // This key differs from the one the pattern checks use, so an evaluation-job message
            // is stored apart from a position or job message for the same row.
            entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate1",
                    String.format(ResManager
                            .loadKDString("当前所填的评定职位的生效日期晚于%s", "", "", new Object[0]), formatDate));
          }
        }
      }
      // At most one of the three branches applies; a post pattern matching none of the labels gets
      // no position or job date check.
      if (ResManager
          .loadKDString("岗位", "EntryImportValidateServiceImpl_28", "hr-hdm-business",
              new Object[0])
          .equals(postPattern)) {

        String positionNumber = jsonObject.getJSONObject("aposition").getString("number");
        Date positionFirstBesd = positionNumberAndDate.get(positionNumber);
        if (positionFirstBesd != null) {
          boolean postionBefore = userInputDate.before(positionFirstBesd);   //当前所填的岗位的生效日期  大于调动日期
          if (postionBefore) {
            entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                String.format(ResManager
                    .loadKDString("当前所填的岗位的生效日期晚于%s", "", "", new Object[0]), formatDate));
          }
          return;
        }

      } else if (ResManager
          .loadKDString("职位", "EntryImportValidateServiceImpl_30", "hr-hdm-business",
              new Object[0])
          .equals(postPattern)) {
        String jobNumber = jsonObject.getJSONObject("ajob").getString("number");
        Date jobFirstBesd = jobNumberAndDate.get(jobNumber);
        if (jobFirstBesd != null) {
          boolean jobBefore = userInputDate.before(jobFirstBesd);
          if (jobBefore) {
            entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                String.format(ResManager
                    .loadKDString("当前所填的任职职位的生效日期晚于%s", "", "", new Object[0]), formatDate));
          }
          return;
        }
      } else if (ResManager
          .loadKDString("标准岗位", "EntryImportValidateServiceImpl_29", "hr-hdm-business",
              new Object[0])
          .equals(postPattern)) {
        String stpositionNumber = jsonObject.getJSONObject("astposition").getString("number");
        Date firstBsed = stpostionNumberAndDate.get(stpositionNumber);
        if (firstBsed != null) {
          boolean before = userInputDate.before(firstBsed);   //当前所填的标准岗位的生效日期  大于调动日期
          if (before) {
            entryImportWrapper.getValidateContext().setCompleteValidResult("validateBusinessFieldDate",
                String.format(ResManager
                    .loadKDString("当前所填的标准岗位的生效日期晚于%s", "", "", new Object[0]), formatDate));
          }
        }
        return;
      }

    });

  }

  /**
   * 将查询结果解析为编码与生效日期的映射
   */
  private Map<String,Date> preResolveDate(Map<String,Object> invokeResult){
    // A null call result yields an empty map, so no date comparison happens for that kind of
    // reference.
    if(invokeResult ==null){
      return new HashMap<>(16);
    }
    // The service result carries its rows under "data", either as a DynamicObjectCollection or as
    // a list of maps; both are read with the same filter.
    Object data = invokeResult.get("data");

    if(data instanceof  DynamicObjectCollection){
      DynamicObjectCollection maps = (DynamicObjectCollection) data;
      // Rows missing either number or firstbsed are dropped, and if two rows share a number, the
      // merge keeps the first one's date.
      return maps.stream().filter(temp-> temp.get("firstbsed")!=null&& temp.get("number")!=null ).collect(Collectors.toMap(temp->(String) temp.get("number"), temp->(Date) temp.get("firstbsed"),(k1,k2)->k1));
    }

    if(data instanceof  List){
      List<Map<String,Object>> maps = (List<Map<String, Object>>) data;
      return maps.stream().filter(temp-> temp.get("firstbsed")!=null&& temp.get("number")!=null ).collect(Collectors.toMap(temp->(String) temp.get("number"), temp->(Date) temp.get("firstbsed"),(k1,k2)->k1));
    }
    // Any other data type, including a missing "data" entry, gives an empty map.
    return new HashMap<>(16);
  }

  /**
   * 校验 公司是否被更改
   */
  private Predicate<EntryImportWrapper> validateCompanyWhetherEquals() {
    // Records at most one message per row, always under the acompany key.
    return temp -> {
      LOGGER.info("start validateCompanyWhetherEquals");

      JSONObject jsonObject = temp.getJsonObject();
      ValidateContext validateContext = temp.getValidateContext();

      JSONObject affactionJSON = jsonObject.getJSONObject("affaction");
      Long affctionId = affactionJSON.getLongValue("id");

      Long bcompany = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "bcompany");
      Long acompany = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "acompany");

      // This assumes both companies are present. When they are equal, 1060/201060 raise the
      // cross-company error, and when they differ, 1050/201050 raise the within-company error.
      // Other action ids, and an action number that matched nothing (id 0), are not checked.
      boolean comRemained = bcompany.equals(acompany);

      /**
       *  跨公司调动时，调入公司不能等于调出公司
       */
      if (comRemained && (1060L == affctionId.longValue() || 201060L == affctionId.longValue())) {
        validateContext.setCompleteValidResult("acompany", ResManager.loadKDString("跨公司调动下，调入公司应不等于调出公司", "EntryImportValidateServiceImpl_14", "hr-hdm-business", new Object[0]));
      } else if (!comRemained && (1050L == affctionId.longValue() || 201050L == affctionId.longValue())) {
        /**
         * 公司内调动下，调入公司应等于调出公司
         */
        validateContext.setCompleteValidResult("acompany", ResManager.loadKDString("公司内调动下，调入公司应等于调出公司", "EntryImportValidateServiceImpl_13", "hr-hdm-business", new Object[0]));
      }
      LOGGER.info("end validateCompanyWhetherEquals");
      return true;
    };
  }

  /**
   * 校验 调入，调出信息字段是否完全相同
   */
  private Predicate<EntryImportWrapper> validateInAndOutAllInfoWhetherEquals() {
    // Compares before and after values pair by pair with fieldRemained. The row is rejected only
    // when every compared pair matches and the action is one of the preset ids.
    return temp -> {
      LOGGER.info("start validateInAndOutAllInfoWhetherEquals");
      JSONObject jsonObject = temp.getJsonObject();
      ValidateContext validateContext = temp.getValidateContext();
      /**
       * 比对所有 bx 和 ax 相同
       */
      Predicate<JSONObject> validate = fieldRemained(
          "bcompany", "acompany", "0"
      ).and(fieldRemained(
          "borg", "aorg", "0"
      ));

      //按任岗模式比对岗位、标准岗位或职位
      String postPattern = temp.getJsonObject().getString("postpattern");
      // A row without a post pattern is not compared at all, not even on company and department.
      if (postPattern == null) {
        return true;
      }
      // The post pattern picks which reference pair is added to company and department. For
      // example, a standard-position row with the same company, department and standard position
      // before and after counts as unchanged.
      boolean allFieldEquals;
      if (ResManager.loadKDString("岗位", "EntryImportValidateServiceImpl_28", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        allFieldEquals = validate.and(fieldRemained(
            "bposition", "aposition", "0"
        )).test(jsonObject);
      } else if (ResManager.loadKDString("标准岗位", "EntryImportValidateServiceImpl_29", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        allFieldEquals = validate.and(fieldRemained(
            "bstposition", "astposition", "0"
        )).test(jsonObject);
      } else if (ResManager.loadKDString("职位", "EntryImportValidateServiceImpl_30", "hr-hdm-business", new Object[0]).equals(postPattern)) {
        allFieldEquals = validate.and(fieldRemained(
            "bjob", "ajob", "0"
        )).test(jsonObject);
      } else {
        // An unrecognized post pattern is judged on company and department alone.
        allFieldEquals = validate.test(jsonObject);
      }
      // Identical before and after data is accepted for other actions; only the four preset ids
      // raise this message.
      if (allFieldEquals) {
        if (isPresetAffaction(jsonObject)) {
          validateContext.setCompleteValidResult("validateInAndOutAllInfoWhetherEquals", ResManager.loadKDString("当前调入信息与调出信息一致导致无法发起该批量调动，请重新核实", "EntryImportValidateServiceImpl_23", "hr-hdm-business", new Object[0]));
        }
      }
      LOGGER.info("end validateInAndOutAllInfoWhetherEquals");
      return true;
    };
  }

  /**
   * 判断操作字段是否为预设操作字段
   */
  private boolean isPresetAffaction(JSONObject jsonObject) {
    // These are the same four action ids that validateCompanyWhetherEquals checks; a missing id
    // reads as 0 and returns false.
    JSONObject affactionJSON = jsonObject.getJSONObject("affaction");
    Long affctionId = affactionJSON.getLongValue("id");
    return (1060L == affctionId.longValue()
        || 201060L == affctionId.longValue()
        || 1050L == affctionId.longValue()
        || 201050L == affctionId.longValue()
    );
  }

  /**
   * 校验调动日期
   */
  private Predicate<List<EntryImportWrapper>> validateTransferDate() {
    // Makes one service call per row to fetch the employment relation of bdepemp. It then compares
    // both the plan date and the optional last working day in the old department with that
    // relation's startdate.
    return entryImportWrapper -> {
      entryImportWrapper.forEach(temp -> {

        JSONObject jsonObject = temp.getJsonObject();

        //获取人员的任职经历信息
        Long bDepempId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "bdepemp");
        Map<String, Object> map = ITransferBillService.getInstance().getEmpOrgrel(bDepempId);

        // Without a startdate, neither date is checked.
        Date minDate = (Date) map.get("startdate");
        if (minDate != null) {
          Date transferDate = TransferCommonUtil.string2Date.apply(jsonObject.getString("plandate"));
          // before is strict, so a plan date equal to the start date passes.
          if (transferDate.before(minDate)) {
            String errormsg = ResManager.loadKDString("调动日期应大于生效的全职任职经历开始日期", "EntryImportValidateServiceImpl_17", "hr-hdm-business", new Object[0]);
            temp.getValidateContext().setCompleteValidResult("validateTransferDate_1", errormsg);
          }
        }
        // The last working day is optional; when it is absent, this row is done.
        String transferOutLastdate = jsonObject.getString("transferoutlastdate");
        if (transferOutLastdate == null) {
          return;
        }

        Date transferoutlastdate = TransferCommonUtil.string2Date.apply(transferOutLastdate);
        // Equal dates pass here too. The two date checks use separate keys, so one row can carry
        // both messages.
        if (minDate != null && transferoutlastdate != null && transferoutlastdate.before(minDate)) {
          String errormsg = ResManager.loadKDString("调出部门最后工作日应大于等于生效的全职任职经历开始日期", "EntryImportValidateServiceImpl_26", "hr-hdm-business", new Object[0]);
          temp.getValidateContext().setCompleteValidResult("validateTransferDate_2", errormsg);
        }
      });

      return true;
    };
  }

  //校验重复数据
  private Predicate<List<EntryImportWrapper>> validateRepeat() {
    // Groups rows by the raw personnumber value; rows without one are left to the required-field
    // check.
    return entryImportWrapper -> {
      Map<Object, List<EntryImportWrapper>> rowsByPersonNumber =
          entryImportWrapper.stream().filter(temp -> (temp.getJsonObject().get("personnumber") != null))
              .collect(Collectors.groupingBy(temp -> (temp.getJsonObject().get("personnumber"))));

      rowsByPersonNumber.forEach((key, value) -> {
        // Every row in a group of two or more is flagged, not just the later ones; three rows with
        // one number give three messages.
        if (value.size() > 1) {
          for (EntryImportWrapper importWrapper : value) {
            importWrapper.getValidateContext().setCompleteValidResult("repeat", String.format(ResManager.loadKDString("存在多条针对工号%s的调动数据", "EntryImportValidateServiceImpl_18", "hr-hdm-business", new Object[0])
                , importWrapper.getJsonObject().getString("personnumber")));
          }
        }
      });
      return true;
    };
  }

  //校验许可信息
  private Predicate<List<EntryImportWrapper>> validateLicence() {
    // Checks licences in a single call for all distinct person ids.
    return entryImportWrapper -> {
      String message = ResManager.loadKDString("未检查到许可人员", "EntryImportValidateServiceImpl_19", "hr-hdm-business", new Object[0]);
      try {
        // Rows sharing a person id collapse to the first such row, so only that row can receive a
        // licence message.
        Map<Long, EntryImportWrapper> personIdMap = toEntryImportWrapperMap(entryImportWrapper,"person");
        Map<Long, Map<String, Object>> license = HRCertValidateServiceHelper.checkPersonLicenses(new ArrayList<>(personIdMap.keySet()));
        // An empty or null answer is treated as no licensed person found, and every mapped row is
        // flagged.
        if (license == null || license.isEmpty()) {
          personIdMap.forEach((personId, entryImportData) -> {
            entryImportData.getValidateContext().setCompleteValidResult("validateLicence", message);
          });
        } else {
          personIdMap.forEach((personId, entryImportData) -> {
            Map<String, Object> personInfo = license.get(personId);
            // A person missing from the answer, or with status true, passes; a false status builds
            // a message from the returned name and number.
            if (personInfo == null || personInfo.isEmpty() || (Boolean) personInfo.get("status")) {
              return;
            }
            String name = (String) personInfo.get("name");
            String number = (String) personInfo.get("number");
            String message1 = String.format(Locale.ROOT, ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起调动，请联系系统管理员确认许可信息！",
                    "EntryImportValidateServiceImpl_21", "hr-hdm-business", new Object[0]), name, number);
            entryImportData.getValidateContext().setCompleteValidResult("validateLicence", message1);
          });
        }
      } catch (Exception e) {
        // 抛异常的话，报未检查到许可人员
        entryImportWrapper.forEach(temp -> {
          // Unlike the empty-answer case, this loop flags every row of the list, including rows
          // that were dropped from the person-id map.
          temp.getValidateContext().setCompleteValidResult("validateLicence", message);
        });
        LOGGER.error(e);
      }
      return true;
    };
  }


  //检查是否存在重复提交
  private Predicate<List<EntryImportWrapper>> checkRepeatInDb() {
    // Looks up bills already submitted for each bdepemp and blocks rows whose employee is already
    // in a transfer flow.
    return entryImportWrapper -> {
      LOGGER.info("start EntryImportValidateServiceImpl checkRepeatInDb");
      try {
        // As with the licence map, duplicate bdepemp ids keep only the first row, so only that row
        // can get the message.
        Map<Long, EntryImportWrapper> bdepempIdMap = toEntryImportWrapperMap(entryImportWrapper, "bdepemp");
        DynamicObjectCollection submitTransferBillById = TransferBillRepository.getInstance().getSubmitTransferBillById(new ArrayList(bdepempIdMap.keySet()));
        submitTransferBillById.forEach(temp -> {
          EntryImportWrapper dbExist = bdepempIdMap.get(temp.getLong("bdepemp"));
          if (dbExist != null) {
            // Batch transfer bills report their batch bill number through mid.billno; other bills
            // report their own billno.
            if (TransferTypeEnum.BATCH.getType().equals(temp.getLong("transfertype"))) {
              dbExist.getValidateContext().setCompleteValidResult("checkRepeatInDb", String.format(ResManager.loadKDString("%1$s已处于调动流程中，批量调动单据编号为%2$s，无法发起调动，请重新选择调动人员。","EntryImportValidateServiceImpl_27","hr-hdm-business",new Object[0]),
                  dbExist.getJsonObject().getString("ename"), temp.getString("mid.billno")));

            } else {
              dbExist.getValidateContext().setCompleteValidResult("checkRepeatInDb", String.format(ResManager.loadKDString("%1$s已处于调动流程中，调动单据编码为%2$s，无法发起调动，请重新选择调动人员。","EntryImportValidateServiceImpl_20","hr-hdm-business",new Object[0]),
                  dbExist.getJsonObject().getString("ename"), temp.getString("billno")));
            }
          }
        });
      } catch (Exception exception) {
        // A failed lookup is only logged, and the rows pass this check.
        LOGGER.info("error EntryImportValidateServiceImpl checkRepeatInDb", exception);
        return true;
      } finally {
        LOGGER.info("end EntryImportValidateServiceImpl checkRepeatInDb");
      }
      return true;
    };
  }

  /**
   * Queries the target department and target company of all rows in one call, and rejects rows
   * where either one is flagged as virtual.
   */
  private Predicate<List<EntryImportWrapper>> checkVirtualOrg() {
    return entryImportWrapper -> {
      LOGGER.info("start EntryImportValidateServiceImpl checkVirtualOrg");
      try {
        Set<Long> aOrgIds = entryImportWrapper.stream()
                .map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg")).collect(Collectors.toSet());
        Set<Long> aCompanyIds = entryImportWrapper.stream()
                .map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(),"acompany")).collect(Collectors.toSet());
        Set<Long> orgIds = new HashSet<>(aOrgIds);
        // Department and company ids share one set, so an id used both ways is queried only once.
        orgIds.addAll(aCompanyIds);
        AdminOrgExternalService adminOrgService = AdminOrgExternalService.getInstance();
        Map<String, Map<String, Object>> adminOrgInfoMap = adminOrgService.invokeAdminOrgInfoQuery(new ArrayList<>(orgIds));
        // When no org info comes back, no row is flagged.
        if(CollectionUtils.isEmpty(adminOrgInfoMap)){
          return true;
        }
        entryImportWrapper.forEach(temp -> {
          Long aOrgId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aorg");
          // The info map is keyed by the id's string form, hence the string concatenation.
          Map<String, Object> aOrgInfo = adminOrgInfoMap.get("" +aOrgId);
          // The flag is compared through its string form, so both a Boolean true and the text
          // "true" match.
          if(aOrgInfo != null && HRStringUtils.equals(aOrgInfo.get(IS_VIRTUAL_ORG) + "", "true")){
            temp.setCompleteValidResult("checkOrgIsVirtualOrg", String.format(ResManager.loadKDString("调入部门%1$s为虚拟组织，请修改",
                    "EntryImportValidateServiceImpl_34", "hr-hdm-business", new Object[0]), aOrgInfo.get("name")));
          }
          Long aCompanyId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "acompany");
          Map<String, Object> aCompanyInfo = adminOrgInfoMap.get("" +aCompanyId);
          if(aCompanyInfo != null && HRStringUtils.equals(aCompanyInfo.get(IS_VIRTUAL_ORG) + "", "true")){
            temp.setCompleteValidResult("checkCompanyIsVirtualOrg", String.format(ResManager.loadKDString("调入公司%1$s为虚拟组织，请修改",
                    "EntryImportValidateServiceImpl_35", "hr-hdm-business", new Object[0]), aCompanyInfo.get("name")));
          }
        });
      } catch (Exception exception) {
        // Failures are logged and leave every row unflagged.
        LOGGER.info("error EntryImportValidateServiceImpl checkVirtualOrg", exception);
        return true;
      } finally {
        LOGGER.info("end EntryImportValidateServiceImpl checkVirtualOrg");
      }
      return true;
    };
  }

  /**
   * Keys each row by the Long read from fieldKey; on a duplicate key, the merge keeps the earlier
   * row and drops the later ones.
   */
  private Map<Long, EntryImportWrapper> toEntryImportWrapperMap(List<EntryImportWrapper> entryImportWrapper, String fieldKey) {
    return entryImportWrapper.stream().collect(Collectors.toMap(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), fieldKey), temp -> temp, (k1, k2) -> k1));
  }

  /**
   * 人员变动交叉校验
   */
  private Predicate<List<EntryImportWrapper>> excuteBatchPersonChangeCrossValidate() {
    // Sends one parameter map per row that has an action to the personnel-change service. For each
    // bdepemp the service reports, it records the first overlapping change that blocks the
    // transfer.
    return entryImportWrappers -> {
      LOGGER.info("start EntryImportValidateServiceImpl excuteBatchPersonChangeCrossValidate");
      try {
        // The capacity is twice the row count, for example 32 for 16 rows, which holds every row
        // without a resize.
        Map<Long, EntryImportWrapper> map = new HashMap<>(entryImportWrappers.size() << 1);
        List<Map<String, Object>> params = new ArrayList<>();
        entryImportWrappers.forEach(temp -> {
          Long actionId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(),"affaction");
          // Rows without an action id, or whose id is 0, are neither sent nor mapped.
          if (actionId == null || actionId == 0) {
            return;
          }
          Map<String, Object> paramMap = buildPersonChangeOverlapCheckParam(temp.getJsonObject());
          params.add(paramMap);
          // Unlike toEntryImportWrapperMap, put keeps the last row for a repeated bdepemp,
          // although a parameter map is still sent for each of those rows.
          map.put(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(),"bdepemp"), temp);
        });

        // With nothing to send, there is nothing to check.
        if (params.size() < 1) {
          return true;
        }
        Map<String, Object> perChgResult = PersonalChangeExternalService.getInstance().invokerBatchPerChgCrossValidate(params);
        // A false success flag marks each row under the crossinterface key with code 9, meaning it
        // was not cross-checked.
        if (!(boolean)perChgResult.get("success")) {
          entryImportWrappers.forEach(temp -> {
            ValidateContext context = temp.getValidateContext();
            if (!context.getValidateResult().containsKey("excuteBatchPersonChangeCrossValidate")) {
              context.setResult("crossinterface", "Invoke crossinterface Exception.", "9");
            }
          });
          LOGGER.error("excuteBatchPersonChangeCrossValidate result is error , the result is :[{}]", perChgResult);
          return true;
        }
        // The data maps each bdepemp id to the list of check results for that employee.
        Map<Long, List<Map<String, Object>>> crossValidateMap = (Map<Long, List<Map<String, Object>>>) perChgResult.get("data");
        crossValidateMap.forEach((depempId, result) -> {
          EntryImportWrapper entryImportWrapper = map.get(depempId);

          // A crossValidRes of "0" means no conflict. The first other result produces the message,
          // and the break limits each row to one message.
          for (Map<String, Object> temp : result) {
            String crossValidRes =(String) temp.get("crossValidRes");
            if (crossValidRes.equals("0")) {
              continue;
            }
            String billNo = (String) temp.get("billNo");
            String ename = entryImportWrapper.getJsonObject().getString("ename");
            // effectTime holds epoch milliseconds and is converted to a Date only for display.
            long quitEffectTime = (long) temp.get("effectTime");
            Date quitEffectDate = new Date(quitEffectTime);
            String actionName = (String) temp.get("actionName");
            String quitTime = HRDateTimeUtils.formatDate(quitEffectDate,null);
            // MessageFormat fills every {1} with the action name, so the name appears three times
            // in the message.
            entryImportWrapper.getValidateContext().setCompleteValidResult("excuteBatchPersonChangeCrossValidate", MessageFormat.format(
                    ResManager.loadKDString("{0}已处于{1}流程中，{1}日期为{2}，{1}单据编号为{3}，无法发起调动，请修改调动日期。",
                    "EntryImportValidateServiceImpl_31", "hr-hdm-business", new Object[0]),  ename, actionName, quitTime, billNo));
            break;

          }
        });
      } catch (Exception exception) {
        // Any exception is logged and, as when the interface reports failure, every row without
        // a cross-validation error gets result code "9" under "crossinterface".
        LOGGER.error("error EntryImportValidateServiceImpl excuteBatchPersonChangeCrossValidate", exception);
        entryImportWrappers.forEach(temp -> {
          ValidateContext context = temp.getValidateContext();
          if (!context.getValidateResult().containsKey("excuteBatchPersonChangeCrossValidate")) {
            context.setResult("crossinterface", "Invoke crossinterface Exception.", "9");
          }
        });
        return true;
      } finally {
        LOGGER.info("end EntryImportValidateServiceImpl excuteBatchPersonChangeCrossValidate");
      }
      return true;
    };
  }

  // 交叉校验的操作类型，QUIT 为离职
  enum CrossActionEnum implements Supplier<CrossActionEnum> {
    /**
     * OTHER is the fallback that getAction returns when no constant's id matches.
     */
    OTHER("9999"),
    QUIT("1020");

    private String actionId;

    CrossActionEnum(String actionId) {
      this.actionId = actionId;
    }

    public String getActionId() {
      return actionId;
    }

    /**
     * Scans the constants for one whose id equals the given text; for example, "1020" gives QUIT,
     * and any other text gives OTHER.
     */
    static CrossActionEnum getAction(String action) {

      CrossActionEnum[] enumConstants = CrossActionEnum.class.getEnumConstants();

      // orElseGet needs a Supplier, and OTHER qualifies because the enum implements Supplier and
      // returns itself.
      return Arrays.asList(enumConstants).stream().filter(actionEnum -> HRStringUtils.equals(action, actionEnum.getActionId())).findFirst().orElseGet(OTHER);
    }

    /**
     * Returning this is what lets each constant serve as its own Supplier.
     */
    @Override
    public CrossActionEnum get() {
      return this;
    }
  }

  //构建人员变动交叉校验参数
  private Map<String, Object> buildPersonChangeOverlapCheckParam(JSONObject transferBill) {
    // Every value is a string except effectTime, which is the epoch milliseconds of realitydate
    // rather than plandate.
    Map<String, Object> params = new HashMap<>();
    params.put("billNo", transferBill.getString("billno"));
    params.put("actionId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill,"affaction")));
    // realitydate must be present; otherwise getTime throws, and the caller's catch marks the rows
    // with code 9.
    params.put("effectTime", transferBill.getDate("realitydate").getTime());
    // String.valueOf on a null Long gives "null", so that text is what the service receives for a
    // missing id.
    params.put("personId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill,"person")));
    params.put("employeeId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill,"bemployee")));
    // managingScopeId is taken from bcmp.
    params.put("managingScopeId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill,"bcmp")));
    params.put("depEmpId", String.valueOf(JsonObjectUtil.jsonObject2Long.apply(transferBill,"bdepemp")));
    return params;
  }

  /**
   * 判断字段前后值是否相同
   *
   * @param bFieldName 调出字段名
   * @param aFieldName 调入字段名
   * @param fieldType "0" 按 Long 比较，"1" 按字符串比较
   */
  private Predicate<JSONObject> fieldRemained(String bFieldName, String aFieldName, String fieldType) {
    // The result starts as true, so a fieldType other than "0" or "1" compares nothing and reports
    // the fields as equal.
    return jsonObject -> {
      boolean result = true;
      try {
        if (fieldType.equals("0")) {
          Long bField = JsonObjectUtil.jsonObject2Long.apply(jsonObject, bFieldName);
          // A null before-value sets false, and calling equals on it then throws. The catch logs
          // the error, the false is returned, and so a missing before-value never counts as
          // unchanged.
          if (bField == null) {
            result = false;
          }
          Long aField = JsonObjectUtil.jsonObject2Long.apply(jsonObject, aFieldName);
          // Long.equals compares values, so ids 100 and 100 match, while a null after-value never
          // matches.
          result = bField.equals(aField);
          LOGGER.info("fieldRemained  bFieldName:{} , aFieldName:{} , bField:{} , aField:{} , fieldType:{}", bFieldName, aFieldName, bField, aField, fieldType);
        } else if (fieldType.equals("1")) {
          String bField = JsonObjectUtil.jsonObject2String.apply(jsonObject, bFieldName);
          if (bField == null) {
            result = false;
          }
          String aField = JsonObjectUtil.jsonObject2String.apply(jsonObject, aFieldName);
          result = bField.equals(aField);
          LOGGER.info("fieldRemained bFieldName:{} , aFieldName:{} , bField:{} , aField:{} , fieldType:{}", bFieldName, aFieldName, bField, aField, fieldType);
        }
      } catch (Exception exception) {
        // The value returned after an exception is whatever result held when the exception was
        // thrown.
        LOGGER.error("jsonObject : {} ,fieldRemained  bFieldName:{} , aFieldName:{} ", jsonObject.toString(), bFieldName, aFieldName);
      }
      return result;
    };
  }
}
