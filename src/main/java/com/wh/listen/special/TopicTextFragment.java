/*
 * Shows a listening script as a list with one row per speaker turn. initOnce reads the "TopicText"
 * argument and strips carriage returns and newlines. loadUserInfo, run from onDataLoaded, splits
 * the text at each W:/M: marker, with either an ASCII or a full-width colon, into lines.
 * onLoadComplete hands those lines to the list adapter.
 */
package com.wh.listen.special;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.wh.listen.special.adapter.TopicTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicTextFragment extends BaseFragment {

    ListView topicListView;

    private String topicText;
    /**
     * Rows shown in the list; they are cleared and rebuilt on each load, so repeated loads do not
     * duplicate rows.
     */
    private List<String> lines = new ArrayList<>();

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        topicListView = view.findViewById(R.id.topicListView);
    }

    @Override
    protected void onDataLoaded() {
        loadUserInfo();
    }

    // 按说话人标记（W:/M:）把对话文本拆成多行
    private void loadUserInfo() {

        lines.clear();

        if (topicText.contains("W:") || topicText.contains("M:")
                || topicText.contains("W：") || topicText.contains("M：")) {

            // Limit -1 keeps trailing empty strings, so split has one more entry than there are
            // markers, and entry index holds the text after the index-th marker. Example: "W:Hi
            // M:Bye" splits to ["", "Hi ", "Bye"] and gives "W:Hi " and "M:Bye"; any text before
            // the first marker (split[0]) is dropped.
            String split[] = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
            Pattern pattern = Pattern.compile("(W:)|(M:)|(W：)|(M：)");
            Matcher matcher = pattern.matcher(topicText);
            int index =0;

            while (matcher.find()) {
                index++;
                String str = matcher.group().concat(split[index]);
                lines.add(str);
            }

        } else {
            // With no marker, the whole text becomes a single row.
            lines.add(topicText);
        }


    }

    @Override
    protected void onLoadComplete() {

        // The adapter is skipped when the list view is absent.
        if (topicListView != null) {
            TopicTextAdapter topicTextAdapter = new TopicTextAdapter(lines);
            topicListView.setAdapter(topicTextAdapter);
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
            topicText = bundle.getString("TopicText");
            if (!TextUtils.isEmpty(topicText)) {
                // Removes every \r and \n so a turn spread over several lines stays in one row;
                // "\n*" also matches empty spots, which removes nothing.
                topicText = topicText.replaceAll("\\r|\\n*", "");
            }
        }
    }
}
