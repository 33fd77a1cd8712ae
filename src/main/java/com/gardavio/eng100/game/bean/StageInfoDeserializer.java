/*
 * Builds a StageInfo from a JSON object field by field, reading each number only when its key is
 * present and not null, so absent keys leave 0. AnswerInfo text goes through
 * TextFormatUtils.decodeUrl and then the StageInfo setter, and any other shape of AnswerInfo
 * becomes "". Input that is not an object yields zeros and a null AnswerInfo.
 */
package com.gardavio.eng100.game.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.utils.TextFormatUtils;

import java.lang.reflect.Type;

public class StageInfoDeserializer implements JsonDeserializer<StageInfo> {

  @Override
  public StageInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {

    StageInfo stageInfo = new StageInfo();
    if (json != null && json.isJsonObject()) {
      JsonObject jsonObject = json.getAsJsonObject();
      JsonElement stageNum = jsonObject.get("StageNum");
      JsonElement mark = jsonObject.get("Mark");
      JsonElement level = jsonObject.get("Level");
      JsonElement status = jsonObject.get("Status");
      JsonElement stageTime = jsonObject.get("StageTime");
      JsonElement answerInfo = jsonObject.get("AnswerInfo");
      // getAsInt also accepts numeric strings, so "StageNum":"3" gives 3, but text such as "x"
      // throws out of deserialize.
      if (stageNum != null && !stageNum.isJsonNull()) {
        stageInfo.setStageNum(stageNum.getAsInt());
      }
      if (mark != null && !mark.isJsonNull()) {
        stageInfo.setMark(mark.getAsInt());
      }
      if (level != null && !level.isJsonNull()) {
        stageInfo.setLevel(level.getAsInt());
      }
      if (status != null && !status.isJsonNull()) {
        stageInfo.setStatus(status.getAsInt());
      }
      if (stageTime != null && !stageTime.isJsonNull()) {
        // Read as a long, so time values beyond int range are kept.
        stageInfo.setStageTime(stageTime.getAsLong());
      }
      // Numbers and booleans are primitives too, so 12 becomes the text "12" before decoding.
      if (answerInfo != null && answerInfo.isJsonPrimitive()) {
        String answerInfoStr = answerInfo.getAsString();
        stageInfo.setAnswerInfo(TextFormatUtils.decodeUrl(answerInfoStr));
      } else if (answerInfo != null && answerInfo.isJsonNull()) {
        stageInfo.setAnswerInfo("");
      } else {
        stageInfo.setAnswerInfo("");
      }
    }

    return stageInfo;
  }
}
