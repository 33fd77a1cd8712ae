/*
 * ARouter injector that copies four string extras from a CommonQuestionActivity's launching intent
 * into its @Autowired fields. ARouter.getInstance().inject(this) runs it.
 */
package com.gardavio.eng100.listentest.pro.common;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommonQuestionActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a CommonQuestionActivity, or the cast throws ClassCastException.
    CommonQuestionActivity substitute = (CommonQuestionActivity)target;
    substitute.itemName = substitute.getIntent().getStringExtra("itemName");
    // The extra key is spelled workID, unlike the field; getStringExtra leaves the field null when
    // the extra is absent.
    substitute.workId = substitute.getIntent().getStringExtra("workID");
    substitute.questionCode = substitute.getIntent().getStringExtra("questionCode");
    substitute.answerCode = substitute.getIntent().getStringExtra("answerCode");
  }
}
