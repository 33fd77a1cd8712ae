/*
 * Lifecycle ViewModel that holds the book table rows as observable LiveData, so the list outlives
 * configuration changes.
 */
package com.gardavio.eng100.listentest.pro.book.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavio.eng100.listentest.bean.BookInfo;

import java.util.List;

public class BookListViewModel extends ViewModel {

    private MutableLiveData<List<BookInfo.TableBean>> bookList = new MutableLiveData<>();

    public MutableLiveData<List<BookInfo.TableBean>> getBookList() {
        return bookList;
    }

    /**
     * This replaces the LiveData object itself, so observers registered on the old instance get no
     * further updates.
     */
    public void setBookList(MutableLiveData<List<BookInfo.TableBean>> bookList) {
        this.bookList = bookList;
    }
}
