/*
 * Shows a topic text as list rows, one per speaker turn. initOnce reads "TopicText" and removes
 * line breaks, onDataLoaded splits the text at W:/M: markers in either ASCII or full-width colon
 * form, and onLoadComplete hands the resulting lines to a TopicTextAdapter. The split needs
 * topicText to be set, so it depends on initOnce running first.
 */
package com.gardavio.eng100.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.LevelLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicTextFragment extends BaseFragment {

    ListView topicListView;
    private String topicText;
    private List<String> lines = new ArrayList<>();

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_text;
    }

    @Override
    protected void initView(View view) {
        topicListView = (ListView) view.findViewById(R.id.topicListView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDataLoaded() {
        loadUserInfo();
    }

    // Splits a dialogue into one line per speaker marker (W:/M:)
    private void loadUserInfo() {
        lines.clear();
        if (topicText.contains("W:") || topicText.contains("M:") || topicText.contains("W：") || topicText.contains("M：")) {
            // The limit of -1 keeps trailing empty pieces, so split has exactly one more element
            // than there are markers and split[index] stays in range inside the loop.
            String[] split = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
            Pattern p = Pattern.compile("(W:)|(M:)|(W：)|(M：)");
            Matcher m = p.matcher(topicText);
            int index=0;
            while (m.find()) {
                index++;
                // The i-th marker is joined to the piece after it, and split[0], the text before
                // the first marker, is dropped. For example, "W:Hi M:Yes" splits into "", "Hi "
                // and "Yes", giving "W:Hi " and "M:Yes".
                String s = m.group().concat(split[index]);
                lines.add(s);
            }
        }else {
            lines.add(topicText);
        }
    }

    @Override
    protected void initOnce() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            topicText = arguments.getString("TopicText");
            if (!TextUtils.isEmpty(topicText))
                topicText = topicText.replaceAll("\\r|\\n*","");
        }
    }

    @Override
    protected void onLoadComplete() {
        if (topicListView != null) {
            // The adapter is built from lines as they are at this point.
            TopicTextAdapter adapter = new TopicTextAdapter(lines);
            topicListView.setAdapter(adapter);
        }
        LevelLogger.info("数据更新了");
    }

}
