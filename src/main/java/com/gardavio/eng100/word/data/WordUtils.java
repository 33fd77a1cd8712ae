/*
 * Helpers for word ids stored as strings with '#' around each id, as in "#1#2#3#", plus a per-user
 * daily limit on opening word details, letter and number conversion, and background picks for book
 * covers. The list helpers build on each other: compareWords uses concatWord, and addAllWord uses
 * toArrayList, deleteWord and concatWord. Membership is tested by searching for "#id#", so the
 * leading and trailing '#' must be kept. The daily limit keeps a count and a last-visit time
 * through SpUtils, under keys that start with the user id.
 */
package com.gardavio.eng100.word.data;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.word.R;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class WordUtils {
    public static String VIDEO_TYPE = "video";
    public static int CATE_VERSION = 1;
    public static int CATE_BOOK = 2;
    public static int CATE_UNIT = 3;
    public static int CATE_LETTER = 4;
    public static int CATE_SPECIAL = 5;
    /**
     * 每天可进入单词详情的次数
     */
    public static int INTO_WORD_DETAIL_COUNT = 5;
    /**
     * 每天必背词数默认值
     */
    public static int EVERY_DAY_FINISH_DEFAULT_COUNT_15 = 15;
    public static int EVERY_DAY_FINISH_DEFAULT_COUNT_30 = 30;
    /**
     * 学单词
     */
    public static int TYPE_LEARN = 2;
    public static int TYPE_RECITE = 1;
    /**
     * 未置顶 / 未完成的词汇
     */
    public static int WORD_NOT_TOP = 0;
    public static int WORD_NOT_FINISH = 0;
    /**
     * 置顶的词汇
     */
    public static int WORD_TOP = 1;
    /**
     * 已完成的词汇
     */
    public static int WORD_FINISHED = 1;
    /**
     * getWordDrawable cycles through this array in order, and getLettersDrawable always takes
     * index 2, the yellow one.
     */
    @DrawableRes
    private static int[] wordBackgroundDrawables = {
            R.mipmap.bg_book_blue,
            R.mipmap.bg_book_green,
            R.mipmap.bg_book_yellow
    };

    /**
     * 判断是否可以进入生词详情
     * --false:不可进入
     * --true:可进入
     */
    public static boolean isCanIntoWordDetail(String userId) {
        // Returns true and counts the visit until INTO_WORD_DETAIL_COUNT is reached on the same
        // day. For example, on the first call ever the stored count is 0, so it becomes 1 and the
        // call returns true; the fifth call stores 5 and returns true; the sixth call sees 5 and
        // returns false. On a new day the count is reset to 1 and the call returns true.
        int intoCount = SpUtils.getInt(Sp.CACHE_SHARED_NAME, userId.concat(Sp.INTO_WORD_DETAIL_COUNT), 0);
        String lastTime = SpUtils.getString(Sp.CACHE_SHARED_NAME, userId.concat(Sp.INTO_WORD_DETAIL_LAST_TIME));
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = DateTimeHelper.currentDateTime();
        }
        // The current time is saved before the comparison, so the next call compares against this
        // call. Only the day-of-month numbers of the two times are compared.
        SpUtils.put(Sp.CACHE_SHARED_NAME, userId.concat(Sp.INTO_WORD_DETAIL_LAST_TIME), DateTimeHelper.currentDateTime());
        // 今天没有记录查看单词次数
        if (DateTimeHelper.getDayOfMonth(lastTime) !=
                DateTimeHelper.getDayOfMonth(DateTimeHelper.currentDateTime())
        ) {
            SpUtils.put(Sp.CACHE_SHARED_NAME, userId.concat(Sp.INTO_WORD_DETAIL_COUNT), 1);
            return true;
        } else {
            if (intoCount >= INTO_WORD_DETAIL_COUNT) {
                return false;
            } else {
                SpUtils.put(Sp.CACHE_SHARED_NAME, userId.concat(Sp.INTO_WORD_DETAIL_COUNT), intoCount + 1);
                return true;
            }
        }
    }

    /**
     * 由字母返回资源id
     */
    public static int getResourceID(@NonNull String letter) {
        // Subtracts the character code from 64, so 'A' (65) gives -1 and 'B' gives -2; getLetters
        // reverses this.
        return (64 - Integer.valueOf(letter.charAt(0)));
    }

    public static String getLetters(int resourceID) {
        char c = (char) (64 - resourceID);
        return String.valueOf(c);
    }

    /**
     * 分割#的数组有1个元素，返回0
     */
    public static int getWordCount(String strWord) {
        // Splitting "#1#2#" gives "", "1" and "2", because Java drops trailing empty strings but
        // keeps the leading one, so subtracting 1 gives 2. Strings of two characters or fewer give
        // 0.
        int returnValue = 0;
        if (!TextUtils.isEmpty(strWord) && strWord.length() > 2) {
            returnValue = strWord.split("#").length - 1;
        }
        return returnValue;
    }

    /**
     * 从myFull中找出不在else[以2个#为一组]中的词
     * 注意:myFull不要出现2个#的单词
     *
     * @param elseIds
     */
    public static String compareWords(String myFull, String elseIds, String elseWords) {
        // For example, with myFull "#1#2#3#", elseIds "#2#" and elseWords "", ids 1 and 3 are
        // missing from the other list, so the result is "#1#3#". It returns "" when every id is
        // present.
        String returnValue = "";
        String strWord = concatWord(elseIds, elseWords);
        String[] ids = myFull.split("#");
        for (String word : ids) {
            if (!TextUtils.isEmpty(word) && !strWord.contains("#" + word + "#")) {
                returnValue = concatWord(returnValue, "#" + word + "#");
            }
        }
        return returnValue;
    }

    /**
     * 分割字符串
     */
    public static String subWordString(@NonNull String wordIds, int startIndex) {
        // Index 0 of the split is the empty string before the leading '#', so ids count from 1.
        // For example, "#1#2#3#" with startIndex 2 gives "#2#3#". An empty wordIds gives "#", and
        // a string made only of '#' splits to nothing and gives "".
        if (startIndex <= 0) {
            startIndex = 1;
        }
        StringBuffer strWord = new StringBuffer("#");
        if (!TextUtils.isEmpty(wordIds)) {
            String[] ids = wordIds.split("#");
            for (int i = startIndex; i < ids.length; i++) {
                strWord.append(ids[i] + "#");
            }
            if (ids.length == 0) {
                strWord.deleteCharAt(0);
            }
        }
        return strWord.toString();
    }

    /**
     * 注意要删除重复的#，把#1#2#3##4#5#等变成#1#2#3#4#5#
     *
     * @param words
     * @param value
     */
    public static String concatWord(@NonNull String words, @NonNull String value) {
        String strID;
        if (!TextUtils.isEmpty(words)) {
            // Runs of '#' are collapsed, so the closing '#' of words stays when value is empty.
            // Example: "#1#2#" + "#3#" gives "#1#2#3#".
            strID = words.concat(value).
                    replaceAll("#+", "#");
        } else {
            // When words is empty, value is returned as it is, without collapsing repeated '#'.
            strID = value;
        }
        return strID;
    }

    /**
     * 从前面拼接
     *
     * @param ids
     * @param idCat
     */
    public static String concatBeforeWord(String ids, String idCat) {
        // Drops the first '#' of ids before prepending idCat, so "#5#" before "#1#2#" gives
        // "#5#1#2#".
        String strID;
        if (!TextUtils.isEmpty(ids)) {
            strID = idCat.concat(ids.substring(1)).
                    replaceAll("#+", "#");
        } else {
            strID = idCat;
        }
        return strID;
    }

    /**
     * 看是否包含此id,字段中以2个#为一组字段
     */
    public static boolean isContains(String ids, int id) {
        // The '#' on both sides keep id 1 from matching inside "#11#".
        if (TextUtils.isEmpty(ids)) {
            return false;
        } else {
            String inputWord = "#" + id + "#";
            return ids.contains(inputWord);
        }
    }

    /**
     * 变数组
     */
    public static ArrayList<Integer> toArrayList(String Ids) {
        // Pieces that are not numbers are skipped after their exception is printed, so "#3#x#5#"
        // gives [3, 5]. Strings of two characters or fewer give an empty list.
        ArrayList<Integer> listKeyword = new ArrayList<>();
        if (!TextUtils.isEmpty(Ids) && Ids.length() > 2) {
            String[] values = Ids.split("#");
            for (int i = 0; i < values.length; i++) {
                try {
                    if (!TextUtils.isEmpty(values[i]) && !values[i].contains("#")) {
                        listKeyword.add(Integer.parseInt(values[i]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return listKeyword;
    }

    /**
     * 变数组
     */
    public static List<Integer> toArrayList(String Ids, boolean isRandom) {
        // The list is shuffled in place after it is built, so the random order affects only the
        // returned list.
        List<Integer> listKeyword = toArrayList(Ids);

        if (isRandom) {
            Collections.shuffle(listKeyword);
        }

        return listKeyword;
    }

    /**
     * 变字符串
     */
    public static String toString(List<Integer> wordList) {
        // The reverse of toArrayList: [3, 5] gives "#3#5#", and an empty list gives "" rather than
        // "#".
        StringBuffer strWord = new StringBuffer("#");

        Iterator iter = wordList.iterator();
        while (iter.hasNext()) {
            strWord.append(((Integer) iter.next()).intValue() + "#");
        }
        if (wordList.size() == 0) {
            strWord.deleteCharAt(0);
        }
        return strWord.toString();
    }

    /**
     * 删除后拼接
     */
    public static String deleteWord(String ids, int id) {
        // Removes only the last occurrence of the id. For example, removing 2 from "#1#2#3#" finds
        // "#2#" at index 2, keeps "#1#" and appends "3#", giving "#1#3#". A match at index 0 keeps
        // the text after its first '#', so removing 1 from "#1#" leaves "#". An id that is not
        // found leaves ids unchanged.
        String strWord = "#" + String.valueOf(id) + "#"; // 以2个#为一组字段
        int lastIndex = ids.lastIndexOf(strWord);
        if (lastIndex > 0) {
            String preStr = ids.substring(0, lastIndex + 1);
            String subStr = ids.substring(lastIndex + strWord.length());
            ids = preStr.concat(subStr);
        } else if (lastIndex == 0) {
            ids = ids.substring(strWord.length() - 1);
        }
        return ids;
    }

    /**
     * all中没的加入，all中有的删除重新从后面开始拼接
     */
    public static String addAllWord(String all, String addSubIds) {
        // Ids that are already present are moved to the end in the order given. For example,
        // "#1#2#3#" plus "#2#4#" first removes 2, giving "#1#3#", then appends the rest, giving
        // "#1#3#2#4#".
        String returnValue;
        if (!TextUtils.isEmpty(all)) {
            List<Integer> wordList = toArrayList(addSubIds);
            for (int id : wordList) {
                if (all.contains("#" + id + "#")) {
                    all = deleteWord(all, id);
                }
            }
            returnValue = concatWord(all, addSubIds);
        } else {
            returnValue = addSubIds;
        }
        return returnValue;
    }

    /**
     * The index wraps around the three drawables, so index 4 selects green. A negative index gives
     * a negative remainder and throws ArrayIndexOutOfBoundsException.
     */
    @DrawableRes
    public static int getWordDrawable(int index) {
        return wordBackgroundDrawables[index % wordBackgroundDrawables.length];
    }

    @DrawableRes
    public static int getLettersDrawable() {
        return wordBackgroundDrawables[2];
    }

    public static int studyScoreUnit = 1;
}
