/*
 * Fills the map handed to loadInto with the seventeen routes of the "fullmarks" group, each an
 * ACTIVITY target keyed by its own path. The method only writes into atlas and keeps no state, so
 * the caller owns the map and chooses when the group is loaded; a repeat call rewrites the same
 * keys. Each RouteMeta gets the group name "fullmarks", which matches the path prefix, plus a map
 * from extra name to an integer type code for what that target receives. Every route shares
 * priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.wh.listen.fullmarks.FullMarksAnswerController;
import com.wh.listen.fullmarks.FullMarksFirstController;
import com.wh.listen.fullmarks.FullMarksIntoController;
import com.wh.listen.fullmarks.FullMarksMainController;
import com.wh.listen.fullmarks.FullMarksQuestionReviewController;
import com.wh.listen.fullmarks.FullMarksResultController;
import com.wh.listen.fullmarks.FullMarksWrongQuestionAnswerController;
import com.wh.listen.fullmarks.FullMarksWrongQuestionController;
import com.wh.listen.fullmarks.HomeworkFullMarksWrongQuestionController;
import com.wh.listen.fullmarks.ListenSkillsSectionController;
import com.wh.listen.fullmarks.ListenSkillsWebController;
import com.wh.listen.fullmarks.QuestionBreakThroughController;
import com.wh.listen.fullmarks.QuestionDownloadController;
import com.wh.listen.fullmarks.QuestionReviewController;
import com.wh.listen.fullmarks.QuestionStageTestController;
import com.wh.listen.fullmarks.SpecialSectionController;
import com.wh.listen.fullmarks.WrongQuestionResultController;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$fullmarks implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each parameter map is a double-brace HashMap, an anonymous subclass filled in its
    // initializer, so its keys are unique and their order carries no meaning; a key put twice
    // would keep only its last code. This one declares 24 extras, and isPromptQuestion and
    // isTestReview are its only code-0 keys.
    atlas.put("/fullmarks/answer", RouteMeta.build(RouteType.ACTIVITY, FullMarksAnswerController.class, "/fullmarks/answer", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("partSign", 3); put("answerCode", 8); put("partID", 3); put("level", 3); put("resultData", 8); put("isPromptQuestion", 0); put("typeName", 8); put("answerType", 3); put("levelName", 8); put("isTestReview", 0); put("cell", 3); put("qPTitle", 8); put("version", 8); put("partName", 8); put("workID", 8); put("specialID", 8); put("actionType", 3); put("qPCode", 8); put("workType", 8); put("currentPager", 3); put("questionType", 8); put("specialTitle", 8); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // The largest map in the group, with 27 keys. isAnswered, status and dataStatus take code 8
    // like bookCode, not the code 0 that the two flags on /fullmarks/answer use, so a caller must
    // pass them in the kind that code 8 names.
    atlas.put("/fullmarks/firstpager", RouteMeta.build(RouteType.ACTIVITY, FullMarksFirstController.class, "/fullmarks/firstpager", "fullmarks", new HashMap<String, Integer>() {{put("partSign", 3); put("bookCode", 8); put("typeName", 8); put("cell", 3); put("partName", 8); put("workID", 8); put("isAnswered", 8); put("qPCode", 8); put("specialTitle", 8); put("userMark", 8); put("answerCode", 8); put("answerDate", 8); put("rightRate", 8); put("partID", 3); put("level", 3); put("userRanking", 8); put("answerType", 3); put("dataStatus", 8); put("levelName", 8); put("qPTitle", 8); put("version", 8); put("specialID", 8); put("workType", 8); put("questionType", 8); put("status", 8); put("bookType", 3); put("bookTitle", 8); }}, -1, Integer.MIN_VALUE));
    // Its five keys, bookCode, isAnswered, workType, workID and status, all appear on
    // /fullmarks/firstpager with the same code 8.
    atlas.put("/fullmarks/homeworkwrongquestion", RouteMeta.build(RouteType.ACTIVITY, HomeworkFullMarksWrongQuestionController.class, "/fullmarks/homeworkwrongquestion", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("isAnswered", 8); put("workType", 8); put("workID", 8); put("status", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/fullmarks/into", RouteMeta.build(RouteType.ACTIVITY, FullMarksIntoController.class, "/fullmarks/into", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("bookUrl", 8); put("bookName", 8); }}, -1, Integer.MIN_VALUE));
    // Lookup in atlas is by this exact string, so callers must use "/fullmarks/killsweb" as
    // written even though the target is ListenSkillsWebController.
    atlas.put("/fullmarks/killsweb", RouteMeta.build(RouteType.ACTIVITY, ListenSkillsWebController.class, "/fullmarks/killsweb", "fullmarks", new HashMap<String, Integer>() {{put("loadUrl", 8); put("title", 8); put("specialTitle", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/fullmarks/main", RouteMeta.build(RouteType.ACTIVITY, FullMarksMainController.class, "/fullmarks/main", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("bookPicture", 8); put("isPay", 8); put("isTeacher", 8); put("bookTitle", 8); }}, -1, Integer.MIN_VALUE));
    // levelList and questionTypeList are the only code-9 keys in this group. The nine keys are
    // those of /fullmarks/skillssection minus bookPicture and bookTitle.
    atlas.put("/fullmarks/questionbreakthrough", RouteMeta.build(RouteType.ACTIVITY, QuestionBreakThroughController.class, "/fullmarks/questionbreakthrough", "fullmarks", new HashMap<String, Integer>() {{put("partSign", 3); put("bookCode", 8); put("isPay", 8); put("partID", 3); put("levelList", 9); put("questionTypeList", 9); put("answerType", 3); put("isTeacher", 8); put("partName", 8); }}, -1, Integer.MIN_VALUE));
    // Codes belong to a route, not to a key name. bookType is 8 here but 3 on answer, firstpager,
    // questionreview and result, so a caller must match the entry of the route it opens.
    atlas.put("/fullmarks/questiondownload", RouteMeta.build(RouteType.ACTIVITY, QuestionDownloadController.class, "/fullmarks/questiondownload", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("partSign", 3); put("userMark", 8); put("answerCode", 8); put("answerDate", 8); put("rightRate", 8); put("partID", 3); put("level", 3); put("qCode", 8); put("typeName", 8); put("answerType", 3); put("levelName", 8); put("title", 8); put("cell", 3); put("workID", 8); put("specialID", 8); put("isAnswered", 8); put("questionType", 8); put("bookTitle", 8); put("bookType", 8); put("specialTitle", 8); }}, -1, Integer.MIN_VALUE));
    // Uses the same keys as /fullmarks/answer except that partName is dropped and reviewUrl and
    // bookTitle are added, giving 25. FullMarksQuestionReviewController serves this path, while
    // /fullmarks/wrongquestionreview goes to QuestionReviewController.
    atlas.put("/fullmarks/questionreview", RouteMeta.build(RouteType.ACTIVITY, FullMarksQuestionReviewController.class, "/fullmarks/questionreview", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("partSign", 3); put("resultData", 8); put("isPromptQuestion", 0); put("typeName", 8); put("isTestReview", 0); put("cell", 3); put("workID", 8); put("reviewUrl", 8); put("qPCode", 8); put("specialTitle", 8); put("answerCode", 8); put("partID", 3); put("level", 3); put("answerType", 3); put("levelName", 8); put("qPTitle", 8); put("version", 8); put("specialID", 8); put("actionType", 3); put("workType", 8); put("currentPager", 3); put("questionType", 8); put("bookTitle", 8); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // A null map takes the place of a HashMap because this target declares no extras, so no type
    // codes are registered for it.
    atlas.put("/fullmarks/questionstagetest", RouteMeta.build(RouteType.ACTIVITY, QuestionStageTestController.class, "/fullmarks/questionstagetest", "fullmarks", null, -1, Integer.MIN_VALUE));
    // questionPosition, promptType and showType join partID and level at code 3. This route
    // declares answerVersion and has no version key, unlike /fullmarks/answer.
    atlas.put("/fullmarks/result", RouteMeta.build(RouteType.ACTIVITY, FullMarksResultController.class, "/fullmarks/result", "fullmarks", new HashMap<String, Integer>() {{put("partSign", 3); put("bookCode", 8); put("answerCode", 8); put("partID", 3); put("level", 3); put("userRanking", 8); put("resultData", 8); put("answerType", 3); put("qPTitle", 8); put("workID", 8); put("specialID", 8); put("questionPosition", 3); put("promptType", 3); put("qPCode", 8); put("answerVersion", 8); put("workType", 8); put("showType", 3); put("questionType", 8); put("bookType", 3); }}, -1, Integer.MIN_VALUE));
    // Has the same eleven keys and codes as /fullmarks/specialsection on the next line, so one set
    // of extras suits both targets.
    atlas.put("/fullmarks/skillssection", RouteMeta.build(RouteType.ACTIVITY, ListenSkillsSectionController.class, "/fullmarks/skillssection", "fullmarks", new HashMap<String, Integer>() {{put("partSign", 3); put("bookCode", 8); put("bookPicture", 8); put("isPay", 8); put("partID", 3); put("levelList", 9); put("questionTypeList", 9); put("answerType", 3); put("isTeacher", 8); put("partName", 8); put("bookTitle", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/fullmarks/specialsection", RouteMeta.build(RouteType.ACTIVITY, SpecialSectionController.class, "/fullmarks/specialsection", "fullmarks", new HashMap<String, Integer>() {{put("partSign", 3); put("bookCode", 8); put("bookPicture", 8); put("isPay", 8); put("partID", 3); put("levelList", 9); put("questionTypeList", 9); put("answerType", 3); put("isTeacher", 8); put("partName", 8); put("bookTitle", 8); }}, -1, Integer.MIN_VALUE));
    // Declares only bookCode. The three wrongquestion routes after it add specialItemID,
    // specialItemName and questionTypeName, all with code 8.
    atlas.put("/fullmarks/wrongquestion", RouteMeta.build(RouteType.ACTIVITY, FullMarksWrongQuestionController.class, "/fullmarks/wrongquestion", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/fullmarks/wrongquestionanswer", RouteMeta.build(RouteType.ACTIVITY, FullMarksWrongQuestionAnswerController.class, "/fullmarks/wrongquestionanswer", "fullmarks", new HashMap<String, Integer>() {{put("bookCode", 8); put("answerCode", 8); put("resultData", 8); put("answerType", 3); put("isTestReview", 0); put("workID", 8); put("promptType", 3); put("actionType", 3); put("questionTypeName", 8); put("specialItemName", 8); put("questionJson", 8); put("workType", 8); put("specialItemID", 8); put("currentPager", 3); put("questionType", 8); }}, -1, Integer.MIN_VALUE));
    // Keeps eleven of /fullmarks/wrongquestionanswer's fifteen keys, dropping answerCode,
    // isTestReview, actionType and currentPager, and adds showType at code 3.
    atlas.put("/fullmarks/wrongquestionresult", RouteMeta.build(RouteType.ACTIVITY, WrongQuestionResultController.class, "/fullmarks/wrongquestionresult", "fullmarks", new HashMap<String, Integer>() {{put("promptType", 3); put("questionTypeName", 8); put("bookCode", 8); put("specialItemName", 8); put("resultData", 8); put("questionJson", 8); put("answerType", 3); put("workType", 8); put("specialItemID", 8); put("showType", 3); put("questionType", 8); put("workID", 8); }}, -1, Integer.MIN_VALUE));
    // Each of its seven keys appears with the same code 8 on /fullmarks/wrongquestionanswer, so
    // extras built for that route cover this one.
    atlas.put("/fullmarks/wrongquestionreview", RouteMeta.build(RouteType.ACTIVITY, QuestionReviewController.class, "/fullmarks/wrongquestionreview", "fullmarks", new HashMap<String, Integer>() {{put("questionTypeName", 8); put("bookCode", 8); put("specialItemName", 8); put("workType", 8); put("specialItemID", 8); put("questionType", 8); put("workID", 8); }}, -1, Integer.MIN_VALUE));
  }
}
