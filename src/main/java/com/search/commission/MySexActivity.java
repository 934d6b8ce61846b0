/*
 * Lets the user see and change a stored sex code and send it to a server. onCreate opens the
 * "userInfo" and "otherinfo" preferences, then init binds the views and initEvent reads the login
 * id, token and current "sex" code, shows a label for it and puts all three into key_value. A tap
 * on the row opens a popup list whose choice updates the label, posi and the "sex" parameter.
 * Submit either asks for a choice or calls setdata, which sends key_value as a GET request with
 * the stored cookies. The reply goes to handler, which on errcode "0" saves the code and closes
 * the screen, or to errcode_handler, which shows a network failure toast.
 */
package com.search.commission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.iosalertview.CustomDialog;
import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

public class MySexActivity extends Activity {
//  性别选择弹出窗口布局
	private LinearLayout layout;
	// 性别下拉列表
	private ListView listViewSpinner;
	// 性别选择弹出窗口
	private PopupWindow popupWindow;
	private ImageButton mysex_back;
	private RelativeLayout sex_rel;
	private TextView sex_edit;
	private View p_view;
	private Button mysex_submit;
	private SharedPreferences sp;
	private SharedPreferences sp2;// otherinfo
	private String user_id,token,relation,old_code;
	/**
	 * code and sex are parallel arrays indexed by list position: 0 is "01" and 男士, 1 is "02" and
	 * 女士, 2 is the cancel entry, whose "00" is never sent because a click on position 2 only
	 * closes the popup.
	 */
	private String[] code = { "01", "02","00" };
	private String[] sex = { "男士", "女士","取消" };
	/**
	 * Stays -1 until the user picks item 0 or 1, then holds that index; handler uses it to decide
	 * which code to save.
	 */
	private int posi=-1;
	/**
	 * Shared by initEvent, the popup click and setdata, so a later put for "sex" replaces the
	 * stored code seeded in initEvent.
	 */
	private RequestParams key_value = new RequestParams();
	List<Map<String, String>> Companylist = new ArrayList<Map<String, String>>();
	/**
	 * Builds a new layout, adapter and PopupWindow on every call; the click listener sets
	 * popupWindow to null after dismissing, so nothing is reused between taps.
	 */
	private void showPopupWindow() {
		// 加载布局文件
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog, null);
		// 找到下拉列表控件
		listViewSpinner = layout.findViewById(R.id.lv_dialog);
		// 设置适配器
		listViewSpinner.setAdapter(new ArrayAdapter<String>(this,
				R.layout.text, R.id.tv_text, sex));

		// 加载android组件
		popupWindow = new PopupWindow(this);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置弹出窗口的宽和高
		popupWindow.setWidth(getResources().getDimensionPixelSize(
				R.dimen.sex_p_width));
		// Both sizes come from dimension resources, and showAsDropDown moves the window left by
		// half of sex_p_width so it sits centred under p_view.
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.sex_p_height));
		// 设置能够获取焦点
		popupWindow.setFocusable(true);
		// 设置弹出框可触摸
		popupWindow.setTouchable(true);
		// 外部区域不可触摸
		popupWindow.setOutsideTouchable(false);
		// 设置布局内容
		popupWindow.setContentView(layout);
		// 设置弹出窗口的位置
		popupWindow.showAsDropDown(p_view, -getResources()
				.getDimensionPixelSize(R.dimen.sex_p_width) / 2, 0);
		// 设置列表项目点击监听
		listViewSpinner.setOnItemClickListener(new OnItemClickListener() {
			// parent-发生点击动作的AdapterView；
			// view 在AdapterView中被点击的视图(它是由adapter提供的一个视图)；
			// position 视图在adapter中的位置；
			// id 被点击元素的行id；
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				parent.setVisibility(View.VISIBLE);
				// Position 2 is the cancel entry: it closes the popup without touching the label,
				// posi or key_value.
				if (pos == 2) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					// For example pos 1 shows 女士, sets posi to 1 and makes the next submit send
					// sex=02.
					sex_edit.setText(sex[pos]);
					Log.d("code", code[pos]);
					posi = pos;
					key_value.put("sex",code[pos]);

					// 关闭弹出窗口
					popupWindow.dismiss();
					popupWindow = null;
				}

			}

		});

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mysex);
		// Both preference files must be open before initEvent, which reads from them.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp2 = getSharedPreferences("otherinfo", Context.MODE_PRIVATE);
		init();
		initEvent();
	}
	void init(){
		sex_rel=findViewById(R.id.sex_rel);
		mysex_back=findViewById(R.id.mysex_back);
		sex_edit=findViewById(R.id.sex_edit);
		p_view=findViewById(R.id.p_view);
		sex_edit.setText(relation);
		mysex_submit=findViewById(R.id.mysex_submit);
	}
	void initEvent(){
		// "none" is the fallback when no login is stored, and that text is then sent as user_id
		// and token.
		user_id=sp.getString("Login_UID", "none");
		token = sp.getString("Login_TOKEN", "none");
		old_code=sp2.getString("sex", "none");
		// "01" shows 男士, "02" shows 女士, and any other value, including the "none" fallback, shows
		// 未知.
		if(old_code.equals("01")){
			sex_edit.setText("男士");
		}else if(old_code.equals("02")){
			sex_edit.setText("女士");
		}else{
			sex_edit.setText("未知");
		}
		// Seeding "sex" with the stored code means a submit without a new pick resends the old
		// code.
		key_value.put("sex", old_code);
		key_value.put("token", token);
		key_value.put("user_id", user_id);
		sex_rel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		
		});
		
		mysex_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		mysex_submit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Blocks submit only when nothing was picked and the stored code is neither "01"
				// nor "02"; with old_code "01" and posi -1 the request still goes out with sex=01.
				if(posi==-1&&!old_code.equals("01")&&!old_code.equals("02")){
					Log.d("444444", "22222");
					CustomDialog.Builder builder = new CustomDialog.Builder(MySexActivity.this);
					builder.setTitle("提示");
					builder.setMessage("请选择性别"); 
					builder.setPositiveButton("确定", 
							new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if(posi==2){
					Log.d("444444", "555555");
					CustomDialog.Builder builder = new CustomDialog.Builder(MySexActivity.this);
					builder.setTitle("提示");
					builder.setMessage("请选择性别"); 
					builder.setPositiveButton("确定", 
							new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					setdata(IpConfig.getUri("change_sex"));
				}
					
			}
		
		});
	}
	// 提交性别修改（仅在已有 Cookie 时发送请求）
		private void setdata(String url) {

			AsyncHttpClient client = new AsyncHttpClient();

			// The request is sent only when CookieUtil holds cookies; otherwise nothing is sent
			// and no handler gets a message.
			if (CookieUtil.getCookies() != null) {

				Log.d("CookieTure", "Util.getCookies() 不是空的 ");

				BasicCookieStore bcs = new BasicCookieStore();

				// The cookies are copied into a fresh BasicCookieStore for this client, so each
				// submit starts with only the current cookies.
				bcs.addCookies(CookieUtil.getCookies().toArray(
						new Cookie[CookieUtil.getCookies().size()]));

				client.setCookieStore(bcs);
				// key_value goes out as the query string of a GET request, carrying sex, token and
				// user_id.
				client.get(url, key_value, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.e("error", "获取数据异常 ", error);
						errcode_handler.sendMessage(errcode_handler.obtainMessage(0, "false"));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Map<String, String> map = new HashMap<String, String>();
						// The body is decoded with the platform default charset.
						String jsonString = new String(responseBody);
						Log.d("onSuccess", "onSuccess json = " + jsonString);
						try {
							// An empty body or the text "null" is treated as a network failure.
							if (jsonString != null && !jsonString.equals("")
									&& !jsonString.equals("null")) {
								JSONObject jsonObject = new JSONObject(jsonString);
								// getString throws if "data" or "errcode" is missing. The catch
								// below then shows the network failure, and the screen stays open.
								String data = jsonObject.getString("data");
								String errcode = jsonObject.getString("errcode");
								Log.d("44444", data);
								map.put("errcode", errcode);
								
								Message message = Message.obtain();
								message.obj = map;
								// handler casts obj to a Map, so only the map built above may be
								// sent to it.
								handler.sendMessage(message);

							} else {
								Message message = Message.obtain();
								message.obj = "false";
								errcode_handler.sendMessage(message);
							}

						} catch (Exception e) {
							e.printStackTrace();
							errcode_handler.sendMessage(errcode_handler.obtainMessage(0, "false"));
						}
					}

				});
			}

		}
		// 实例化一个负责 更新UI 的 handler
		// 通过判断 errcode 状态码 来给出 提示
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// getString turns a numeric errcode into text, so a reply with errcode 0 matches
				// "0"; any other value shows the failure toast and keeps the screen open.
				String errcode = ((Map<String, String>) msg.obj).get("errcode");
				if (errcode.equals("0")) {
					// posi -1 means no new pick, so the stored code is written back unchanged;
					// otherwise code[posi] is saved for the next visit to this screen.
					if(posi==-1){
						Editor editor2 = sp2.edit();
						editor2.putString("sex", old_code);
						editor2.commit();
					}
					else{
						Editor editor2 = sp2.edit();
						editor2.putString("sex", code[posi]);
						editor2.commit();
					}
					// 关闭当前 Activity
					finish();
				} else {
					Toast.makeText(MySexActivity.this, "性别修改失败！", Toast.LENGTH_LONG)
							.show();
				}

			}

		};
		// 实例化一个负责 提示网络连接失败 的 handler
		private Handler errcode_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message sent here carries the string "false", so each one shows the toast.
				String status = (String) msg.obj;
				Log.d("455454", "455445" + status);

				// 判断是否 网站是否连接
				if (status.equals("false")) {
					Toast.makeText(MySexActivity.this,
							"网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
				}

			}
		};
	@Override
	public void onResume() {
		super.onResume();      
		// MobclickAgent.onResume and onPause are called in pairs here so the analytics library can
		// time each visit to the screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
