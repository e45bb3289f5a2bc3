/*
 * Splash screen that shows the app's version name and, when a network is available, runs an update
 * check and then a login request. The flow is onCreate, then InitView, then the update callback,
 * then Login. A successful post goes through handleLogin and parseLogin, which fill the session
 * fields, the "user" SharedPreferences and the channel list `_userList`. startMainActivity then
 * passes `_userList` to MainActivity as "tabList" and closes this screen. With no network or a
 * failed update check, the screen stays and only shows a toast.
 */
package com.dorberel.app.zsk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.app.AppUpdateManager;
import com.dorberel.app.zsk.db.LabelDao;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;
import com.dorberel.app.zsk.util.ToastUilt;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends BaseActivity  {
	
	/**
	 * Log tag used by handleLogin and parseLogin.
	 */
	private static String Tag = "LoadActivity";

	private String loginName;
	private String loginGroup;
	private String loginPhone;

	/**
	 * httpUtils, handler and count are used only by loadImgList; handler is kept so a request
	 * still in flight can be cancelled before a new one starts.
	 */
	HttpUtils httpUtils = null;
	HttpHandler<String> handler = null;
	private int count = 0;
	/**
	 * Filled by parseLogin, which appends to it, and then handed to MainActivity; the Serializable
	 * cast in startMainActivity relies on it being an ArrayList.
	 */
	List<LabelItem> _userList = new ArrayList<LabelItem>();
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_load);

		InitView();
		TextView versiontext = this.findViewById(R.id.index_version);
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			// Flags 0 is enough because only versionName is read; if the lookup fails, the version
			// text keeps its layout default.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			versiontext.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void InitView() {
		// Without a connection neither the update check nor the login runs, so the user stays on
		// this screen.
		if (StringUtils.isNetworkConnected(LoadActivity.this)) {
			final TextView msgview = this.findViewById(R.id.index_msg);
			msgview.setText(R.string.app_ver_check);
			AppUpdateManager appUpdateManager = new AppUpdateManager(this);
			//检查版本更新
			appUpdateManager.checkUpdate(new AppUpdateManager.UpdateCallbacks() {
				@Override
				public void success(String ver) {
					msgview.setText(R.string.app_runing);
					Login();
				}

				@Override
				public void fail() {
					ToastUilt.showToast(LoadActivity.this, getString(R.string.network_not_connected));
				}

				@Override
				public void cancel() {
					Login();
				}
				
			});
					
		} else {
			ToastUilt.showToast(this, getString(R.string.network_not_connected));
		}

	}
// 登录
	public void Login() {
		String url = "";
		// A null or empty PHONE selects the plain login endpoint; otherwise the register-login
		// endpoint is used. Both send the same two parameters.
		//判断是否手机号登录
		if(PHONE==null||"".equals(PHONE)){			
			url = VstHttpUtils.LOGIN_URL;
		}else{
			url = VstHttpUtils.REGISTER_LOGIN_URL;
		}
		
		// Added as query-string parameters even though the request goes out through sendPost.
		RequestParams params = new RequestParams();
		 
		 params.addQueryStringParameter("cns201", CNS201);
		 params.addQueryStringParameter("cns205", CNS205);
		
		try {
			VstHttpUtils.sendPost(VstHttpUtils.HTTP_BASEURL+url, params, new RequestCallBack<String>() {
				 @Override
				 public void onFailure(HttpException error, String msg) {
					 // The screen stays, as after a failed version check, and says why.
					 ToastUilt.showToast(LoadActivity.this, getString(R.string.network_not_connected));
				 }
				 @Override
				 public void onSuccess(ResponseInfo<String> responseInfo) {
					 // Parsing must come first so _userList is filled before it goes into the
					 // intent. handleLogin swallows every exception, so MainActivity starts
					 // even when parsing fails.
					 handleLogin(responseInfo.result);
					 startMainActivity();
				 }
	 
			});
		} catch (HttpException e) {
			// An HttpException thrown here is only printed: no toast is shown and the screen
			// stays.
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET with the three values appended to the URL. The response only goes through
	 * handleLogin, so nothing on this path starts MainActivity.
	 */
	public void loadImgList(String loginID, String ans02id, String loginGroup) {
		System.out.println("---------------107");
		// A previous request is cancelled only while it is in a non-terminal state, meaning not
		// failed, succeeded or cancelled.
		if (handler != null && !handler.getState().equals(HttpHandler.State.FAILURE)
				&& !handler.getState().equals(HttpHandler.State.SUCCESS)
				&& !handler.getState().equals(HttpHandler.State.CANCELLED)) {
			handler.cancel();
		}

		httpUtils = new HttpUtils();
		// An expiry of 0 for both the current and the default cache keeps responses from being
		// served from cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		String url = VstHttpUtils.HTTP_BASEURL + "yhgl/yhglAction_login?" + "loginID=" + loginID + "&ans02id="
				+ ans02id + "&loginGroup=" + loginGroup;
		System.out.println("---------------" + url);

		handler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				Log.i("onLoading", count + "次");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				handleLogin(responseInfo.result);
			}

			@Override
			public void onStart() {
				Log.i("onStart", count + "次");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("onFailure", count + "次");
			}

		});
	}
	private void startMainActivity(){
		// finish() removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		Intent mainIntent = new Intent(LoadActivity.this, MainActivity.class);
		mainIntent.putExtra("tabList",(Serializable)_userList); 
		startActivity(mainIntent);
		LoadActivity.this.finish();
	}
	
	/**
	 * Any exception that escapes parseLogin is logged here and goes no further. parseLogin returns
	 * -1 for a JSONException, and that return value is ignored, so a ClassCastException from
	 * parseLogin also stops here.
	 */
	private void handleLogin(String Json) {
		try {
			// An empty response skips parsing entirely, which leaves `_userList` empty.
			if (!"".equals(Json)) {
				TextView msgview = this.findViewById(R.id.index_msg);
				msgview.setText(R.string.app_runing);
				parseLogin(Json);
			}
		} catch (Exception e) {
			Log.i(Tag, "start MainActivity", e);
		}
	}
	 // jsonb数据到机构、登录名等信息数据
	public int parseLogin(String JSONString) throws Exception {
		int result = 0; // 返回值
		try {
			JSONObject json = new JSONObject(JSONString);
			JSONObject jsonObject = json.getJSONObject("rows");
			JSONObject JsonappData = jsonObject.getJSONObject("appData");
			CNS201 = JsonappData.optString("CNS201");
			ANS02ID = JsonappData.optString("ANS02ID");
			ANS01ID = JsonappData.optString("ANS01ID");
			CNS209 = JsonappData.optString("CNS209");
			CNS205 = JsonappData.optString("CNS205");
			String ANS01S = JsonappData.optString("ANS01S");
			String phone = JsonappData.optString("PHONE");
			JSONObject jsonans01 = jsonObject.getJSONObject("ans01");
			// get plus a cast: a non-string cns102 throws ClassCastException, which is not caught
			// here and ends in handleLogin.
			CNS102 = (String) jsonans01.get("cns102");

			SharedPreferences share = this.getSharedPreferences("user", MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("CNS201", CNS201);
			edit.putString("ANS02ID", ANS02ID);
			edit.putString("ANS01ID", ANS01ID);
			edit.putString("CNS209", CNS209);
			edit.putString("CNS205", CNS205);
			edit.putString("ANS01S", ANS01S);
			edit.putString("CNS102", CNS102);
			
			// PHONE is replaced only by a non-empty phone from the response, so a blank one keeps
			// the earlier value.
			if(phone!=null&&!"".equals(phone)){
				PHONE = phone;
				edit.putString("PHONE", PHONE);

			}
			// commit writes synchronously, before the channel array is read, so a later failure
			// still leaves these preferences saved.
			edit.commit();
			
			// 频道列表
			JSONArray jsonArray = jsonObject.getJSONArray("anv02s");
			
			for(int i = 0; i < jsonArray.length(); i++){
				// An entry that is not a JSON object makes this cast throw ClassCastException,
				// which escapes to handleLogin.
				JSONObject JsonLabel = (JSONObject) jsonArray.opt(i);
				String ANV02ID=JsonLabel.optString("ANV02ID");
				String CNV201=JsonLabel.optString("CNV201");
				String CNV101=JsonLabel.optString("CNV101");
				// A missing or non-numeric CNV202 becomes 0.
				int CNV202=JsonLabel.optInt("CNV202");
				String cnv204 = JsonLabel.optString("CNV204");
				LabelItem labelItem = new LabelItem(ANV02ID, CNV202, CNV201,CNV101,"", "1",1);
				labelItem.setCnv204(cnv204);
				// Resolves CNV101 as a drawable resource name; an unknown name gives id 0.
				labelItem.setImgId(getImageId(CNV101));
				_userList.add(labelItem);
			}
		     
			// 有频道时才替换本地数据库中的频道
			if(_userList.size()>0){
				LabelDao.deleteAllChannel();
				LabelDao.saveUserChannel(_userList);
			}
			
			result = 0;
		} catch (JSONException e) {
			Log.i(Tag, "parseLogin:",e);
			result = -1;
		}
		return result;
	}
	
	//=========获取本地JSON文件--start====
	private String getAssets(String Str) {
		String content = "";
		try {
			InputStream is = this.getAssets().open(Str);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// inputStream转为字符串
			content = new String(buffer, "Utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
	/**
	 * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
	 */
	private Bitmap getImage(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	/**
	 * Reads the static int field of R.drawable whose name matches fileName, which is why getInt
	 * takes null. A name with no matching field gives 0.
	 */
	private int getImageId(String fileName) {
		int imageId = 0;
			try {     
		        Class drawable = R.drawable.class;     
		        Field field = drawable.getDeclaredField(fileName);     
		        imageId = field.getInt(null);     
		    } catch (IllegalAccessException e) {     
		        e.printStackTrace();     
		    } catch (IllegalArgumentException e) {     
		        e.printStackTrace();     
		    } catch (NoSuchFieldException e) {     
		        e.printStackTrace();     
		    }
		return imageId;
	}

}
