/*
 * Shows the units of one listening item as a three-column grid and opens the chosen unit on its
 * question page or its first page. The Intent extras CateID, ItemID and ItemName are read in
 * initEvents. onLoadComplete asks UnitListPresenter for the units, which arrive in showData and
 * are copied into the list the adapter draws. An item click opens a unit at once, while the
 * adapter's action callback first checks the unit's OkDownload task and, if the audio is missing
 * or stale, checks disk space, network and Wi-Fi before showing DownloadListenDialog. The target
 * page depends on the unit's IsAnswered flag and on a progress string kept in SpUtils under
 * answerProgressKey plus the user value plus the unit code.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.callback.OnItemClickListener;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.special.adapter.ListenSpecialUnitAdapter;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.presenter.UnitListPresenter;
import com.wh.listen.special.view.SpecialUnitView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 下载音频的列表界面
 */
public class ListenSpecialUnitActivity extends BaseActivity
		implements SpecialUnitView {
	
	private ConstraintLayout		backLayout;
	private ConstraintLayout		toolbarLayout;
	private NetWorkLayout			netWorkLayout;
	private TextView				titleView;
	private RecyclerView			recyclerView;
	private ListenSpecialUnitAdapter           adapter;
	private UnitListPresenter presenter;
	/**
	 * The adapter is built over this same list object, so showData refills it in place with clear
	 * and addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<ListenSpecialUnit.TableBean> units = new ArrayList<>();
	/**
	 * Set once from the launching Intent in initEvents; itemId and itemName are passed on to every
	 * unit page and to the download dialog.
	 */
	private String                 cateId, itemId, itemName;
	private TwinklingRefreshLayout refreshLayout;
	
	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.toolbarTitle);
		backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
		toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
		recyclerView = (RecyclerView) findViewById(R.id.listView);
		refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
		netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
		backLayout.setOnClickListener(this);
	}

	@Override
	protected boolean useStatusBar() {
		return true;
	}

	@Override
	protected void initStatusBar() {
		super.initStatusBar();
		immersionBar.titleBar(R.id.toolbar).init();
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onLoadComplete() {
		// Needs cateId and itemId from initEvents plus the inherited cachedValue and userId; the
		// reply comes back through showData, showMessage or loadUserInfo.
		presenter.loadUnit(cateId, itemId, cachedValue, userId);
	}

	@Override
	protected void initEvents() {
		Intent intent = getIntent();
		cateId = intent.getStringExtra("CateID");
		itemId = intent.getStringExtra("ItemID");
		itemName = intent.getStringExtra("ItemName");
		titleView.setText(itemName);
		// setupList runs before any data arrives, so the grid manager and decoration already exist
		// when showData attaches the adapter.
		setupList();
	}

	@Override
	protected void initPresenters() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_toolbar_refreshlayout;
	}


	/**
	 * 设置list
	 */
	private void setupList() {
		// Pull-to-refresh, over-scroll and load-more are all off, so the listener set below only
		// logs and never triggers a reload.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableOverScroll(false);
		refreshLayout.setEnableLoadmore(false);
		refreshLayout.setAutoLoadMore(false);
		GridLayoutManager layoutManager =
				new GridLayoutManager(activity,
						3);
		recyclerView.setLayoutManager(layoutManager);
		// Three columns with x6 spacing; the true flag asks the decoration to pad the outer edges
		// as well.
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
				AndroidUtils.getDimensionPixelSize(R.dimen.x6), true));
		DefaultItemAnimator animator = new DefaultItemAnimator();
		//取消局部动画效果
		animator.setSupportsChangeAnimations(false);
		animator.setChangeDuration(0);
		animator.setAddDuration(0);
		animator.setRemoveDuration(0);
		//然后set给RecyclerView
		recyclerView.setItemAnimator(animator);
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
				super.onRefresh(refreshLayout);
				LevelLogger.info("onRefresh");
			}

			@Override
			public void onFinishRefresh() {
				super.onFinishRefresh();
				LevelLogger.info("onFinishRefresh");
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				super.onLoadMore(refreshLayout);
				LevelLogger.info("onLoadMore");
			}

			@Override
			public void onLoadmoreCanceled() {
				super.onLoadmoreCanceled();
				LevelLogger.info("onLoadmoreCanceled");
			}
		});
	}

	@Override
	protected void initPresenter() {
		presenter = new UnitListPresenter(activity);
		this.attachPresenter(presenter, this);
	}


	// 显示数据
	@Override
	public void showData(List<ListenSpecialUnit.TableBean> list) {
		// A successful load puts the network layout back to NET_NORMAL, clearing an earlier
		// NET_ERROR from showMessage.
		if (null != netWorkLayout) {
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
		}
		units.clear();
		units.addAll(list);
		// The adapter and its two listeners are created only on the first load; later loads just
		// notify, and the listeners read the refreshed units list by position.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ListenSpecialUnitAdapter(activity,
					units);
			adapter.applySpanSizeLookup(recyclerView);
			adapter.setUserId(cachedValue);
			adapter.setWorkId(itemId);
			recyclerView.setAdapter(adapter);
			adapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// A cachedValue of "0" sends the user to LoginActivity, with this page's
					// simple class name as toPageName, instead of opening the unit.
					if ("0".equals(ListenSpecialUnitActivity.this.cachedValue)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("toPageName",
								activity.getClass().getSimpleName());
						activity.startActivity(intent);
					}else {
						ListenSpecialUnit.TableBean unit = units.get(position);
						Class nextPage = null;
						if (Boolean.valueOf(unit.getIsAnswered())) {
							nextPage = ListenSpecialFirstActivity.class;
						}else {
							// The stored progress is split on "###" and its first segment parsed
							// as an integer: "3###..." gives 3 and opens
							// ListenSpecialFirstActivity, while "0###..." or no stored value opens
							// ListenSpecialQuestionActivity. That first segment must be a valid
							// integer, or Integer.valueOf throws.
							String progressKey = ListenSpecialFiles.answerProgressKey.concat(
									ListenSpecialUnitActivity.this.cachedValue.concat(unit.getUnitCode()));
							String assetProgress = SpUtils.getString(ListenSpecialFiles.listenShareKey,
									progressKey);
							if (!TextUtils.isEmpty(assetProgress)) {
								int progress = Integer.valueOf(assetProgress.split("###")[0]);
								if (progress > 0) {
									nextPage = ListenSpecialFirstActivity.class;
								}else {
									nextPage = ListenSpecialQuestionActivity.class;
								}
							}else {
								nextPage = ListenSpecialQuestionActivity.class;
							}
						}
						// Both target pages receive the same eight extras, taken straight from the
						// unit bean.
						Intent intent = new Intent(ListenSpecialUnitActivity.this, nextPage);
						intent.putExtra("ItemID", itemId);
						intent.putExtra("ItemName", itemName);
						intent.putExtra("UnitCode", unit.getUnitCode());
						intent.putExtra("UnitName", unit.getUnitName());
						intent.putExtra("AnswerInfo", unit.getAnswerInfo());
						intent.putExtra("AnswerDate", unit.getAnswerDate());
						intent.putExtra("IsAnswered", unit.getIsAnswered());
						intent.putExtra("RightRate", unit.getRightRate());
						startActivity(intent);
					}
				}
			});
			adapter.setOnClickActionListener(new PositionListener() {
				@Override
				public void onPositionChanged(int type, int position) {
					if ("0".equals(ListenSpecialUnitActivity.this.cachedValue)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("toPageName",
								activity.getClass().getSimpleName());
						activity.startActivity(intent);
					}else {
						ListenSpecialUnit.TableBean unit = units.get(position);
						// OkDownload tasks are keyed by user value plus unit code, so each user
						// has a separate download for each unit.
						String downloadKey = ListenSpecialUnitActivity.this.cachedValue.concat(unit.getUnitCode());
						DownloadTask task = OkDownload.getInstance().getTask(downloadKey);
						//判断是否已经下载完成（状态 5）
						if (null != task && task.progress.status == 5) {
							// Even a finished task is downloaded again when ListenSpecialFiles
							// reports the local file out of date for this user, unit and item.
							if (!ListenSpecialFiles.isFileUpToDate(ListenSpecialUnitActivity.this.cachedValue, unit.getUnitCode(),
									itemId)) {
								startDownload(position, unit);
							}else {
								String currentHash = unit.getFileHash();
								// extra3 of the task's progress holds the hash saved with the
								// download, which is compared with the hash carried by the freshly
								// loaded unit.
								String savedHash = (String) task.progress.extra3;
								if (!AppUtils.isFileHash(currentHash, savedHash)) {
									// 文件已更新，需要重新下载
									startDownload(position, unit);
								}else {
									// 文件没更新，直接跳转
									Class nextPage = null;
									if (Boolean.valueOf(unit.getIsAnswered())) {
										nextPage = ListenSpecialFirstActivity.class;
									}else {
										// Unlike the item-click path, any non-empty progress
										// string here opens ListenSpecialFirstActivity, without
										// parsing the count.
										String progressKey = ListenSpecialFiles.answerProgressKey.concat(
												ListenSpecialUnitActivity.this.cachedValue.concat(unit.getUnitCode()));
										String assetProgress = SpUtils.getString(ListenSpecialFiles.listenShareKey,
												progressKey);
										if (!TextUtils.isEmpty(assetProgress)) {
											nextPage = ListenSpecialFirstActivity.class;
										}else {
											nextPage = ListenSpecialQuestionActivity.class;
										}
									}
									Intent intent = new Intent(ListenSpecialUnitActivity.this, nextPage);
									intent.putExtra("ItemID", itemId);
									intent.putExtra("ItemName", itemName);
									intent.putExtra("UnitCode", unit.getUnitCode());
									intent.putExtra("UnitName", unit.getUnitName());
									intent.putExtra("AnswerInfo", unit.getAnswerInfo());
									intent.putExtra("AnswerDate", unit.getAnswerDate());
									intent.putExtra("IsAnswered", unit.getIsAnswered());
									intent.putExtra("RightRate", unit.getRightRate());
									startActivity(intent);
								}
							}
						}else {
							// With no task under this key, or a task not in the finished state,
							// the unit always goes through the download checks.
							startDownload(position, unit);
						}
					}
				}
			});
			recyclerView.setAdapter(adapter);
		}

	}

	/**
	 * The adapter position is passed on as type and reaches DownloadListenDialog as its Position
	 * argument.
	 */
	private void startDownload(int type, ListenSpecialUnit.TableBean bean) {
		checkDownloadConditions(type, bean);
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure: free space under
	 * listenDirPath, then any connection, then Wi-Fi.
	 */
	private void checkDownloadConditions(int type, ListenSpecialUnit.TableBean bean) {
		
		//检测sd卡空间
		if (!AppUtils.isBlockEnoughSizeCanDownload(AppDirs.listenDirPath)) {
			showMessage(null, "手机磁盘空间不足，无法下载！");
			return;
		}

		//检测网络
		if (!NetworkUtils.isNetworkConnected()) {
			showMessage(null, AppUtils.getNoNetworkPrompt());
			return;
		}
		
		//非WiFi网络弹出提示框
		if (!NetworkUtils.isWifiConnected()) {
			// On a non-Wi-Fi connection the prompt dialog is shown and this method returns; the
			// download dialog opens only from onPrimary, and onSecondary drops the request.
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			DownloadPromptDialog dialog = new DownloadPromptDialog();
			ft.add(dialog, "downloadpromptdialog");
			// commitAllowingStateLoss adds the dialog even after the activity state has been
			// saved, at the cost of losing the transaction if that state is later restored.
			ft.commitAllowingStateLoss();
			dialog.setOnActionEventListener(new ActionListener() {
				@Override
				public void onPrimary() {
					showDownloadDialog(type, bean);
				}
				
				@Override
				public void onSecondary() {
					
				}
			});
			return;
		}
		
		showDownloadDialog(type, bean);
	}
	
	private void showDownloadDialog(int type, ListenSpecialUnit.TableBean bean) {
		//显示下载框
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		DownloadListenDialog dialog = new DownloadListenDialog();
		Bundle args = new Bundle();
		args.putInt("Position", type);
		args.putString("ItemID", itemId);
		// The dialog gets userId as DeviceToken and cachedValue as Ucode, plus the unit itself as
		// a Parcelable.
		args.putString("DeviceToken", userId);
		args.putString("Ucode", cachedValue);
		args.putParcelable("ListenSpecialUnit", bean);
		dialog.setArguments(args);
		ft.add(dialog, "downloadSampleDialog");
		ft.commitAllowingStateLoss();
		
		// When the dialog reports back, the list is refreshed first so the unit's new download
		// state shows on return, then the unit opens using the same page choice as the
		// already-downloaded path.
		dialog.setOnClickActionListener(new PositionListener() {
			@Override
			public void onPositionChanged(int type, int position) {
				//更新一下列表
				adapter.notifyDataSetChanged();
				Class nextPage = null;
				if (Boolean.valueOf(bean.getIsAnswered())) {
					nextPage = ListenSpecialFirstActivity.class;
				}else {
					//主要用来判断答题练习，是否是已经答题过的，转入不同答题开始的页面
					String progressKey = ListenSpecialFiles.answerProgressKey.concat(
							cachedValue.concat(bean.getUnitCode()));
					String assetProgress = SpUtils.getString(ListenSpecialFiles.listenShareKey,
							progressKey);
					
					if (!TextUtils.isEmpty(assetProgress)) {
						nextPage = ListenSpecialFirstActivity.class;
					}else {
						nextPage = ListenSpecialQuestionActivity.class;
					}
				}
				Intent intent = new Intent(ListenSpecialUnitActivity.this, nextPage);
				intent.putExtra("ItemID", itemId);
				intent.putExtra("ItemName", itemName);
				intent.putExtra("UnitCode", bean.getUnitCode());
				intent.putExtra("UnitName", bean.getUnitName());
				intent.putExtra("AnswerInfo", bean.getAnswerInfo());
				intent.putExtra("AnswerDate", bean.getAnswerDate());
				intent.putExtra("IsAnswered", bean.getIsAnswered());
				intent.putExtra("RightRate", bean.getRightRate());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Any presenter message also switches the network layout to NET_ERROR; only a later showData
	 * sets it back to NET_NORMAL.
	 */
	@Override
	public void showMessage(String message) {
		showMessage(null, message);
		if (null != netWorkLayout) {
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
		}
	}

	@Override
	public void loadUserInfo() {
		if (null != netWorkLayout) {
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
		}
	}

	@Override
	public void hideListLoading() {
		
	}

	@Override
	public void showLoading() {
		
	}

	@Override
	public void hideLoading() {
		
	}
	
	@Override
	public void onRetry() {
		// Switches the network layout to NET_DATA_EMPTY and triggers no reload.
		if (null != netWorkLayout) {
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.cons_toolbar_Back) {
			onBackPressed();
		}
	}

	// 类型 2 时重新加载单元列表
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusRmoveQuestionCard(EventBusRefresh bus) {
		int type = bus.getType();
		if (type == 2) {
			presenter.loadUnit(cateId, itemId, cachedValue, userId);
		}
	}

}
