/*
 * Screen for giving apples to a friend: onCreate binds the views, reads the session id and the
 * friend entity from the launching Intent, then wires the listeners. Pressing the keyboard's Done
 * action parses the typed quantity into a whole number and writes it back; any other editor action
 * restores the last accepted value. Tapping yes sends the friend's id and the field text to the
 * server as a GET request. A reply with status 1 shows a toast and posts message 100 to the
 * handler, which shows another toast and closes the screen; status 0 only shows a failure toast.
 */
package com.cn.jaltetia.applefarm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.ZhanYouEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ZengSongApple extends AppCompatActivity{
	
	private EditText appleNum;
	private String path;
	private Button yes,no;
	private String uid;
	private ZhanYouEntity friend;
	private ImageView goBack;
	private ImageView imgGoods;
	
	/**
	 * Last quantity accepted by controllNum; it starts at 0 and is written back into the field on
	 * every editor action.
	 */
	private int number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zeng_song_apple);
		findView();
		// init must run before setListener, which wires the yes button only when friend has
		// already been read.
		init();
		setListener();
	}

	/**
	 * 获取uid和好友信息
	 */
	private void init() {
		uid = getIntent().getStringExtra("uid");
		// The friend entity travels as a Serializable inside a nested Bundle under the key
		// "entity"; when that key is absent friend stays null and the yes button gets no listener.
		friend = (ZhanYouEntity) getIntent().getBundleExtra("bundledata").getSerializable("entity");
	}
		/**
		 * Created together with the activity, so it is bound to the main thread's Looper; message
		 * 100 comes from the success branch of submitGift and closes the screen.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					Toast.makeText(ZengSongApple.this, "赠送成功", Toast.LENGTH_SHORT).show();
					finish();
					break;

				default:
					break;
				}
			}
			
		};
	/**
	 * 设置监听
	 */
	private void setListener() {
		controllNum();
		// submitGift dereferences friend, so the yes button is only made clickable when a friend
		// is present.
		if (friend!=null) {
			yes.setOnClickListener(new MyOnclickListener());
		}
		no.setOnClickListener(new MyOnclickListener());
		goBack.setOnClickListener(new MyOnclickListener());
		
	}
	/**
	 * One listener class shared by all three controls, dispatching on the view id; no and go_back
	 * both just close the screen.
	 */
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			case R.id.yes:
				//改变数据库中信息
				submitGift();
				break;
			case R.id.no:
				finish();
				break;
			default:
				break;
			}
			
		}
		
	}
	/**
	 * 初始化控件
	 */
	private void findView() {
		goBack = (ImageView)findViewById(R.id.go_back);
		imgGoods = (ImageView)findViewById(R.id.wu_pin);
		appleNum = (EditText)findViewById(R.id.zeng_song_apple_num);
		yes = (Button)findViewById(R.id.yes);
		no = (Button)findViewById(R.id.no);
		
		
	}

	
	/**
	 * 提交赠送数据
	 */
	private void submitGift() {
		// The session id is appended as the PHPSESSID query parameter; to_user and things_num are
		// added as further query parameters by the GET builder.
		path = "http://203.0.113.10/applefarm/index.php/home/pack/updatePack?PHPSESSID="+uid;
		Log.e("thingsId", appleNum.getText().toString());
		Log.e("to_user", friend.getId());
		OkHttpUtils
		.get()
		.url(path)
		.addParams("to_user", friend.getId())
		.addParams("things_num", appleNum.getText().toString())
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				if (response!=null) {
					Log.e("更新背包", response);
					try {
						JSONObject object = new JSONObject(response);
						// optInt returns 0 when status is missing or not numeric, so such replies
						// take the failure branch; text that is not JSON is caught and only
						// printed.
						int status = object.optInt("status");
						if (1==status) {
							Toast.makeText(ZengSongApple.this, "赠送成功", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(100);
						}else if (status==0) {
							Toast.makeText(ZengSongApple.this, "赠送失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				
			}
		});
		
	}

	/**
	 * 控制输入数量
	 */
	private void controllNum() {
		appleNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Example: typing "12" then Done sets number to 12 and the field to "12"; clearing
				// the field and pressing Done keeps number at 12 and puts "12" back.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);

					}
					if (!"".equals(appleNum.getText().toString())) {
						number = Integer.parseInt(appleNum.getText().toString());
					}
					appleNum.setText(number + "");

				} else {
					appleNum.setText(number + "");
				}
				// Returning true consumes every editor action, so the input method's own handling
				// never runs.
				return true;
			}
		});
	}

}
