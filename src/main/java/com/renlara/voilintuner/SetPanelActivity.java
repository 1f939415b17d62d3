/*
 * Settings screen. It reads the stored microphone sensitivity from ConfigStore, then shows it in a
 * three-row list with help and about rows. Each row is a name/value map bound to the two text
 * views of set_item, and SetPanelItemClickListener handles row clicks.
 */
package com.renlara.voilintuner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renlara.voilintuner.Service.ConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetPanelActivity extends Activity {	
	ListView listView;
	int micSensity;
	ConfigStore config;
	
	private void populateList() {
		ArrayList items;
		SimpleAdapter adapter;
		
		items=new ArrayList<HashMap>();
	
		// Row order is fixed: sensitivity at 0, help at 1, about at 2.
		items.add(createItem(getResources().getString(R.string.mic_sensity), String.valueOf(micSensity)));
		items.add(createItem(getResources().getString(R.string.help), ""));
		items.add(createItem(getResources().getString(R.string.about), ""));		
	
		// The keys "name" and "value" map in order to tvName and tvValue, so they must match the
		// keys createItem uses.
		adapter = new SimpleAdapter(this, items
			, R.layout.set_item
			, new String[] {"name", "value"}
			, new int[] {R.id.tvName, R.id.tvValue});
	
	  listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SetPanelItemClickListener(this));
	}
	
	HashMap createItem(String name, String value) {
		HashMap<String, String> iteminfo = new HashMap<String, String>();
			
		iteminfo.put("name", name);
		iteminfo.put("value", value);
		
		return iteminfo;
	}
	
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
	
		setContentView(R.layout.set);
		
		listView=(ListView)findViewById(R.id.lvSet);
		
		//载入设置并转换字符串为数值
		config=new ConfigStore(this);
		Map settings=config.getSettings();
		
		// The "mic" setting is stored as a string; a missing or non-numeric value throws here.
		micSensity=Integer.valueOf((String)settings.get("mic"));
		
		// Needs micSensity set first, since the first row shows it.
		populateList();
  }
}
