/*
 * Shows a listening transcript as a list with one row per speaker turn. initOnce reads and
 * URL-decodes the "TopicText" argument and strips its line breaks. onDataLoaded splits the text at
 * each W: or M: marker, with an ASCII or full-width colon, into topicLines. onLoadComplete hands
 * those lines to a TopicTextAdapter.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.pro.question.adapter.TopicTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本内容显示
 */
public class TopicTextFragment extends BaseFragment {

    ListView topicListView;
    private String topicText = "";
    private List<String> topicLines = new ArrayList<>();

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        topicListView = view.findViewById(R.id.topicListView);
    }

    @Override
    protected void onDataLoaded() {
        splitTopicLines();
    }

    /**
     * 把文本以 "(W:)|(M:)"分隔
     */
    private void splitTopicLines() {
        // Cleared first so a repeated load does not append duplicate rows.
        topicLines.clear();
        //判断是否有"W:"或"M:"
        if (topicText.contains("W:") || topicText.contains("M:")
                ||topicText.contains("W：") || topicText.contains("M：")) {
            //以"(W:)|(M:)"分隔字符串（包括中文冒号）
            String[] items = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
            Pattern pattern = Pattern.compile("(W:)|(M:)|(W：)|(M：)");
            Matcher matcher = pattern.matcher(topicText);
            int index = 0;
            // The first match pairs with items[1], the next with items[2], and so on, and
            // items[0], the text before the first marker, is dropped; "W:Hi M:Yes" gives the rows
            // "W:Hi " and "M:Yes".
            while (matcher.find()) {
                index++;
                //因为上面分隔符已经切掉了"W:"或"M:",所以这里要把它补回去
                String text = matcher.group().concat(items[index]);
                topicLines.add(text);
            }
        } else {
            //没有标签时整段作为一项
            topicLines.add(topicText);
        }
    }

    @Override
    protected void onLoadComplete() {
        if (topicListView != null) {
            TopicTextAdapter adapter = new TopicTextAdapter(topicLines);
            topicListView.setAdapter(adapter);
        }
        LevelLogger.info("数据更新了");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_text;
    }

    @Override
    protected void initOnce() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives an empty string, which skips decoding.
            String rawText = bundle.getString("TopicText", "");
            topicText = rawText;
            if (!TextUtils.isEmpty(topicText)){
                topicText = TextFormatUtils.decodeUrl(topicText);
                // Removes every carriage return and line feed, joining the text into one line
                // before it is split by speaker.
                topicText = topicText.replaceAll("\\r|\\n*","");
            }
            // The arguments are emptied once read, except the raw text, which a recreated fragment reads again.
            bundle.clear();
            bundle.putString("TopicText", rawText);
        }
    }
}
