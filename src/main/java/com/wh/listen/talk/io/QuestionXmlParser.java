/*
 * Reads the talk module's question XML into a QuestionInfo. parseQuestionFile opens a file path
 * and passes the stream to parseQuestionInfo, which walks the document with an XmlPullParser. A
 * part tag opens a new PartInfo and a new step list, a step tag opens a new StepInfo, and known
 * child tags fill in the open step. Closing tags then append the step to the part, the part to the
 * part list, and the list to the result when root closes. The open part, the open step and their
 * lists live in local variables across events, so steps must sit inside parts and parts inside
 * root. fromXml is a separate XStream path for annotated classes.
 */
package com.wh.listen.talk.io;

import android.text.TextUtils;
import android.util.Xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.wh.listen.talk.bean.QuestionInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class QuestionXmlParser {



    /**
     * Builds a new XStream on every call, registers the annotations of the given classes, and
     * casts the parsed object to T unchecked; a wrong T shows up as a ClassCastException where the
     * caller assigns the result, not here.
     */
    public static <T> T fromXml(Class[] cls, String xml) {
        XStream xstream = new XStream(new XppDriver());
        xstream.processAnnotations(cls);
        return (T) xstream.fromXML(xml);
    }

    /**
     * Returns a QuestionInfo even if no closing root tag is reached, and in that case its part
     * list is never set. Parser errors and a part with no attributes raise exceptions that
     * propagate to the caller.
     */
    public static QuestionInfo parseQuestionInfo(InputStream inputStream) throws Exception {
        // The current part, the current step and their lists; each is created by a start tag and
        // handed up, then cleared, by the matching end tag.
        List<QuestionInfo.PartInfo> partInfos = null;
        List<QuestionInfo.PartInfo.StepInfo> stepInfos = null;
        QuestionInfo questionInfo = new QuestionInfo();
        QuestionInfo.PartInfo partInfo = null;
        QuestionInfo.PartInfo.StepInfo stepInfo = null;
        //创建xml解析器
        XmlPullParser parser = Xml.newPullParser();
        //指定解析的文件和编码格式
        parser.setInput(inputStream, "utf-8");
        //获得事件的类型
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for document and text events, so tag is only dereferenced inside the
            // START_TAG and END_TAG cases, where a name always exists.
            String tag = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    //开始文档事件
                    partInfos = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if(tag.equals("part")){
                        partInfo = new QuestionInfo.PartInfo();
                        // Takes the first attribute by index, whatever its name, so the title must
                        // be the first attribute on part. A part with no attributes makes
                        // getAttributeValue(0) throw IndexOutOfBoundsException, which ends the
                        // whole parse.
                        partInfo.setTitle(parser.getAttributeValue(0));
                        // A fresh step list for each part, so steps never carry over from one part
                        // to the next.
                        stepInfos=new ArrayList<>();
                    }
                    else if(tag.equals("step")){
                        // Only creates the step; it is added to the current step list when the
                        // step closes.
                        stepInfo = new QuestionInfo.PartInfo.StepInfo();
                    }
                    else if(tag.equals("title")){
                        // nextText reads the element's text and leaves the parser on that
                        // element's end tag. The next() at the bottom of the loop then moves past
                        // it, so these leaf end tags never reach the END_TAG case.
                        String title = parser.nextText();
                        // Text outside a step, such as a title placed directly under part, is read
                        // and discarded because stepInfo is null there; a part gets its title from
                        // its attribute instead.
                        if(stepInfo!=null){
                            stepInfo.setTitle(title);
                        }
                    }
                   else if (tag.equals("type")) {
                        String type = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setType(type);
                        }
                    } else if (tag.equals("timeout")) {
                        String timeout = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setTimeout(timeout);
                        }
                    } else if (tag.equals("txtPath")) {
                        String txtPath = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setTxtPath(txtPath);
                        }
                    } else if (tag.equals("wavPath")) {
                        String wavPath = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setWavPath(wavPath);
                        }
                    }
                    else if (tag.equals("videoPath")) {
                        String videoPath = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setVideoPath(videoPath);
                        }
                    }

                    else if (tag.equals("prepareBTimes")) {
                        // Timing text has its newlines removed and its ends trimmed, so "\n  12
                        // \n" becomes "12"; the other text fields are stored exactly as read.
                        String prepareBTimes = parser.nextText();
                        // TextUtils.isEmpty is true for null as well as for empty text, so neither
                        // case reaches replaceAll.
                        if(!TextUtils.isEmpty(prepareBTimes)){
                            prepareBTimes =  prepareBTimes.replaceAll("\n","").trim();
                        }
                        if(stepInfo!=null){
                            stepInfo.setPrepareBTimes(prepareBTimes);
                        }
                    }
                    else if (tag.equals("prepareATimes")) {
                        // Gets the same newline removal and trim as prepareBTimes.
                        String prepareATimes = parser.nextText();
                        if(!TextUtils.isEmpty(prepareATimes)){
                            prepareATimes =  prepareATimes.replaceAll("\n","").trim();
                        }
                        if(stepInfo!=null){
                            stepInfo.setPrepareATimes(prepareATimes);
                        }
                    }
                    else if (tag.equals("prepareBTxt")) {
                        String prepareBTxt = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setPrepareBTxt(prepareBTxt);
                        }
                    }
                    else if (tag.equals("prepareATxt")) {
                        String prepareATxt = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setPrepareATxt(prepareATxt);
                        }
                    }
                    else if (tag.equals("playTxt")) {
                        String playTxt = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setPlayTxt(playTxt);
                        }
                    }
                    else if (tag.equals("pauseTxt")) {
                        String pauseTxt = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setPauseTxt(pauseTxt);
                        }
                    }
                    else if (tag.equals("textPath")) {
                        String textPath = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setTextPath(textPath);
                        }
                    }
                    else if (tag.equals("answerTxt")) {
                        String answerTxt = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setAnswerTxt(answerTxt);
                        }
                    }else if (tag.equals("answerPath")) {
                        String answerPath = parser.nextText();
                        if(stepInfo!=null){
                            stepInfo.setAnswerPath(answerPath);
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Closing root is the only place the part list is set on the result; the local
                    // list is then cleared.
                    if (tag.equals("root")) {
                        questionInfo.setPartInfos(partInfos);
                        partInfos = null;
                    }
                    else  if(tag.equals("part")){
                        // Attaches the collected steps to the part; the null check skips a part
                        // end tag that has no open part.
                        if(partInfo!=null){
                            partInfo.setStepInfos(stepInfos);
                            stepInfos=null;
                        }

                        // Adds the part and clears it. If partInfos is already null because root
                        // has closed, the part is neither added nor cleared.
                        if(partInfos!=null){
                            partInfos.add(partInfo);
                            partInfo=null;
                        }

                    }
                    else if(tag.equals("step")){
                        // A step that closes outside any part finds stepInfos null, so it is not
                        // collected.
                        if(stepInfos!=null){
                            stepInfos.add(stepInfo);
                            stepInfo = null;
                        }

                    }
                    break;
            }
            //获得下一个事件类型
            eventType = parser.next();
        }
        return questionInfo;
    }

    /**
     * Opens the file with try-with-resources so the stream is closed on both success and failure.
     * Any exception, including a missing file or malformed XML, is printed and turned into a null
     * return, so callers must check for null.
     */
    public static QuestionInfo parseQuestionFile(String filePath)  {
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            return  QuestionXmlParser.parseQuestionInfo(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
