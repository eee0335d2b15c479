/*
 * Lets the user pick a province and then one of its cities from two spinners, and returns the
 * chosen pair as an activity result. The province list comes from the bundled "address" asset.
 * onCreate reads the incoming names, then initData loads the list and finds their indexes, then
 * initView wires the spinners, so the indexes exist before the views use them. Choosing a province
 * refills the shared cities list in place and notifies the city adapter, which holds that same
 * list. returnBack sends the selected names back to the caller.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.City;
import com.selbenor.guquan.bean.Province;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseActivity extends BaseActivity implements
		NetReceiveDelegate {
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private ProviceChooseAdapter proviceChooseAdapter;
	private CityChooseAdapter cityChooseAdapter;
	private List<Province> provinces;
	private List<City> cities;
	private String provinceStr;
	private String cityStr;
	/**
	 * Decides which activity class the result intent names; it is read from the "fromMember" extra
	 * and is false when that extra is absent.
	 */
	private boolean fromMember = false; 
	/**
	 * Index of the incoming province in provinces; it stays 0 when no name matches, so the first
	 * province is shown.
	 */
	private int provincePosition = 0 ; 
	/**
	 * Index of the incoming city within its province's list, applied to the city spinner whenever
	 * a province is selected.
	 */
	private int cityPosition = 0 ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_city_choose);
		initIncomeData();
		initData();
		initView();  
	}

	private void initIncomeData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			fromMember = bundle.getBoolean("fromMember",false);
			// Missing extras become empty strings. With no bundle at all the names stay null,
			// equals(null) matches nothing, and both positions remain 0.
			provinceStr = bundle.getString("province") == null ? "" : bundle.getString("province");
			cityStr = bundle.getString("city") == null ? "" : bundle.getString("city"); 
		}
	}
	
	private void initData() {
		try {
			InputStream inputStream = getAssets().open("address");
			int count = inputStream.available();
			byte[] b = new byte[count];
			// Keeps reading until count bytes are in the buffer, because a single read call may
			// return fewer bytes than requested.
			for (int i = 0; i < count;) {
				i += inputStream.read(b, i, count - i);
			}
			// The bytes are decoded with the platform default charset.
			String allString = new String(b);
			JSONObject object = new JSONObject(allString);
			String provinceString = object.getString("province");
			Type type = new TypeToken<List<Province>>() {}.getType();
			// The asset's "province" value is a JSON string that Gson turns into Province objects,
			// and each of them carries its own city list.
			provinces = (List<Province>) JsonUtil.json2Any(provinceString, type);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// cities starts empty and is the very list the city adapter shows. It is later refilled in
		// place rather than replaced, so the adapter keeps seeing it.
		cities = new ArrayList<City>();
		proviceChooseAdapter = new ProviceChooseAdapter(provinces);
		cityChooseAdapter = new CityChooseAdapter(cities);
		
		Province p = null ; 
		// The loop does not stop at a match, so with duplicate names the last one wins. For
		// example, matches at indexes 2 and 5 give provincePosition 5.
		for(int i = 0 ;i < provinces.size() ;i ++){
			if(provinces.get(i).getName().equals(provinceStr)){
				provincePosition = i ; 
				p = provinces.get(i);
			}
		}
		// The city index is looked up only inside the matched province; with no match cityPosition
		// stays 0.
		if(p != null){
			List<City> citys = p.getCity();
			for(int i = 0;i < citys.size() ;i++){
				if(citys.get(i).getName().equals(cityStr)){
					cityPosition = i ; 
				}
			}
		}
	}

	private void initView() {
		provinceSpinner = (Spinner) findViewById(R.id.sp_province);
		citySpinner = (Spinner) findViewById(R.id.sp_city);
		provinceSpinner.setAdapter(proviceChooseAdapter);
		citySpinner.setAdapter(cityChooseAdapter);
		provinceSpinner.setOnItemSelectedListener(onItemSelectedListener);
		// Selecting the province leads to onItemSelected, which fills the city spinner; until then
		// the city list is empty.
		provinceSpinner.setSelection(provincePosition);
	}

	/*
	 * operate data listener
	 */
	@Override
	public void receiveSuccess(NetReceiveDelegate netRequest, String result) {

	}

	@Override
	public void receiveFail(NetReceiveDelegate netRequest, String message) {

	}

	/*
	 * button event listener
	 */
	public void returnBack(View button) {
		// The intent only carries result data back to whichever activity started this one. It is
		// never started here, so the class named changes only with fromMember.
		Intent intent = null;
		if(fromMember){
			intent = new Intent(this  , MemberActivity.class);
		}else{
			intent = new Intent(this , EditUserInfoActivity.class);
		}
		City city = (City) citySpinner.getSelectedItem();
		Province province = (Province) provinceSpinner.getSelectedItem();
		// With no city selected, for example when the province has an empty city list, nothing is
		// returned and the screen stays open.
		if(city != null){
			String p = province.getName();
			String c = city.getName();
			intent.putExtra("city", c);
			intent.putExtra("province", p);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	/*
	 * spinner listener
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Clearing and refilling the same list object keeps the adapter's reference valid. A
			// province with null cities leaves the list empty.
			cities.clear();
			Province province = provinces.get(position);
			List<City> tempCities = province.getCity() ;
			if(tempCities != null ){
				cities.addAll(tempCities);
			}
			// Selects the remembered city index, then notifies the adapter so the spinner redraws
			// from the refilled list.
			citySpinner.setSelection(cityPosition);
			cityChooseAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/*
	 * inner class
	 */
	private class ProviceChooseAdapter extends BaseAdapter {
		private List<Province> provinces;
		private LayoutInflater layoutInflater; 

		public ProviceChooseAdapter(List<Province> provinces) {
			this.provinces = provinces;
			layoutInflater = LayoutInflater.from(CityChooseActivity.this);
		}

		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Target width in characters for right-aligning province names.
		 */
		private final static int maxLen = 8;

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_item_spinnner_cell,
						null);
			}
			Province p = provinces.get(position);
			if (null != p) {
				TextView categoryTextView = (TextView) view
						.findViewById(R.id.tv_category_name);
				String name = p.getName();
				// Pads with one full-width space per missing character so that names line up on
				// the right. For example, a 3-character name gets 5 spaces, and names of 8 or more
				// characters get none.
				int f = 0;
				if (maxLen - name.length() < 0) {
					f = 0;
				} else {
					f = maxLen - name.length();
				}
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < f; i++) {
					stringBuffer.append("　");
				}
				categoryTextView.setText(stringBuffer.toString() + name);
			}
			return view;
		}
	}

	private class CityChooseAdapter extends BaseAdapter {
		private List<City> cities;
		private LayoutInflater layoutInflater; 

		public CityChooseAdapter(List<City> cities) {
			this.cities = cities;
			layoutInflater = LayoutInflater.from(CityChooseActivity.this);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * City names use a wider target of 11 characters.
		 */
		private final static int maxLen = 11;

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_item_spinnner_cell,
						null);
			}
			City p = cities.get(position);
			if (null != p) {
				TextView categoryTextView = (TextView) view
						.findViewById(R.id.tv_category_name);
				String name = p.getName();
				// The padding works as in the province cell: a 4-character city name gets 7
				// full-width spaces in front.
				int f = 0;
				if (maxLen - name.length() < 0) {
					f = 0;
				} else {
					f = maxLen - name.length();
				}
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < f; i++) {
					stringBuffer.append("　");
				}
				categoryTextView.setText(stringBuffer.toString() + name);
			}
			return view;
		}
	}
}
