/*
 * Copies the launching Intent's extras into the public fields of HomeworkReviewActivity once that
 * activity calls ARouter's inject. Each extra is read under the same key as the field it fills.
 */
package com.gardavio.eng100.listening.pro.homework;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter finds this class by its name, so inject(this) in the activity reaches it. Keys are case
 * sensitive: "Status" only matches an extra put under a capital S.
 */
public class HomeworkReviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HomeworkReviewActivity substitute = (HomeworkReviewActivity)target;
    // getStringExtra returns null when a key is missing, so each String field loses its "" default
    // unless the caller supplied that extra.
    substitute.bookCode = substitute.getIntent().getStringExtra("bookCode");
    substitute.bookTitle = substitute.getIntent().getStringExtra("bookTitle");
    substitute.titleText = substitute.getIntent().getStringExtra("titleText");
    substitute.titleAudio = substitute.getIntent().getStringExtra("titleAudio");
    substitute.bookType = substitute.getIntent().getStringExtra("bookType");
    substitute.questionType = substitute.getIntent().getStringExtra("questionType");
    substitute.qCode = substitute.getIntent().getStringExtra("qCode");
    substitute.workID = substitute.getIntent().getStringExtra("workID");
    substitute.workType = substitute.getIntent().getStringExtra("workType");
    substitute.Status = substitute.getIntent().getStringExtra("Status");
    // Int extras pass the field's current value as the fallback. A caller that omits "answerType"
    // therefore leaves the declared default of 1 in place.
    substitute.answerType = substitute.getIntent().getIntExtra("answerType", substitute.answerType);
    substitute.modelType = substitute.getIntent().getIntExtra("modelType", substitute.modelType);
    substitute.version = substitute.getIntent().getStringExtra("version");
    substitute.qPCode = substitute.getIntent().getStringExtra("qPCode");
    substitute.qPTitle = substitute.getIntent().getStringExtra("qPTitle");
    substitute.userRanking = substitute.getIntent().getStringExtra("userRanking");
    substitute.reviewUrl = substitute.getIntent().getStringExtra("reviewUrl");
  }
}
