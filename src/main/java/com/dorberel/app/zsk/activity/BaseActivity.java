/*
 * Base activity that removes the window title on creation and loads the signed-in user's fields
 * from the private "user" SharedPreferences into string fields, each defaulting to "" when its key
 * is absent. Subclasses read these through the getters or directly as package-private fields. The
 * setters change only the in-memory copies and never write back to the preferences.
 * backgroundAlpha changes the window's transparency, and refresh is an empty hook that subclasses
 * may override.
 */
package com.dorberel.app.zsk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 基础activity 创建时初始化用户信息
 *
 *
 */
public class BaseActivity extends Activity {

    String ANS01ID = "";

    public String getANS01ID() {
        return ANS01ID;
    }

    public void setANS01ID(String aNS01ID) {
        ANS01ID = aNS01ID;
    }

    public String getANS02ID() {
        return ANS02ID;
    }

    public void setANS02ID(String aNS02ID) {
        ANS02ID = aNS02ID;
    }

    public String getCNS201() {
        return CNS201;
    }

    public void setCNS201(String cNS201) {
        CNS201 = cNS201;
    }

    public String getCNS205() {
        return CNS205;
    }

    public void setCNS205(String cNS205) {
        CNS205 = cNS205;
    }

    public String getCNS209() {
        return CNS209;
    }

    public void setCNS209(String cNS209) {
        CNS209 = cNS209;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String pHONE) {
        PHONE = pHONE;
    }

    String ANS02ID = "";
    String CNS201 = "";// 用户名
    String CNS205 = "";// 昵称
    String CNS102 = "";// 密码
    String CNS209 = "";// 头像路径
    String PHONE = "";

    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested here, before any subclass calls setContentView after
        // super.onCreate, which Android requires for requestWindowFeature.
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences share = BaseActivity.this.getSharedPreferences("user",
                BaseActivity.this.MODE_PRIVATE);
        ANS01ID = share.getString("ANS01ID", "");
        ANS02ID = share.getString("ANS02ID", "");
        CNS201 = share.getString("CNS201", "");
        CNS205 = share.getString("CNS205", "");
        CNS209 = share.getString("CNS209", "");
        PHONE = share.getString("PHONE", "");
        CNS102 = share.getString("CNS102", "");

    }

    /**
     * 修改用户信息 并更新页面
     */
    public void refresh(Object[] param) {

    }

    /**
     * 透明度
     */
    public void backgroundAlpha(float bgAlpha){
        // Reads the current window attributes, changes only alpha and writes them back; 0.5f makes
        // the window half transparent and 1.0f restores it. The dim-behind flag is added on every
        // call and never cleared here.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
