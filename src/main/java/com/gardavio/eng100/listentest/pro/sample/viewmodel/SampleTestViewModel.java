/*
 * Holds a sample test screen's state as LiveData kept by a ViewModel across configuration changes:
 * the book table, the sample, a position, title, description, url, file path and count. Each field
 * starts as an empty MutableLiveData whose value is null until something posts one. Getters hand
 * out the live holders, and setters replace them outright.
 */
package com.gardavio.eng100.listentest.pro.sample.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;

public class SampleTestViewModel extends ViewModel {

    private MutableLiveData<BookInfo.TableBean> bookTable = new MutableLiveData<>();

    private MutableLiveData<SampleInfo> sample = new MutableLiveData<>();

    /**
     * This holds an Integer, so its value is null rather than zero until one is set. Unboxing it
     * before then throws.
     */
    private MutableLiveData<Integer> position = new MutableLiveData<>();

    private MutableLiveData<String> title = new MutableLiveData<>();

    private MutableLiveData<String> description = new MutableLiveData<>();

    private MutableLiveData<String> url = new MutableLiveData<>();

    private MutableLiveData<String> filePath = new MutableLiveData<>();

    /**
     * Like position, this is null rather than zero until a value is posted.
     */
    private MutableLiveData<Integer> count = new MutableLiveData<>();

    /**
     * Returns the holder itself, so callers can both observe it and set values on it.
     */
    public MutableLiveData<BookInfo.TableBean> getBookTable() {
        return bookTable;
    }

    /**
     * Swaps the whole holder, so observers registered on the previous LiveData stay there and see
     * no later values; only observers added after the swap follow the new one. The same holds for
     * every setter below.
     */
    public void setBookTable(MutableLiveData<BookInfo.TableBean> bookTable) {
        this.bookTable = bookTable;
    }

    public MutableLiveData<SampleInfo> getSample() {
        return sample;
    }

    public void setSample(MutableLiveData<SampleInfo> sample) {
        this.sample = sample;
    }

    public MutableLiveData<Integer> getPosition() {
        return position;
    }

    public void setPosition(MutableLiveData<Integer> position) {
        this.position = position;
    }

    public MutableLiveData<String> getTitle() {
        return title;
    }

    public void setTitle(MutableLiveData<String> title) {
        this.title = title;
    }

    public MutableLiveData<String> getDescription() {
        return description;
    }

    public void setDescription(MutableLiveData<String> description) {
        this.description = description;
    }

    public MutableLiveData<String> getUrl() {
        return url;
    }

    public void setUrl(MutableLiveData<String> url) {
        this.url = url;
    }

    public MutableLiveData<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(MutableLiveData<String> filePath) {
        this.filePath = filePath;
    }

    public MutableLiveData<Integer> getCount() {
        return count;
    }

    public void setCount(MutableLiveData<Integer> count) {
        this.count = count;
    }
}
