package com.pelritra.shangfutong.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.threelib.download.listener.DownloadListener;
import com.pelritra.shangfutong.threelib.download.manager.DownloadManager;
import com.pelritra.shangfutong.threelib.download.manager.DownloadTask;

import java.io.File;

/**
 * 升级提示与确认对话框（旧版界面使用）。
 * <p>
 * 升级流程与登录页（LoginFragment）相同：提示框 → 下载进度框 → 安装。
 */
public class UpgradeDialogUtil {

    /**
     * 显示升级提示框
     *
     * @param activity 所在界面
     * @param info     升级包下载任务（地址、保存路径、升级说明）
     * @param force    强制升级：取消即退出应用，下载不可取消
     * @param notWifi  非 Wi-Fi 网络：提示将产生流量费用
     */
    public static void showUpgradeDialog(final Activity activity, final DownloadTask info, final boolean force, boolean notWifi) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        if (force) {
            title.setText("检测到新版本(取消更新将不能正常使用):");
        }
        TextView updateContent = (TextView) view.findViewById(R.id.update_content1);
        if (notWifi) {
            updateContent.setText("重要提示:当前网络环境下载将产生流量费用！\n" + info.getDescription());
        } else {
            updateContent.setText(info.getDescription());
        }
        view.findViewById(R.id.ok_udapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(info.getSavePath());
                if (file.exists()) {
                    ApkInstaller.installApk(activity, info.getSavePath());
                } else {
                    info.setListener(new UpgradeDownloadListener(activity, force));
                    DownloadManager.getInstance().start(info);
                }
                dialog.cancel();
            }
        });
        view.findViewById(R.id.cancel_udapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (force) {
                    AppManager.getInstance().exitApp();
                } else {
                    dialog.cancel();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 显示确认对话框，点击确认按钮时执行 onOk
     */
    public static void showConfirmDialog(Context context, String title, String msg, String cancelText, String okText, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .show();
    }

    /**
     * 下载进度框与下载完成后的安装
     */
    private static class UpgradeDownloadListener extends DownloadListener<DownloadTask> {
        private final Activity activity;
        private final boolean force;
        private Dialog progressDialog;
        private ProgressBar progressBar;

        UpgradeDownloadListener(Activity activity, boolean force) {
            this.activity = activity;
            this.force = force;
        }

        @Override
        public void onStart() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.softupdate_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
            builder.setView(view);
            Button btCancel = (Button) view.findViewById(R.id.udapter_cancel);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (!force) {
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        //取消下载任务
                        DownloadManager.getInstance().cancel();
                    }
                });
            } else {
                btCancel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgress(long current, long total) {
            int progress = (int) (current / (float) total * 100f);
            progressBar.setProgress(progress);
        }

        @Override
        public void onSuccess(DownloadTask task) {
            progressDialog.cancel();
            ApkInstaller.installApk(activity, task.getSavePath());
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            ToastUtil.show(activity, "失败:" + e.toString());
            progressDialog.cancel();
        }
    }
}
