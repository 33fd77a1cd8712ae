/*
 * Turns XML into beans in two ways. A generic XStream converter creates only the given classes,
 * other types in their packages, strings, primitives, nulls and collections or maps. A
 * hand-written pull parser builds a QuestionInfo from a root, part and step layout. It takes
 * either a stream, where parser errors propagate, or a file path, where any failure gives null.
 */
package com.wh.listen.talk.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.wh.listen.talk.bean.QuestionInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XMLStreamUtils {

    /**
     * Takes XML text; permissions start from none and are widened below. The result is cast
     * unchecked to T, so a mismatched T surfaces as ClassCastException where the caller uses it.
     */
    public static <T> T xml2Bean(Class[] classes, String xmlStr) {
        XStream xStream = new XStream(new DomDriver());
        // After this, any type not allowed below makes fromXML fail rather than be created.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{String.class});
        // Any Collection or Map implementation named in the XML is accepted for list and map
        // fields.
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypes(classes);
        // Opens each class's whole package: com.wh.listen.talk.bean.QuestionInfo adds the pattern
        // "com.wh.listen.talk.bean.*", so other bean types there need no separate entry. A class
        // without a package has no dot and adds nothing.
        for (Class clazz : classes) {
            String name = clazz.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                xStream.allowTypesByWildcard(new String[]{name.substring(0, dot) + ".*"});
            }
        }
        // Reads the classes' XStream annotations, so element names map to their aliased classes
        // and fields.
        xStream.processAnnotations(classes);
        return (T) xStream.fromXML(xmlStr);
    }

    /**
     * Expects a root element holding part elements, each holding step elements with one text child
     * per StepInfo field. partInfo, stepInfos and stepInfo hold what is currently open, and each
     * joins its parent list on its end tag. Unknown tags are ignored.
     */
    public static QuestionInfo xml2Bean(InputStream is) throws Exception {
        //创建解析器
        XmlPullParser xmlPullParser = Xml.newPullParser();
        //给解析器设置数据和编码
        xmlPullParser.setInput(is, "utf-8");

        //手动创建一个QuestionInfo对象
        QuestionInfo questionInfo = new QuestionInfo();

        // Created at START_DOCUMENT and attached to questionInfo only on the root end tag. Without
        // that end tag the returned object never gets its part list set.
        List<QuestionInfo.PartInfo> partInfos = null;
        List<QuestionInfo.PartInfo.StepInfo> stepInfos = null;
        // These are single slots, so parts or steps are not expected to nest: an inner start tag
        // replaces the one that is open.
        QuestionInfo.PartInfo partInfo = null;
        QuestionInfo.PartInfo.StepInfo stepInfo = null;

        //获取当前事件类型
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Null for document and text events; it is read only in the tag cases, so those events
            // never dereference it.
            String tagName = xmlPullParser.getName();//获取标签名称
            //通过判断当前的事件类型
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT://文档开始事件，可以进行数据初始化的处理

                    partInfos = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG://标签开始事件
                    if (tagName.equals("part")) {
                        partInfo = new QuestionInfo.PartInfo();
                        // The title is the part's first attribute whatever its name, so a part tag
                        // needs at least one attribute or getAttributeValue throws
                        // IndexOutOfBoundsException.
                        String title = xmlPullParser.getAttributeValue(0);
                        partInfo.setTitle(title);
                        stepInfos = new ArrayList<>();
                    } else if (tagName.equals("step")) {
                        stepInfo = new QuestionInfo.PartInfo.StepInfo();
                    } else if (tagName.equals("title")) {
                        // nextText leaves the parser on this element's end tag, so the next() at
                        // the bottom moves past it and leaf end tags never reach the END_TAG case.
                        // A leaf read while no step is open is dropped.
                        String title = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setTitle(title);
                        }
                    } else if (tagName.equals("type")) {
                        String type = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setType(type);
                        }
                    } else if (tagName.equals("timeout")) {
                        String timeout = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setTimeout(timeout);
                        }
                    } else if (tagName.equals("txtPath")) {
                        String txtPath = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setTxtPath(txtPath);
                        }
                    } else if (tagName.equals("wavPath")) {
                        String wavPath = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setWavPath(wavPath);
                        }
                    } else if (tagName.equals("videoPath")) {
                        String videoPath = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setVideoPath(videoPath);
                        }
                    } else if (tagName.equals("prepareBTimes")) {
                        String prepareBTimes = xmlPullParser.nextText();
                        //去掉换行符和首尾空白
                        if(!TextUtils.isEmpty(prepareBTimes)){
                            // Newlines are removed, then the ends are trimmed, so "\n  3,5\n"
                            // becomes "3,5". An empty value is stored unchanged.
                            prepareBTimes = prepareBTimes.replaceAll("\n", "").trim();
                        }
                        if (stepInfo != null) {
                            stepInfo.setPrepareBTimes(prepareBTimes);
                        }
                    } else if (tagName.equals("prepareATimes")) {
                        String prepareATimes = xmlPullParser.nextText();
                        // Same cleanup as prepareBTimes.
                        if(!TextUtils.isEmpty(prepareATimes)){
                            prepareATimes = prepareATimes.replaceAll("\n", "").trim();
                        }
                        if (stepInfo != null) {
                            stepInfo.setPrepareATimes(prepareATimes);
                        }
                    } else if (tagName.equals("prepareBTxt")) {
                        String prepareBTxt = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setPrepareBTxt(prepareBTxt);
                        }
                    } else if (tagName.equals("prepareATxt")) {
                        String prepareATxt = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setPrepareATxt(prepareATxt);
                        }
                    } else if (tagName.equals("playTxt")) {
                        String playTxt = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setPlayTxt(playTxt);
                        }
                    } else if (tagName.equals("pauseTxt")) {
                        String pauseTxt = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setPauseTxt(pauseTxt);
                        }
                    } else if (tagName.equals("textPath")) {
                        String textPath = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setTextPath(textPath);
                        }
                    } else if (tagName.equals("answerTxt")) {
                        String answerTxt = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setAnswerTxt(answerTxt);
                        }
                    } else if (tagName.equals("answerPath")) {
                        String answerPath = xmlPullParser.nextText();
                        if (stepInfo != null) {
                            stepInfo.setAnswerPath(answerPath);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG://标签结束事件
                    // Hands the parts to questionInfo and clears the list, so a part that closes
                    // after the root end tag is not added.
                    if (tagName.equals("root")) {
                        questionInfo.setPartInfos(partInfos);
                        partInfos = null;
                    } else if (tagName.equals("part")) {
                        if (partInfo != null) {
                            // The step list moves into the part before the part joins partInfos,
                            // and both slots are then cleared for the next part.
                            partInfo.setStepInfos(stepInfos);
                            stepInfos = null;
                        }
                        if (partInfos != null) {
                            partInfos.add(partInfo);
                            partInfo = null;
                        }
                    } else if (tagName.equals("step")) {
                        // A step closed while no part is open has no list to join and is not kept.
                        if (stepInfos != null) {
                            stepInfos.add(stepInfo);
                            stepInfo = null;
                        }
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return questionInfo;
    }

    /**
     * Takes a file path, not XML text, and try-with-resources closes the stream. A missing file or
     * any parse error is printed and returns null, so callers must check for null.
     */
    public static QuestionInfo xml2Bean(String path) {
        QuestionInfo questionInfo = null;
        try (InputStream is = new FileInputStream(path)) {
            questionInfo = xml2Bean(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionInfo;
    }

}
