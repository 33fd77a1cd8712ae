/*
 * Gson deserializer that fills a BarInfo from a JSON object whose keys are all optional. Null or
 * non-object input gives a default BarInfo, and each key is copied only when present, so absent
 * keys leave BarInfo's own defaults. The nested ShareData object is read the same way and attached
 * only when it is an object.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.BarInfo;

import java.lang.reflect.Type;

public class BarInfoDeserializer implements JsonDeserializer<BarInfo> {

    @Override
    public BarInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BarInfo barInfo = new BarInfo();

        // Returning a fresh BarInfo here means bad input never throws and always yields a usable
        // object.
        if(null == json || !json.isJsonObject())
            return barInfo;

        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement Title = jsonObject.get("Title");
        JsonElement TitleBar = jsonObject.get("TitleBar");
        JsonElement ShowFinish = jsonObject.get("ShowFinish");
        JsonElement ShowTitle = jsonObject.get("ShowTitle");
        JsonElement ShowBackLoad = jsonObject.get("ShowBackLoad");
        JsonElement Share = jsonObject.get("Share");
        JsonElement ShareData = jsonObject.get("ShareData");

        // The null checks only catch absent keys. An explicit JSON null is a JsonNull element, not
        // null, and its getAsString or getAsBoolean throws UnsupportedOperationException.
        if(null != Title)
            barInfo.setTitle(Title.getAsString());
        // getAsBoolean reads a JSON boolean directly and otherwise parses the text with
        // Boolean.parseBoolean, so "true" gives true (in any case), while "yes" or 1 gives false.
        if(null != TitleBar)
            barInfo.setTitleBar(TitleBar.getAsBoolean());
        if(null != ShowFinish)
           barInfo.setShowFinish(ShowFinish.getAsBoolean());
        if(null != ShowTitle)
          barInfo.setShowTitle(ShowTitle.getAsBoolean());
        if(null != ShowBackLoad)
            barInfo.setShowBackLoad(ShowBackLoad.getAsBoolean());
        if(null != Share)
            barInfo.setShare(Share.getAsBoolean());

        // If ShareData is missing or is not an object, setShareData is never called and BarInfo
        // keeps its existing value.
        if(null != ShareData && ShareData.isJsonObject()) {
            BarInfo.ShareData shareData = new BarInfo.ShareData();
            JsonObject ShareDataObject = ShareData.getAsJsonObject();

            JsonElement LinkAppUrl = ShareDataObject.get("LinkAppUrl");
            JsonElement ShareTitle = ShareDataObject.get("ShareTitle");
            JsonElement ShareContent = ShareDataObject.get("ShareContent");
            JsonElement ShareImage = ShareDataObject.get("ShareImage");
            // Each of the four share fields is optional in the same way, so a partial ShareData
            // object leaves the missing fields unset on the new ShareData.
            if(null != LinkAppUrl)
            shareData.setLinkAppUrl(LinkAppUrl.getAsString());
            if(null != ShareTitle)
            shareData.setShareTitle(ShareTitle.getAsString());
            if(null != ShareContent)
            shareData.setShareContent(ShareContent.getAsString());
            if(null != ShareImage)
            shareData.setShareImage(ShareImage.getAsString());
            barInfo.setShareData(shareData);
        }

        return barInfo;
    }
}
