/*
 * Tuner screen. startTuner builds the audio service, tuner graph, UiHandler and a RefreshTask
 * timer every 30 ms, and stopTuner tears them down; the start, restart and resume callbacks call
 * the first, while pause and stop call the second. The four string buttons pick the target Note,
 * show its rounded frequency and highlight the chosen button, and the play button loads that
 * note's raw clip into the shared MediaPlayer. A banner is added only when the trial file does not
 * hold a valid ad-free period of at most 24 hours, stored as two big-endian longs. Back must be
 * pressed twice within two seconds to exit.
 */
package com.renlara.voilintuner;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.appx.a_2;
import com.renlara.voilintuner.Service.AudioService;
import com.renlara.voilintuner.Service.Note;
import com.renlara.voilintuner.Service.TunerGraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

public class MainActivity extends Activity {

	/**
	 * Ids in the order G, D, A, E; highlightButton matches buttons against these ids.
	 */
	static final int[] buttonIds = {R.id.btnG, R.id.btnD, R.id.btnA, R.id.btnE};
	
	private a_2 adView; 			//广告条
	private RelativeLayout adContainer;	//广告容器

	AudioService audioService;
	TunerGraph tunerGraph;
	Note currentNote = Note.NOTE_G;
	ArrayList buttonList;  //四根弦按钮列表，用于控制高亮
	TextView frequencyLabel;
	/**
	 * Set by the first back press and cleared by UiHandler message 1, two seconds later.
	 */
	boolean exitArmed;
	/**
	 * Last nonzero pitch; UiHandler reuses it when a reading is 0.
	 */
	float lastFrequency;
	boolean tuningActive;
	Handler uiHandler;
	MediaPlayer mediaPlayer;
	
	private Timer timer;  //定时刷新频率
	private TimerTask timerTask;
	
	File trialFile=null;
		
	/**
	 * Big-endian decode of the first eight bytes, with each byte masked to unsigned. For example,
	 * {0,0,0,0,0,0,1,2} gives 258.
	 */
	public static long bytesToLong(byte[] bytes){
		long l = 0L;

		for (int i = 0; i < 8; i++) {
  		l <<= 8;
	  	l |= (bytes[i] & 0xFF);
		}
    
  	return l;
	}
	
	//高亮选中的弦
	private void highlightButton(int buttonId) {		
		if(buttonList==null)
			return;
		
		Iterator i=buttonList.iterator();
		
		while (i.hasNext()) {
		    Button btn = (Button)i.next(); 
		    
		    if (btn.getId()==buttonId)
		    	btn.setBackgroundResource(R.drawable.tab_press);
		    else
		    	btn.setBackgroundResource(R.drawable.tab_normal);
		}
	}
	
	//设置当前检测的弦
	private void setNote(Note note) {
		if (tunerGraph!=null)
			tunerGraph.setNote(note);
		
		if (frequencyLabel!=null) {
			float f = tunerGraph.getTargetFrequency();
			// Rounds to one decimal: 293.66 becomes 2937/10 = 293.7.
			f=(float)Math.round(f*10)/10;
			frequencyLabel.setText(String.valueOf(f)+"Hz");
		}
		
		currentNote=note;
	}
	
	/**
	 * Inverse of bytesToLong, writing the most significant byte first (shift 56 for i=0), so 258
	 * becomes {0,0,0,0,0,0,1,2}.
	 */
	public static byte[] longToBytes(long l) {
		byte[] result = new byte[8];
	
		for (int i = 0; i < 8; i++) {
			result[i] = (byte)(l>>(8*8-(i+1)*8) & 0xFF);
		}
	
		return result;
	}

	//刷新广告条
	final void refreshAd() {
			adView.a();
	}

	//初始化广告条
	private void initAd() {		
    //当没有24小时无广告的权利时，才出广告
		if (isTrialValid()==false) {
			adView = new a_2(this, "YOUR_API_KEY", "YOUR_AD_PLACE_ID");
			adView.setAdSize(0);
			adView.setAdListener(new AdListener(this));
			adContainer = (RelativeLayout) findViewById(R.id.appx_banner_container);
			adContainer.addView(adView);
		}
	}
	
	//开启调音器
	private void startTuner() {
		// Each part is created only when missing, so the repeated calls from onCreate, onStart,
		// onRestart and onResume reuse what is there until stopTuner clears it.
		if (frequencyLabel==null)
			frequencyLabel=(TextView)findViewById(R.id.tvStd);
		
		if (audioService == null)
			audioService=new AudioService(this);
		
		if (tunerGraph==null)
			tunerGraph=new TunerGraph(this);
		
		if (uiHandler==null)
			uiHandler = new UiHandler(this);
		
		//重置返回键退出状态
		exitArmed= false;
		
		//申请数据更新定时器
		if (audioService==null)
			timerTask=new RefreshTask(this);
		
		if (timerTask==null)
			timerTask=new RefreshTask(this);
			
		// stopTuner cancels and nulls both timer and task, so a restart schedules a fresh task. A
		// TimerTask cannot be scheduled twice.
		if (timer==null) {
			timer = new Timer();
			timer.schedule(timerTask, 0, 30);
		}
				
		if (buttonList==null) {
			buttonList=new ArrayList();
			
			for (int buttonId : buttonIds) {
				Button btn=(Button)findViewById(buttonId);
				buttonList.add(btn);
			}
		}
		
		audioService.start();
		tunerGraph.start();
		setNote(currentNote);  //刷新界面
	}
	
	//关闭调音器
	private void stopTuner() {
				// Each part is stopped where it has a stop method, then set to null so the next
				// startTuner rebuilds it.
				frequencyLabel=null;
			
			if (audioService!=null) {
				audioService.stop();
				audioService=null;
			}
			
			if (tunerGraph!=null) {
				tunerGraph.stop();
				tunerGraph=null;
			}
	
			//取消更新定时器
			uiHandler=null;
			
			if (timerTask!=null) {
				timerTask.cancel();
				timerTask = null;
			}
			
			if (timer!=null) {
				timer.cancel();
				timer = null;
			}
				
			if (buttonList!=null) {
				buttonList.clear();
				buttonList=null;
			}
	}
	
	private void handleBackPress() {
		// try twice to go
		if (exitArmed==false) {
			exitArmed=true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.back_exit_tip), Toast.LENGTH_SHORT).show();
			uiHandler.sendEmptyMessageDelayed(1, 2000);
		}
		else {
			finish();
			System.exit(0);
		}
	}
	
	
	//四根弦的检测按钮
	public void OnBtnClick(View view) {
		//设置音符
		switch(view.getId()) {
			case R.id.btnG:
				{
					setNote(Note.NOTE_G);					
					break;
				}
			case R.id.btnD:
				{
					setNote(Note.NOTE_D);
					break;
				}
			case R.id.btnA:
				{
					setNote(Note.NOTE_A);
					break;
				}
			case R.id.btnE:
				{
					setNote(Note.NOTE_E);
					break;
				}
		}
		
		//并高亮对应按钮
		highlightButton(view.getId());
	}
	
	//打开设置界面
	public void OnClickOpenSet(View view) {
		//启动设置对话框
		Intent intent;
		intent=new Intent(this, SetPanelActivity.class);
		startActivity(intent);
	}
	
	//播放声音
	public void OnClickPlay(View view) {
		Uri uri;
		String path="android.resource://"+getPackageName()+"/";
		
		switch(currentNote) {
		case NOTE_G:
			path+=R.raw.g;
			break;
		case NOTE_D:
			path+=R.raw.d;
			break;
		case NOTE_A:
			path+=R.raw.a;
			break;
		case NOTE_E:
			path+=R.raw.e;
			break;		
		default:
			return;
		}
		
		uri = Uri.parse(path);
		
		// reset puts the shared player back to idle so each press can set a new source. Playback
		// starts in PreparedListener.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the stored span and the remaining time both lie in (0, 24 h]. A first run
	 * creates the file with start equal to expiry and returns true. Any invalid state rewrites it
	 * that way, so the following check fails.
	 */
	boolean isTrialValid() {
		long currentTime;
		long[] trial;
		long duration,expire;
	
		boolean valid=true;
	
	//获取当前时间
		currentTime=System.currentTimeMillis();
		
	//看看需不需要建立试用时间文件
		if (trialFile.exists()==false) {
			try {
				trialFile.createNewFile();
				saveTrialTimes(currentTime, currentTime);
				Assert.assertTrue(trialFile.exists());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
	//该计算剩下的时间了……	
	//读取试用信息
			trial = loadTrialTimes();
	
			if (trial!=null) {
	//计算长度是否合理
				duration=trial[1]-trial[0];
				expire=trial[1]-currentTime;
				
				// For example, start 0 and expiry 3600000 checked at 600000 give duration 3600000
				// and expire 3000000, both within 86400000, so the period is valid. Saving now as
				// the new start then makes duration equal the remaining time.
				if ((duration<=0)||(duration>(long)1000*60*60*24) || (expire<=0)||(expire>(long)1000*60*60*24)) {
					valid=false;
				}
				else  {
	//更新剩余的有效时长
					saveTrialTimes(currentTime, trial[1]);
				}
			}
			else {
				valid=false;
			}
				
			if (valid==false) {
				saveTrialTimes(currentTime, currentTime);
			}
		}
		
	//返回实验结果
		return valid;
	}
	
	//保存试用期时间
	boolean saveTrialTimes(long startTime, long expireTime) {
		// Writes 16 bytes, start then expiry, each encoded by longToBytes. Returns false if
		// opening or writing failed.
		boolean saved=false;
		
		try {
			FileOutputStream stream = new FileOutputStream(trialFile);
			stream.write(longToBytes(startTime));
			stream.write(longToBytes(expireTime));
			stream.close();
			saved=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
					
		return saved;
	}

	//加载试用期时间
	long[] loadTrialTimes() {
		long[] times=null;
		
		try {
			//读取试用信息
			times = new long[2];
			byte[] bytes = new byte[8];
			FileInputStream stream = new FileInputStream(trialFile);
			
			stream.read((byte[])bytes);
			times[0]=bytesToLong(bytes);
			stream.read((byte[])bytes);
			times[1]=bytesToLong(bytes);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			times=null;
		} catch (IOException e) {
			e.printStackTrace();
			times=null;
		}
		
		return times;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because initAd reads it through isTrialValid later in onCreate.
		trialFile = new File(getFilesDir(), "renlara.ini");
		
		super.onCreate(savedInstanceState);
		
		// 保持屏幕亮着
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			  WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
	
		// Comes after requestWindowFeature, as Android requires, and before initAd and startTuner,
		// which look up views from this layout.
		setContentView(R.layout.activity_main);	
		
		initAd();
		
		//自动开启调音器
		startTuner();
		
		//同时设置默认选中状态
		highlightButton(R.id.btnG);	
		setNote(Note.NOTE_G);
		
		//最后上次频率重置 通用状态重置
		lastFrequency = 0f;
		tuningActive = false;
		
		// OnClickPlay and onDestroy both rely on this player existing.
		mediaPlayer = new MediaPlayer();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		mediaPlayer=null;
	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截功能键 BACK MENU 
		boolean ret = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handleBackPress();
				break;
			// OnClickOpenSet ignores its view argument, so null is passed.
			case KeyEvent.KEYCODE_MENU:
				OnClickOpenSet(null);
				ret=true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
	
		return ret;
	}

	
	@Override
	protected void onPause() {
		// Stops audio and the refresh timer while paused; onResume rebuilds them.
		stopTuner();
		
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		startTuner();
		
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		startTuner();
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		startTuner();
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		stopTuner();
		
		super.onStop();
	}
}
