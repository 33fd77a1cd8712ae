/*
 * Settings screen for word study: pronunciation repeat count, accent, textbook, audio auto-play
 * and a calendar reminder with its time. onLoadComplete asks the resource presenter for the
 * textbooks; showResourceList fills the paired name and id lists, then calls loadUserInfo, which
 * reads the stored settings or writes defaults and fills the labels and switches. Each choice is
 * written through Properties off the main thread, using Observable.just on the IO scheduler or
 * RxHelper. The reminder switch goes through a calendar permission request, and
 * calendarPermissionPending stops the switch's own programmatic changes from restarting that flow.
 * Going back posts sticky UpdatePlanMain events for both plan types.
 */
package com.gardavio.eng100.word.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.TimePickerDialog;
import com.gardavio.eng100.base.utils.AsyncUtils.ProgressObserver;
import com.gardavio.eng100.base.utils.AsyncUtils.RxHelper;
import com.gardavio.eng100.base.utils.CalendarUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.WordSoundCountAdapter;
import com.gardavio.eng100.word.pro.presenter.WordResourcePresenter;
import com.gardavio.eng100.word.pro.view.WordResourceView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WordSettingsActivity extends BaseActivity implements WordResourceView {
    private TextView titleText;
    private ConstraintLayout backLayout;
    private TextView soundCountText;
    private TextView soundTypeText;
    private TextView textBookText;
    private TextView remindTimeText;
    private ConstraintLayout soundCountLayout;
    private ConstraintLayout soundTypeLayout;
    private ConstraintLayout textBookLayout;
    private ConstraintLayout remindLayout;
    private ConstraintLayout remindTimeLayout;
    private ConstraintLayout asyncDataLayout;
    private ConstraintLayout audioSoundLayout;
    private ConstraintLayout checkWordLayout;
    private WordResourcePresenter settingsPresenter;
    private SwitchCompat audioSoundSwitch;
    private SwitchCompat remindSwitch;
    /**
     * The option index plus one is the stored repeat count: index 0 is stored as 1.
     */
    private List<String> soundCountOptions = new ArrayList<>();
    /**
     * The option index itself is the stored accent value, 0 or 1.
     */
    private List<String> soundTypeOptions = new ArrayList<>();
    /**
     * Parallel to textBookIds: a name and its book id share the same index, which the textbook
     * dialog and loadUserInfo rely on.
     */
    private List<String> textBookNames = new ArrayList<>();
    private List<Integer> textBookIds = new ArrayList<>();
    private Disposable disposable;
    /**
     * Existing calendar events are found and deleted by this title, so each new reminder replaces
     * the previous one.
     */
    private String remindTitle = "听力百分百提醒你快来背单词";
    private String remindContent = "高考已不远，而你还在路上！\n https://a.app.qq.com/o/simple.jsp?pkgname=com.example.listening";
    /**
     * Set to true while the reminder switch is being changed from code, so re-entrant calls to its
     * change listener return early; cleared by a touch or a tap on the reminder row.
     */
    boolean calendarPermissionPending = false;
    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        soundCountLayout = findViewById(R.id.consSoundCountSettings);
        soundCountText = findViewById(R.id.tvSoundCount);
        soundTypeText = findViewById(R.id.tvSoundType);
        soundTypeLayout = findViewById(R.id.consSoundTypeSettings);
        audioSoundLayout = findViewById(R.id.consAudioSoundSettings);
        audioSoundSwitch = findViewById(R.id.switchAudioSound);
        remindSwitch = findViewById(R.id.switchRemind);
        textBookLayout = findViewById(R.id.consTextBookSettings);
        asyncDataLayout = findViewById(R.id.consAsyncWordData);
        textBookText = findViewById(R.id.tvTextBook);
        remindTimeText = findViewById(R.id.tvRemindTime);
        remindLayout = findViewById(R.id.consRemindSettings);
        remindTimeLayout = findViewById(R.id.consRemindTimeSettings);
        checkWordLayout = findViewById(R.id.consCheckWord);
        backLayout.setOnClickListener(this);
        textBookLayout.setOnClickListener(this);
        soundCountLayout.setOnClickListener(this);
        soundTypeLayout.setOnClickListener(this);
        audioSoundLayout.setOnClickListener(this);
        asyncDataLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        remindTimeLayout.setOnClickListener(this);
        checkWordLayout.setOnClickListener(this);
        checkWordLayout.setVisibility(View.GONE);

        // Fires for programmatic setChecked as well, so when loadUserInfo changes the switch, the
        // loaded value is written straight back.
        audioSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Emits the new state once on the IO scheduler so the Properties write runs off
                // the main thread; the subscription is not kept.
                Observable.just(isChecked)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                saveAudioPlay((Boolean) o);
                            }

                            public void saveAudioPlay(Boolean isPlay) throws Exception {
                                LevelLogger.info(String.valueOf(isPlay));
                                if (isPlay) {
                                    Properties.updateAudioPlay(cachedValue, true);
                                } else {
                                    Properties.updateAudioPlay(cachedValue, false);
                                }
                            }
                        });
            }
        });
        // A touch clears the guard so the toggle it causes runs the permission flow; returning
        // false lets the switch handle the touch normally.
        remindSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                calendarPermissionPending = false;
                return false;
            }
        });
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Programmatic toggle and setChecked calls made below re-enter this listener; with
                // the flag set, they return here.
                if (calendarPermissionPending) {
                    return;
                }
                // Trace for turning on: the flag is set, toggle puts the switch back off (its
                // re-entry returns early), and permission is requested. If granted, the reminder
                // is enabled, the time row is shown and the switch is set on (ignored by the
                // guard), then the flag is cleared. If denied, the switch stays off and the flag
                // stays set.
                calendarPermissionPending = true;
                if (isChecked) {
                    remindSwitch.toggle();

                    PermissionUtils.requestPermissionsWithRationale(activity, 6, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            enableCalendarRemind();
                            remindTimeLayout.setVisibility(View.VISIBLE);
                            remindSwitch.setChecked(true);
                            calendarPermissionPending = false;

                        }

                        @Override
                        public void onDenied() {
                            // The flag stays true after a denial, so later programmatic changes
                            // are ignored until a touch or a tap on the reminder row clears it.
                            calendarPermissionPending = true;
                            remindSwitch.setChecked(false);
                            ToastUtils.showShortToast("您拒绝了日历编辑权限，无法使用日历提醒功能！");

                        }
                    }, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                } else {
                    // Turning off follows the same revert-then-ask pattern, since removing the
                    // reminder also needs calendar permission; on denial the switch is put back
                    // on.
                    remindSwitch.toggle();

                    PermissionUtils.requestPermissionsWithRationale(activity, 6, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Hides the time row and removes the calendar event before the switch
                            // is finally set off.
                            remindTimeLayout.setVisibility(View.GONE);
                            disableCalendarRemind();
                            remindSwitch.setChecked(false);
                            calendarPermissionPending = false;


                        }

                        @Override
                        public void onDenied() {
                            calendarPermissionPending = true;
                            remindSwitch.setChecked(true);
                            ToastUtils.showShortToast("您拒绝了日历编辑权限，无法使用日历提醒功能！");

                        }
                    }, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                }
            }
        });
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // The textbook list arrives in showResourceList, and the stored settings are loaded only
        // after it, because textbook ids must be mapped to names.
        settingsPresenter.loadCategoryList(cachedValue, "1", false);
    }

    /**
     * Defaults used when nothing is stored: count 1, accent 0, book 1, auto-play on, reminder off.
     * The option lists are appended on each call.
     */
    private void loadUserInfo() {
        soundCountOptions.add("1次");
        soundCountOptions.add("2次");
        soundCountOptions.add("3次");
        soundTypeOptions.add("英式");
        soundTypeOptions.add("美式");

        int soundCount = 1;
        int soundType = 0;
        int textBook = 1;
        boolean autoPlay = true;
        boolean openRemind = false;
        // With no stored settings, the defaults are saved for this user; the reminder flag and
        // time are not set there.
        UserWordSettingsInfo userWordSettingsInfo = Properties.queryUserSettingsInfo(cachedValue);
        if (userWordSettingsInfo != null) {
            soundCount = userWordSettingsInfo.getSoundCount();
            soundType = userWordSettingsInfo.getSoundType();
            textBook = userWordSettingsInfo.getBookVersion();
            autoPlay = (userWordSettingsInfo.isAutoPlay() == 1);
            openRemind = userWordSettingsInfo.isOpenCalenderRemind();
        } else {
            UserWordSettingsInfo settingsInfo = new UserWordSettingsInfo();
            settingsInfo.setSoundCount(1);
            settingsInfo.setAutoPlay(1);
            settingsInfo.setUCode(cachedValue);
            settingsInfo.setSoundType(0);
            settingsInfo.setBookVersion(1);
            Properties.updateUserSettingsInfo(cachedValue, settingsInfo);
        }
        // The stored count is 1-based: a count of 2 selects index 1, the second option.
        soundCountText.setText(soundCountOptions.get(soundCount - 1));
        soundTypeText.setText(soundTypeOptions.get(soundType));
        // The stored book id must be in the loaded id list; lastIndexOf returns -1 otherwise, and
        // the name lookup then fails.
        int i = textBookIds.lastIndexOf(textBook);
        textBookText.setText(textBookNames.get(i));
        // These setChecked calls run the switch listeners above; if the reminder is stored as on,
        // this starts the permission flow with the guard still false.
        audioSoundSwitch.setChecked(autoPlay);
        remindSwitch.setChecked(openRemind);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        titleText.setText("设置");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_settings;
    }

    @Override
    protected void initPresenter() {
        settingsPresenter = new WordResourcePresenter(this);
        attachPresenter(settingsPresenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (i == R.id.consAudioSoundSettings) {
            // Tapping the row flips the switch, and the switch's listener saves the new value.
            audioSoundSwitch.setChecked(!audioSoundSwitch.isChecked());

        } else if (i == R.id.consSoundTypeSettings) {
            String soundTypeString = soundTypeText.getText().toString();
            // The dialog preselects the current label's index; the chosen label's index is then
            // saved as the accent value.
            int selectedIndex = soundTypeOptions.lastIndexOf(soundTypeString);
            new BottomDialog.Builder<String>(this)
                    //数据源
                    .setItems(soundTypeOptions)
                    //选中记录
                    .setAdapter(new WordSoundCountAdapter(soundTypeOptions, selectedIndex))
                    //记录回调
                    .setListener(new BottomDialog.OnItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemClick(String value) {
                            soundTypeText.setText(value);
                            Observable.just(value)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(new Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            saveSoundType((String) o);
                                        }

                                        public void saveSoundType(String value) throws Exception {
                                            // The label is mapped back to its index: the second
                                            // option is stored as 1.
                                            int i = soundTypeOptions.lastIndexOf(value);
                                            Properties.updateSoundType(cachedValue, i);
                                        }
                                    });
                        }

                    })
                    //创建
                    .build()
                    //显示弹框
                    .show();
        } else if (i == R.id.consSoundCountSettings) {
            String soundCountString = soundCountText.getText().toString();
            int selectedIndex = soundCountOptions.lastIndexOf(soundCountString);
            new BottomDialog.Builder<String>(this)
                    //数据源
                    .setItems(soundCountOptions)
                    //选中记录
                    .setAdapter(new WordSoundCountAdapter(soundCountOptions, selectedIndex))
                    //记录回调
                    .setListener(new BottomDialog.OnItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemClick(String value) {
                            soundCountText.setText(value);
                            Observable.just(value)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(new Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            saveSoundCount((String) o);
                                        }

                                        public void saveSoundCount(String value) throws Exception {
                                            // Stored as index plus one: choosing the third option
                                            // stores 3.
                                            int i = soundCountOptions.lastIndexOf(value);
                                            Properties.updateSoundCount(cachedValue, i + 1);
                                        }
                                    });


                        }

                    })
                    //创建
                    .build()
                    //显示弹框
                    .show();
        } else if (i == R.id.consTextBookSettings) {
            String textBookString = textBookText.getText().toString();
            int selectedIndex = textBookNames.lastIndexOf(textBookString);
            new BottomDialog.Builder<String>(this)
                    //数据源
                    .setItems(textBookNames)
                    //选中记录
                    .setAdapter(new WordSoundCountAdapter(textBookNames, selectedIndex))
                    //记录回调
                    .setListener(new BottomDialog.OnItemClickListener<String>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onItemClick(String value) {
                            textBookText.setText(value);
                            Observable.just(value)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(new Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            saveTextBook((String) o);
                                        }

                                        public void saveTextBook(String value) throws Exception {
                                            // The id at the same index as the chosen name is
                                            // stored together with the name.
                                            int i = textBookNames.lastIndexOf(value);
                                            Properties.updateTextBook(cachedValue, textBookIds.get(i), value);
                                        }

                                    });
                        }

                    })
                    //创建
                    .build()
                    //显示弹框
                    .show();
        } else if (i == R.id.consRemindSettings) {
            //日历提醒
            calendarPermissionPending = false;
            // The guard was cleared just above, so this programmatic change runs the same
            // permission flow as a touch.
            if (remindSwitch.isChecked()) {
                remindSwitch.setChecked(false);
            } else {
                remindSwitch.setChecked(true);
            }
        } else if (i == R.id.consRemindTimeSettings) {
            //提醒时间
            TimePickerDialog pickerDialog = new TimePickerDialog(this);
            // The picker opens at the current clock time, not at the saved reminder time.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            pickerDialog.setHourIndex(hour);
            pickerDialog.setMinuteIndex(minute);
            pickerDialog.setOnSubmitHourMinuteListener(new TimePickerDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String hour, String minute) {
                    // The label and the saved value use the picker's hour and minute strings
                    // joined by a colon.
                    remindTimeText.setText(hour + ":" + minute);
                    saveRemindTime(hour, minute);
                }
            });
            pickerDialog.showPicker();
        } else if (i == R.id.consAsyncWordData) {
            //同步词书数据
            startActivityAndFinish(AsyncWordDataActivity.class, true);
        } else if (i == R.id.consCheckWord) {
            //查单词
            startActivityAndFinish(WordListActivity.class, true);
        }
    }

    private void enableCalendarRemind() {
        // Runs in the background: it turns the stored flag on, then re-creates the event only if a
        // time was saved before. "07:30" splits into "07" and "30", sets the alarm and emits the
        // string for display. With no saved time nothing is emitted and the label is left as it
        // is.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            Properties.updateOpenCalenderRemind(cachedValue, true);
            String calenderRemindTime = Properties.queryUserSettingsInfo(cachedValue).getCalenderRemindTime();
            if (!TextUtils.isEmpty(calenderRemindTime)) {
                String[] split = calenderRemindTime.split(":");
                setCalendarAlarm(split[0], split[1]);
                emitter.onNext(calenderRemindTime);
            }

        }, new ProgressObserver() {

            @Override
            public void onNext(Object remindTime) {
                showRemindTime((String) remindTime);
            }

            public void showRemindTime(String time) {
                // The base observer handles the value before the label is updated.
                super.onNext(time);
                remindTimeText.setText(time);
            }
        }, this);
    }

    /**
     * Builds a time for today at the given hour and minute, leaving seconds and milliseconds at
     * their current values; a non-numeric part makes Integer.valueOf throw.
     */
    private void setCalendarAlarm(String hour, String minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
        calendar.set(Calendar.MINUTE, Integer.valueOf(minute));


        long startTimeMillis = calendar.getTimeInMillis();

        // Deletes by title before adding, so there is at most one reminder event with this title.
        CalendarUtils.deleteCalendarEvent(activity, remindTitle);
        CalendarUtils.addCalendarEvent(activity, remindTitle, remindContent, startTimeMillis, 5);
    }


    /**
     * Writes the calendar event first, then stores the time as "hour:minute"; the emitter is never
     * called here, so onNext receives nothing from this source.
     */
    private void saveRemindTime(String hour, String minute) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            setCalendarAlarm(hour, minute);
            Properties.updateCalenderRemindTime(cachedValue, hour.concat(":").concat(minute));

        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean o) {
                super.onNext(o);

            }
        }, activity);
    }

    /**
     * Turns the stored flag off and deletes the event by its title; the saved time is kept, so
     * enableCalendarRemind can restore it.
     */
    private void disableCalendarRemind() {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            Properties.updateOpenCalenderRemind(cachedValue, false);

            CalendarUtils.deleteCalendarEvent(activity, remindTitle);

        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean o) {
                super.onNext(o);

            }

        }, this);

    }

    @Override
    @SuppressLint("CheckResult")
    public void showResourceList(List<WordResourceInfo> resourceInfos) {
        // Both lists are cleared and refilled in the same loop, keeping names and ids paired by
        // index.
        textBookNames.clear();
        textBookIds.clear();

        for (WordResourceInfo wordResourceInfo : resourceInfos) {
            textBookNames.add(wordResourceInfo.getName());
            textBookIds.add(wordResourceInfo.getID());
        }
        // The settings load only once the textbook ids are known.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels any outstanding permission request for this activity before the base teardown.
        PermissionUtils.cancelRequest(activity);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both events are sticky, so plan screens that subscribe later still receive them;
        // WordScheduleActivity reacts only to the TYPE_LEARN one.
        UpdatePlanMain learnUpdate = new UpdatePlanMain();
        learnUpdate.type = WordUtils.TYPE_LEARN;
        EventBus.getDefault().postSticky(learnUpdate);

        UpdatePlanMain reciteUpdate = new UpdatePlanMain();
        reciteUpdate.type = WordUtils.TYPE_RECITE;
        EventBus.getDefault().postSticky(reciteUpdate);

        super.onBackPressed();
    }
}
