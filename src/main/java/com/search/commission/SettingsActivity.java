/*
 * Shows the settings screen and wires its rows and toggles. onCreate opens the "userInfo",
 * "otherinfo" and "expertmicro" preferences before init reads the login id and token and binds the
 * views, and initEvent then attaches the listeners. The feedback row opens FeedbackWebActivity
 * with a URL that carries user_id and token. The gesture toggle shows or hides the gesture row,
 * and the logout button clears all three preference files and closes the screen.
 */
package com.search.commission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.utils.IpConfig;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

public class SettingsActivity extends Activity {
	private ImageButton setting_back;
	private RelativeLayout setting_rel3,setting_rel4,setting_rel5,setting_rel6;
	private ToggleButton wifi_toggle,gesture_toggle;
	private Button quit_login;
	private SharedPreferences sp;
	private SharedPreferences sp2;// otherinfo
	private SharedPreferences sp3;//expertmicro
	/**
	 * Read once in init, with "none" when no login is stored, so the feedback URL uses the values
	 * present when the screen opened.
	 */
	private String user_id,token;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_main);
		// All three files must be open before init and the logout listener use them.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp2 = getSharedPreferences("otherinfo", Context.MODE_PRIVATE);
		sp3 = getSharedPreferences("expertmicro", Context.MODE_PRIVATE);
		init();
		initEvent();
	}
	
	void init(){
		user_id=sp.getString("Login_UID", "none");
    	token=sp.getString("Login_TOKEN", "none");
		wifi_toggle=findViewById(R.id.wifi_toggle);
		gesture_toggle=findViewById(R.id.gesture_toggle);
		quit_login=findViewById(R.id.quit_login);
		setting_rel3=findViewById(R.id.setting_rel3);
		setting_rel4=findViewById(R.id.setting_rel4);
		setting_rel5=findViewById(R.id.setting_rel5);
		setting_rel6=findViewById(R.id.setting_rel6);
		setting_back=findViewById(R.id.setting_back);
	}
	void initEvent(){
		setting_rel6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String feedbackUrl = IpConfig.getUri3("feedback");
				// For example user_id "15" and token "abc" append "?user_id=15&token=abc" to the
				// feedback base URL.
				feedbackUrl+="?user_id="+user_id+"&token="+token;
				Intent intent=new Intent();
				// The URL is passed under the extra key "url" for FeedbackWebActivity to read.
				intent.putExtra("url", feedbackUrl);
				intent.setClass(SettingsActivity.this, FeedbackWebActivity.class);
				startActivity(intent);
			}
		});
		//wifi的监听
		wifi_toggle.setOnToggleChanged(new OnToggleChanged() {	
			public void onToggle(boolean on) {
			}
		});
		//手势的监听
		gesture_toggle.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// GONE removes the gesture row from the layout, so rows below move up; VISIBLE
				// puts it back.
				if(on) {
					setting_rel3.setVisibility(View.VISIBLE);
				} else if(!on){
					setting_rel3.setVisibility(View.GONE);
				}
			}
		});
		//手势密码设置
		setting_rel3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		setting_rel4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		setting_rel5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		//左上角的返回
		setting_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//退出登录按钮的监听
		quit_login.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing "userInfo" removes Login_UID and Login_TOKEN, so later reads fall back
				// to "none"; clearing "otherinfo" also drops the "sex" code that MySexActivity
				// reads. Each commit writes its change before finish closes the screen.
				Editor edit = sp.edit();
				edit.clear();
				edit.commit();
				Editor edit2 = sp2.edit();
				edit2.clear();
				edit2.commit();
				Editor edit3=sp3.edit();
				edit3.clear();
				edit3.commit();
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();      
		// MobclickAgent.onResume and onPause are paired so the analytics library can time each
		// visit to this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
