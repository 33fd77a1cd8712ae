/*
 * Runs runtime permission requests for a FragmentActivity. Each request first adds a
 * PermissionsDialog that shows the rationale picked by requestType, and RxPermissions asks the
 * system only after the user taps it. requestPermissions leaves out permissions the user denied
 * before, tracked as a per-permission boolean in the shared preferences under PrefKeys.cacheName,
 * and reports the outcome through PermissionCallback. requestPermissionsWithRationale asks for
 * every permission whenever one is missing, and after a denial shows PermissionsBehindDialog with
 * the matching prompt, which leads to the app settings. The Disposable of each running request is
 * kept per activity in activeDisposables so cancelRequest can stop it.
 */
package com.gardavio.eng100.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.PermissionsBehindDialog;
import com.gardavio.eng100.base.ui.PermissionsDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.TapListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionUtils {
    /**
     * User-facing rationale texts, shown in PermissionsDialog before the system request;
     * rationaleFor picks them with requestType 1 to 7 in declaration order.
     */
    public static String storageCameraRationale = "听力百分百\"相机设置头像功能\"需要您允许存储权限和相机权限才能使用。";
    public static String storageRationale = "听力百分百\"相册设置头像功能\"需要您允许存储权限才能使用。";
    public static String phoneStateRationale = "听力百分百\"登录/注册功能\"需要允许电话权限获取设备唯一标识码，禁止不影响登录/注册功能。";
    public static String micRationale = "听力百分百\"答听说题目\"需要允许录音/麦克风权限才能使用。";
    public static String micEvalRationale = "听力百分百\"单词语音评测\"需要允许录音/麦克风权限才能使用。";
    public static String calendarRationale = "听力百分百\"日历学习提醒\"需要允许日历权限才能使用。";
    public static String updateRationale = "听力百分百\"更新应用\"需要允许存储权限才能使用。";

    /**
     * Each prompt is its rationale plus a hint to tap the authorize button and set the permission,
     * joined once when the class initializes, so reassigning a rationale field later leaves its
     * prompt unchanged; promptFor picks these for PermissionsBehindDialog.
     */
    public static String storageCameraPrompt = storageCameraRationale + "请点击\"去授权\"并设置存储和相机权限。";
    public static String storagePrompt = storageRationale + "请点击\"去授权\"并设置存储权限。";
    public static String phonePrompt = phoneStateRationale + "请点击\"去授权\"并设置电话权限。";
    public static String micPrompt = micRationale + "请点击\"去授权\"并设置录音/麦克风权限。";
    public static String micEvalPrompt = micEvalRationale + "请点击\"去授权\"并设置录音/麦克风权限。";
    public static String calendarPrompt = calendarRationale + "请点击\"去授权\"并设置日历权限。";
    public static String updatePrompt = updateRationale + "请点击\"去授权\"并设置存储权限。";

    /**
     * Keyed by activity; a new request replaces the stored Disposable for that activity without
     * disposing the old one, and only cancelRequest removes entries. The concurrent map rejects
     * null keys.
     */
    public static Map<Activity, Disposable> activeDisposables = new ConcurrentHashMap<>();

    /**
     * onDenied is invoked only by requestPermissions; requestPermissionsWithRationale reports a
     * denial through PermissionsBehindDialog instead.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Requests the given permissions, leaving out any that were denied earlier and are still not
     * granted. onGranted runs when nothing needs asking and nothing was left out, or when the user
     * grants every permission asked; onDenied runs otherwise, once all answers are in. While the
     * dialog waits for a tap, no system request is made and the callback is not called.
     */
    public static void requestPermissions(final FragmentActivity activity, final int requestType,
                                          final PermissionCallback callback, final String... permissions) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        final List<String> list = Arrays.asList(permissions);

        final List<String> requestPermissions = new ArrayList<>();
        boolean needRequest = false;
        for (String permission : list) {
            // Mapping comes before both the preference lookup and the grant check, so the denial
            // flag is read under the same name that RxPermissions later reports and that gets
            // stored below.
            String mappedPermission = mapPermission(permission);
            // denied needs both a stored true flag and a current non-grant: e.g. CAMERA flagged
            // but since granted in settings is added again, while CAMERA flagged and still missing
            // is left out.
            boolean denied = SpUtils.getBoolean(PrefKeys.cacheName, mappedPermission, false)
                    && ContextCompat.checkSelfPermission(AndroidUtils.getAppContext(), mappedPermission)
                    != PackageManager.PERMISSION_GRANTED;
            if (!denied) {
                requestPermissions.add(mappedPermission);
                // needRequest turns true at the first included permission that is not granted and
                // then stays true.
                if (needRequest || ContextCompat.checkSelfPermission(AndroidUtils.getAppContext(), mappedPermission)
                        != PackageManager.PERMISSION_GRANTED) {
                    needRequest = true;
                }
            }
        }

        // The dialog appears only when something is left to ask and at least one of those is
        // missing; e.g. two included permissions that are both granted skip straight to the else
        // branch.
        if (requestPermissions.size() > 0 && needRequest) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PermissionsDialog dialog = new PermissionsDialog();
            Bundle args = new Bundle();
            args.putString("Content", rationaleFor(requestType));
            dialog.setArguments(args);
            ft.add(dialog, "permissionsDialog");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state; the commit is only queued, so setting the listener next still happens before
            // any tap.
            ft.commitAllowingStateLoss();
            dialog.setOnActionEventListener(new TapListener() {
                @Override
                public void onTap() {
                    // Copies the included permissions into an array for requestEach, which emits
                    // one result per permission; the counts below are compared with its length to
                    // detect the last answer.
                    final String[] permissions = new String[requestPermissions.size()];

                    final List<String> grantedPermissions = new ArrayList<>();
                    final List<String> deniedPermissions = new ArrayList<>();
                    requestPermissions.toArray(permissions);
                    Disposable dis = rxPermissions
                            .requestEach(permissions)
                            .subscribe(permission -> {
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    grantedPermissions.add(permission.name);
                                    // Left-out permissions are not counted, so this means every
                                    // permission asked was granted: e.g. with three asked, the
                                    // third grant calls onGranted.
                                    if (grantedPermissions.size() == permissions.length) {
                                        if (callback != null) {
                                            callback.onGranted();
                                        }
                                    } else if (deniedPermissions.size() + grantedPermissions.size() ==
                                            permissions.length) {
                                        // The last answer is a grant but an earlier one was
                                        // denied, so every answer is in and the outcome is a
                                        // denial.
                                        if (callback != null) {
                                            callback.onDenied();
                                        }
                                    }

                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）
                                    deniedPermissions.add(permission.name);
                                    LevelLogger.debug(permission.name + " is denied. More info should be provided.");

                                    // Marks the permission so later requestPermissions calls leave
                                    // it out while it stays ungranted; the "never ask again"
                                    // branch below stores the same mark.
                                    SpUtils.putBoolean(PrefKeys.cacheName, permission.name, true);

                                    if (deniedPermissions.size() + grantedPermissions.size() ==
                                            permissions.length) {
                                        if (callback != null) {
                                            callback.onDenied();
                                        }
                                    }

                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    deniedPermissions.add(permission.name);
                                    LevelLogger.debug(permission.name + " is denied.");

                                    SpUtils.putBoolean(PrefKeys.cacheName, permission.name, true);

                                    if (deniedPermissions.size() + grantedPermissions.size() ==
                                            permissions.length) {
                                        if (callback != null) {
                                            callback.onDenied();
                                        }
                                    }
                                }
                            });

                    // Stored so cancelRequest(activity) can dispose this subscription and stop
                    // further results.
                    activeDisposables.put(activity, dis);
                }
            });
        } else {
            // 无需发起权限请求
            if (callback != null && requestPermissions.size() == list.size()) {
                // Nothing was asked and no permission was left out, e.g. [CAMERA, RECORD_AUDIO]
                // both already granted; an empty permission list also ends here.
                callback.onGranted();
            } else if (callback != null) {
                // At least one permission was left out as previously denied, e.g. [CAMERA,
                // RECORD_AUDIO] with CAMERA left out and RECORD_AUDIO granted.
                callback.onDenied();
            }
        }
    }

    /**
     * Asks for every given permission, unmapped and regardless of earlier denials, whenever at
     * least one is not granted. onGranted runs when nothing is missing or when the user grants all
     * of them; if any is denied, the requestType prompt opens PermissionsBehindDialog once every
     * answer is in, and the callback is not called.
     */
    public static void requestPermissionsWithRationale(final FragmentActivity activity, final int requestType,
                                                       final PermissionCallback callback, final String... permissions) {
        boolean needRequest = false;
        for (String permission : permissions) {
            if (needRequest || ContextCompat.checkSelfPermission(AndroidUtils.getAppContext(),
                    permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
            }
        }

        if (needRequest) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            final PermissionsDialog dialog = new PermissionsDialog();
            Bundle args = new Bundle();
            args.putString("Content", rationaleFor(requestType));
            dialog.setArguments(args);
            ft.add(dialog, "permissionsDialog");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
            dialog.setOnActionEventListener(new TapListener() {
                @Override
                public void onTap() {
                    RxPermissions rxPermissions = new RxPermissions(activity);
                    final List<String> grantedPermissions = new ArrayList<>();
                    final List<String> handledPermissions = new ArrayList<>();
                    Disposable dis = rxPermissions
                            .requestEach(permissions)
                            .subscribe(permission -> {
                                // Counted before branching, so whichever answer comes last,
                                // granted or denied, sees the full count.
                                handledPermissions.add(permission.name);
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    grantedPermissions.add(permission.name);
                                    if (grantedPermissions.size() == permissions.length) {
                                        if (callback != null) {
                                            callback.onGranted();
                                        }
                                    } else if (handledPermissions.size() == permissions.length) {
                                        showPermissionBehindDialog(activity, promptFor(requestType));
                                    }

                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）
                                    LevelLogger.debug(permission.name + " is denied. More info should be provided.");

                                    // Resets the denial flag to false, in both denial branches, so
                                    // a later requestPermissions includes this permission again
                                    // instead of leaving it out.
                                    SpUtils.putBoolean(PrefKeys.cacheName, permission.name, false);

                                    if (handledPermissions.size() == permissions.length) {
                                        showPermissionBehindDialog(activity, promptFor(requestType));
                                    }

                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    LevelLogger.debug(permission.name + " is denied.");

                                    SpUtils.putBoolean(PrefKeys.cacheName, permission.name, false);

                                    if (handledPermissions.size() == permissions.length) {
                                        showPermissionBehindDialog(activity, promptFor(requestType));
                                    }
                                }
                            });

                    activeDisposables.put(activity, dis);
                }
            });
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * Example: requestType 4 gives micRationale and 6 gives calendarRationale; any value outside 1
     * to 7 gives an empty string as the dialog's Content argument.
     */
    private static String rationaleFor(int requestType) {
        if (requestType == 1) {
            return storageCameraRationale;
        } else if (requestType == 2) {
            return storageRationale;
        } else if (requestType == 3) {
            return phoneStateRationale;
        } else if (requestType == 4) {
            return micRationale;
        } else if (requestType == 5) {
            return micEvalRationale;
        } else if (requestType == 6) {
            return calendarRationale;
        } else if (requestType == 7) {
            return updateRationale;
        }
        return "";
    }

    /**
     * Same numbering as rationaleFor, e.g. 2 gives storagePrompt; values outside 1 to 7 give an
     * empty string.
     */
    private static String promptFor(int requestType) {
        if (requestType == 1) {
            return storageCameraPrompt;
        } else if (requestType == 2) {
            return storagePrompt;
        } else if (requestType == 3) {
            return phonePrompt;
        } else if (requestType == 4) {
            return micPrompt;
        } else if (requestType == 5) {
            return micEvalPrompt;
        } else if (requestType == 6) {
            return calendarPrompt;
        } else if (requestType == 7) {
            return updatePrompt;
        }
        return "";
    }

    /**
     * Adds PermissionsBehindDialog under the same tag as PermissionsDialog; its primary action
     * opens the app settings through AppUtils.goToSettings, and its secondary action does nothing
     * here.
     */
    public static void showPermissionBehindDialog(final FragmentActivity activity, String rationale) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        final PermissionsBehindDialog dialog = new PermissionsBehindDialog();
        Bundle args = new Bundle();
        args.putString("Content", rationale);
        dialog.setArguments(args);
        ft.add(dialog, "permissionsDialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        dialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                AppUtils.goToSettings(activity);
            }

            @Override
            public void onSecondary() {
            }
        });
    }

    /**
     * Only READ_PHONE_STATE changes, and only above Android 10 (API 29): on API 30 it becomes
     * READ_PHONE_NUMBERS, and on API 29 it stays as given. Every other permission is returned
     * unchanged.
     */
    public static String mapPermission(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission) &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return Manifest.permission.READ_PHONE_NUMBERS;
        } else {
            return permission;
        }
    }

    /**
     * Disposes this activity's pending request, so no further results reach its callback. The map
     * entry is removed whether or not the request was still active. Exceptions are printed and not
     * rethrown.
     */
    public static void cancelRequest(FragmentActivity activity) {
        try {
            Disposable d = activeDisposables.get(activity);
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
            activeDisposables.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
