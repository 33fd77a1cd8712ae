/*
 * Loads the listening-special type list for a course, always showing the SharedPreferences copy
 * first and then, when online, refreshing it from the server. The raw response body is cached per
 * course, but only after it comes back from the network, and parsing goes through RxHelper into a
 * ProgressObserver that hands the table to the SpecialTypeView. getGrades and getTypesByGrade then
 * split that table by grade for display.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.wh.listen.special.bean.ListenSpecialType;
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialTypeView;

import java.util.ArrayList;
import java.util.List;

public class ListenSpecialPresenter extends ActivityPresenter<SpecialTypeView> {
    /**
     * Records whether the last load found a network, so loadCache can tell an offline miss, which
     * asks the view to load user info, from an online one, which waits for the request.
     */
    private boolean online;
    private final ListenSpecialRequest request = new ListenSpecialRequest();

    public ListenSpecialPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadSpecialTypes(String courseId, String type) {
        if (NetworkUtils.isNetworkConnected()) {
            online = true;
            // The cached copy is shown before the request, so the view may receive showData twice:
            // once from the cache and once from the network.
            loadCache(courseId, "");
            requestTypes(courseId, type);
        } else {
            online = false;
            loadCache(courseId, "");
        }
    }

    /**
     * Serves two roles: non-empty data is written to the cache key listenSpecialTypeCache plus
     * courseId; empty data reads that key back and parses it.
     */
    private void loadCache(String courseId, String data) {
        if (!TextUtils.isEmpty(data)) {
            SpUtils.saveString(PrefKeys.cacheName, PrefKeys.listenSpecialTypeCache.concat(courseId), data);
        } else {
            String cache = SpUtils.getString(PrefKeys.cacheName, PrefKeys.listenSpecialTypeCache.concat(courseId));
            // A cache holding only whitespace counts as empty.
            if (!TextUtils.isEmpty(cache) && !TextUtils.isEmpty(cache.trim())) {
                parseTypes(courseId, 0, cache);
            } else {
                if (getView() != null && !online) {
                    getView().loadUserInfo();
                }
            }
        }
    }

    private void requestTypes(final String courseId, String isMy) {
        request.getSpecialCate(getTitle(), courseId, isMy, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("listenTalk", body);
                // Flag 1 marks a network body, so it is written back into the cache once parsed;
                // cached bodies use 0 so they are not saved again.
                parseTypes(courseId, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                LevelLogger.info("listenTalk缓存", body);
                parseTypes(courseId, 1, body);
            }
        });
    }

    private void parseTypes(String courseId, int onSuccess, String body) {
        // RxHelper receives the lambda along with the parsed ListenSpecialType; the lambda only
        // writes the raw body to the cache when it came from the network.
        RxHelper.requestActivityObject(body, ListenSpecialType.class, listenSpecialType -> {
            if (onSuccess == 1) {
                loadCache(courseId, body);
            }
        }, new ProgressObserver() {

            @Override
            public void onNext(Object o) {
                ListenSpecialType listenSpecialType = (ListenSpecialType) o;
                showTypes(listenSpecialType);
            }

            public void showTypes(ListenSpecialType type) {
                super.onNext(type);
                if (getView() != null) {
                    List<ListenSpecialType.TableBean> types = type.getTable();
                    getView().showData(types);
                    // An empty table is still passed to showData first, and then the view is asked
                    // to offer a retry.
                    if (types.size() == 0) {
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().showMessage("解析数据出错");
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    getView().showMessage(message);
                }
            }
        }, getActivity());
    }

    /**
     * Keeps the first item for each distinct grade, in input order; for grades A, B, A, C the
     * result holds the first A, then B and C. The check is a linear scan, so the cost grows with
     * the square of the list size.
     */
    public List<ListenSpecialType.TableBean> getGrades(List<ListenSpecialType.TableBean> types) {
        List<ListenSpecialType.TableBean> grades = new ArrayList<>();
        for (ListenSpecialType.TableBean t : types) {
            if (!containsGrade(grades, t.getGrade())) {
                grades.add(t);
            }
        }
        return grades;
    }

    private boolean containsGrade(List<ListenSpecialType.TableBean> types, String grade) {
        for (ListenSpecialType.TableBean t : types) {
            if (t.getGrade().equals(grade)) return true;
        }
        return false;
    }

    /**
     * Returns every item whose grade equals the given grade, in input order, or an empty list when
     * none match.
     */
    public List<ListenSpecialType.TableBean> getTypesByGrade(List<ListenSpecialType.TableBean> types, String grade) {
        List<ListenSpecialType.TableBean> ts = new ArrayList<>();
        for (ListenSpecialType.TableBean t : types) {
            if (t.getGrade().equals(grade)) ts.add(t);
        }
        return ts;
    }
}
