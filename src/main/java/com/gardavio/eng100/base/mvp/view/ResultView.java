/*
 * View contract that receives one result model of type M with a message string.
 */
package com.gardavio.eng100.base.mvp.view;

/**
 * ResultView
 */
public interface ResultView<M> extends MvpView{

    void showResult(M model,String  msg);



}
