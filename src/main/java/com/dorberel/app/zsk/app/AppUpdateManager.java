/*
 * Checks a version service for a newer build of this app and, if the user agrees, downloads the
 * apk on a background thread and hands it to the system installer. checkUpdate sends the request,
 * and isUpdate compares the server's verCode with the installed versionCode. A newer one opens a
 * notice dialog, whose download button opens a progress dialog and starts the download thread.
 * That thread reports through mHandler, which updates the progress bar, starts installApk, or
 * reports failure. checkUpdate must be called first, since it sets the callback that the dialogs,
 * the handler and installApk use.
 */
package com.dorberel.app.zsk.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.net.VstHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {

	/**
	 * Message codes the download thread sends to mHandler: DOWN_UPDATE refreshes the bar,
	 * DOWN_OVER starts installation, and DOWN_FAIL calls callback.fail.
	 */
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	/**
	 * The target path is fixed, so each download overwrites the previous apk. It lies in the app's
	 * private files, so no other app can replace the apk between the check and the install.
	 */
	private static final String savePath = AppApplication.getApp().getFilesDir().getAbsolutePath() + "/update/";// 应用私有的下载路径

	private static final String saveFileName = savePath + "VstzskRelease.apk";// apk下载路径

	/**
	 * Filled by isUpdate from the server reply; filename becomes the last part of the download
	 * URL, and version is passed to success.
	 */
	private String filename;
	private String version;

	private ProgressBar mProgress;
	private Context mContext;
	private String TAG = "AppUpdateManager";

	/**
	 * Percentage written by the download thread and read by mHandler when it handles DOWN_UPDATE.
	 */
	private int progress;// 下载进度
	private Thread downLoadThread; // 下载线程
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private volatile boolean interceptFlag = false;// 用户取消下载

	public AppUpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate(final UpdateCallbacks callback) {
		this.callback = callback;
		try {
			VstHttpUtils.getVer(new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					callback.fail();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (isUpdate(response.result)) {
						showNoticeDialog();
					} else {
						callback.success(version);
					}
				}
			});
		} catch (HttpException e) {
			callback.fail();
		}

	}

	private boolean isUpdate(String verjson) {
		int versionCode = getVersionCode(mContext);
		
		int serviceCode = -1;
		try {
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					// Only the first array element counts. If verCode, apkname or verName is
					// missing, or verCode is not a number, serviceCode drops back to -1, so no
					// update is offered. Example: installed versionCode 5 and verCode "7" give 7 >
					// 5, so the method returns true.
					serviceCode = Integer.parseInt(obj.getString("verCode"));
					
					filename = obj.getString("apkname");
					version = obj.getString("verName");
				} catch (Exception e) {
					serviceCode = -1;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		if (serviceCode > versionCode) {// 版本检测判断
			return true;
		}
		return false;
	}

	/**
	 * Falls back to 1 when the package cannot be found, so any server verCode above 1 then counts
	 * as newer.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 1;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					"com.dorberel.app.zsk", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper, normally the main thread; that is what
	 * lets handleMessage touch the ProgressBar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			// 下载结束
			case DOWN_OVER:
				installApk();
				break;
			case DOWN_FAIL:
				callback.fail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.cancel();
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.ver_update_progress, null);
		mProgress = v.findViewById(R.id.ver_update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				interceptFlag = true;
				callback.cancel();
			}
		});
		AlertDialog downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		interceptFlag = false;// an earlier cancel must not stop this download
		// A new thread is started on each call; cancelling only sets interceptFlag, which the loop
		// checks after each written chunk.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				String apkUrl = VstHttpUtils.HTTP_ZONE_BASEURL +"apk/vstzsk/apk/"+filename;
				URL url = new URL(apkUrl);
				// 创建连接
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				is = conn.getInputStream();

				File file = new File(savePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				// The package installer, another app, opens the apk by its path; it may read it,
				// and no other app may write here.
				file.setExecutable(true, false);

				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				apkFile.setReadable(true, false);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					// Each pass reads up to 1024 bytes and sends a progress update before checking
					// for the end of the stream. Example: with a Content-Length of 2048, count is
					// 1024 after the first read, so progress is 50.
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at the end of the stream; only then is DOWN_OVER sent, so a
					// cancelled download never triggers installation.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				// Reached both after a finished download and after a cancelled one; a cancelled
				// download leaves a partial apk at saveFileName.
				fos.close();
				is.close();
			} catch (IOException e) {
				// Any IOException from connecting, reading or writing the file ends as a failure,
				// after the streams and the connection opened so far are closed.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException ignored) {
				}
				if (conn != null) conn.disconnect();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}

		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// A downloaded apk that is not this package, or is not signed like the installed app, is
		// deleted and reported as a failure instead of being installed.
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			callback.fail();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !"com.dorberel.app.zsk".equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo("com.dorberel.app.zsk", PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so the
			// apk must carry the same signatures as the installed app.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Set by checkUpdate and used by the dialogs, mHandler and installApk.
	 */
	private UpdateCallbacks callback;

	public interface UpdateCallbacks {
		void fail();

		void success(String version);

		void cancel();
	}
}
