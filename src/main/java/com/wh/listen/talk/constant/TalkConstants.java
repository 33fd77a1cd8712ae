/*
 * Shared settings for the talk module: folder and file names, evaluation codes, audio settings,
 * per-part recording file names and a screen size. Most fields are public static but not final, so
 * any code can reassign them at run time and every later reader sees the new value. Only the
 * folder and base file name constants are final. The part folders are built by appending to
 * TALK_DIR, which gives relative paths that callers join to a base directory.
 */
package com.wh.listen.talk.constant;

public class TalkConstants {

    public static final String TALK_DIR = "/Talk";
    public static final String CONFIG_FILE = "Config.xml";
    public static final String BEE_AUDIO_FILE = "Bee.mp3";

    public static int MODE = 1;
    public static String USER_ID = "";
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String TOKEN = "";

    public static String PRED_EXAM_CODE = "en.pred.exam";
    public static String SCENE_EXAM_CODE = "en.scne.exam";
    public static String PARTIAL_EXAM_CODE = "en.prtl.exam";

    public static int TIMEOUT_SECONDS = 60;
    public static String STORAGE_TYPE = "cloud";
    public static String AUDIO_FORMAT = "mp3";

    public static String CATEGORY_CODE = "1";
    public static int SAMPLE_RATE = 16000;
    public static String CHANNEL_CODE = "2";
    public static String AUDIO_ENCODING = "raw";

    /**
     * concat is not a compile-time constant, so these folder names are computed when the class is
     * initialized; PART_A_DIR, for example, becomes "/Talk/PartA".
     */
    public static final String PART_A_DIR = TALK_DIR.concat("/PartA");
    public static final String PART_B_DIR = TALK_DIR.concat("/PartB");
    public static final String PART_C_DIR = TALK_DIR.concat("/PartC");
    public static final String BOOK_DIR = TALK_DIR.concat("/Book");
    public static final String TEST_DIR = TALK_DIR.concat("/Test");

    /**
     * Unlike the folder names, these recording file names are not final and can be reassigned at
     * run time.
     */
    public static String PART_A_RECORD_FILE = "partA_record.mp3";

    public static String PART_B_ASK1_FILE = "partB_ask1_record.mp3";
    public static String PART_B_ASK2_FILE = "partB_ask2_record.mp3";
    public static String PART_B_ASK3_FILE = "partB_ask3_record.mp3";

    public static String PART_B_QUESTION1_FILE = "partB_question1_record.mp3";
    public static String PART_B_QUESTION2_FILE = "partB_question2_record.mp3";
    public static String PART_B_QUESTION3_FILE = "partB_question3_record.mp3";
    public static String PART_B_QUESTION4_FILE = "partB_question4_record.mp3";
    public static String PART_B_QUESTION5_FILE = "partB_question5_record.mp3";

    public static String PART_C_RECORD_FILE = "partC_record.mp3";

    public static String PART_A_NAME = "partA";
    public static String PART_B_NAME = "partB";
    public static String PART_C_NAME = "partC";

    public static String MODULE_NAME = "listen-talk";

    public static String ANSWER_PROGRESS_KEY = "answer-progress";

    public static int SCREEN_WIDTH = 788;
    public static int SCREEN_HEIGHT = 558;

    /**
     * This is a regular expression, not literal text. Each $ is escaped, so String.split with it
     * breaks text at each run of three dollar signs; for example, "a$$$b" splits into "a" and "b".
     */
    public static String SPLIT_DELIMITER = "\\$\\$\\$";
}
