/*
 * Holds the oral module's shared settings as static fields. These cover the evaluation service
 * keys and core types, the recording format, download folders, recorded-answer file names,
 * preference keys, video size and a split pattern. Most fields are public and non-final, so any
 * code can change them at runtime. Only the config file name, the download paths and the split
 * audio name are final.
 */
package com.wh.listen.talk.constant;

public class TalkConstant {
    //log
    public static int debugEnable = 1;
    public static String logOutput = "";
    //评测服务的appKey与secretKey
    public static String appKey = "YOUR_APP_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String provision = "";
    //云端评测类型
    public static String CORE_TYPE_PARTA = "en.pred.exam";
    /**
     * Parts A, B and C each pass their own core type string to cloud evaluation.
     */
    public static String CORE_TYPE_PARTB = "en.scne.exam";
    public static String CORE_TYPE_PARTC = "en.prtl.exam";
    public static int speechLowSeek = 60;
    public static String coreProvideType = "cloud";
    public static String audioType = "mp3";
    //录音配置：channel = 1 sampleRate = 16000; sampleBytes = 2
    public static String channel = "1";
    /**
     * With one channel, 16000 samples per second and 2 bytes per sample, raw audio runs 16000 × 2
     * × 1 = 32000 bytes per second.
     */
    public static int sampleRate = 16000;
    public static String sampleBytes = "2";
    public static String compress = "raw";
    public final static String TALK_CONFIG = "Config.xml";
    public final static String DOWNLOAD_ENG100_TALK = "/Talk";
    /**
     * Each part folder is built from the root, so "/Talk".concat("/PartA") gives "/Talk/PartA".
     */
    public final static String DOWNLOAD_TALK_PARTA = DOWNLOAD_ENG100_TALK.concat("/PartA");
    public final static String DOWNLOAD_TALK_PARTB = DOWNLOAD_ENG100_TALK.concat("/PartB");
    public final static String DOWNLOAD_TALK_PARTC = DOWNLOAD_ENG100_TALK.concat("/PartC");
    public final static String DOWNLOAD_TALK_BOOK = DOWNLOAD_ENG100_TALK.concat("/Book");
    public final static String DOWNLOAD_TALK_TEST = DOWNLOAD_ENG100_TALK.concat("/Test");
    public final static String SPLIT_AUDIO = "Bee.mp3";
    //录音的音频
    public static String PARTA_RECORD_RESULT = "partA_record.mp3";
    /**
     * Part B has three ask files and five question files, while parts A and C have one file each.
     */
    public static String PARTB_ASK1_RECORD_RESULT = "partB_ask1_record.mp3";
    public static String PARTB_ASK2_RECORD_RESULT = "partB_ask2_record.mp3";
    public static String PARTB_ASK3_RECORD_RESULT = "partB_ask3_record.mp3";
    public static String PARTB_QUESTION1_RECORD_RESULT = "partB_question1_record.mp3";
    public static String PARTB_QUESTION2_RECORD_RESULT = "partB_question2_record.mp3";
    public static String PARTB_QUESTION3_RECORD_RESULT = "partB_question3_record.mp3";
    public static String PARTB_QUESTION4_RECORD_RESULT = "partB_question4_record.mp3";
    public static String PARTB_QUESTION5_RECORD_RESULT = "partB_question5_record.mp3";
    public static String PARTC_RECORD_RESULT = "partC_record.mp3";
    public static String PARTA = "partA";
    public static String PARTB = "partB";
    public static String PARTC = "partC";
    //进度的key
    public static String SHARE_NAME = "listen-talk";
    public static String ANSWER_PROGRESS = "answer-progress";
    public static int videoWidth = 788;
    public static int videoHeight = 558;
    /**
     * This is a regex with escaped dollar signs, so String.split breaks on the literal "$$$".
     */
    public static String splitLetters = "\\$\\$\\$";

}
