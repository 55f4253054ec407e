/*
 * Builds a filter screen with two groups, brands and categories, from local database rows. The
 * user ticks items and the ticked ids go back to the caller as JSON. getBrand and getCategory
 * return SearchInfo rows, each tagged with the JSON key it belongs to. The list adapter binds each
 * row to a CheckBox, and the checked-change listener keeps both the row's own flag and the filter
 * map in step. Confirming turns each key's list into a comma-separated string and returns it under
 * SEARCH_VALUE.
 */
package com.talrovik.shiyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.talnoza.mobile.UMengActionBarActivity;
import com.talnoza.mobile.uicomponent.view.MyExpandableListAdapter;
import com.talnoza.mobile.util.ResUtil;
import com.j256.ormlite.dao.Dao;
import com.talrovik.shiyi.authenticator.AccountUtils;
import com.talrovik.shiyi.db.bean.BaseCategory;
import com.talrovik.shiyi.db.bean.SysAssist;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends UMengActionBarActivity {

	private ExpandableListView mExListView;
	/**
	 * Maps a group key ("Brand" or "CategoryID") to the ids ticked in that group. A key stays in
	 * the map even after all of its ids are unticked.
	 */
	private HashMap<String,ArrayList<String>> filter;	//查询条件
	public static final String SEARCH_VALUE="searchvalue";


	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_search1);
		filter = new HashMap<>();
		mExListView = (ExpandableListView) findViewById(R.id. list);
		//一级栏目
		List<Map<String,String>> group = new ArrayList<Map<String,String>>();
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("names","商品品牌");
		group.add(maps);
		Map<String,String> maps1 = new HashMap<String, String>();
		maps1.put("names","商品类别");
		group.add(maps1);
		//二级栏目
		List<List<Map<String,SearchActivity.SearchInfo>>> childData = new ArrayList<List<Map<String,SearchActivity.SearchInfo>>>();
		List<SearchActivity.SearchInfo> brandlist = getBrand();
		List<Map<String,SearchActivity.SearchInfo>> childbrand = new ArrayList<Map<String,SearchActivity.SearchInfo>>();
		// Each row is wrapped in a map under "item", which is the key the adapter's from-array
		// reads.
		for(int j = 0;j < brandlist.size() ; j++) {
			Map<String,SearchActivity.SearchInfo> mapsj = new HashMap<String,SearchActivity.SearchInfo>();
			mapsj.put("item", brandlist.get(j));
			childbrand.add(mapsj);
		}
		childData.add(childbrand);
		List<SearchActivity.SearchInfo> categorylist = getCategory();
		List<Map<String,SearchActivity.SearchInfo>> childcategory = new ArrayList<Map<String,SearchActivity.SearchInfo>>();
		for(int j = 0;j < categorylist.size() ; j++) {
			Map<String,SearchActivity.SearchInfo> mapsj = new HashMap<String,SearchActivity.SearchInfo>();
			mapsj.put("item", categorylist.get(j));
			childcategory.add(mapsj);
		}
		childData.add(childcategory);
		//设置适配
		MyExpandableListAdapter expandAdapter = new MyExpandableListAdapter(
				this,
				group,
				R.layout.filter_group,
				new String[] {"names"},
				new int[] { R.id.txt1},
				childData,
				R.layout.filter_item,
				new String[] { "item" },
				new int[] {R.id.items } ) {

			@Override
			public View getChildView(int groupPosition, int childPosition,
									 boolean isLastChild, View convertView,
									 ViewGroup parent) {
				View v = super.getChildView(
						groupPosition,
						childPosition, isLastChild,
						convertView, parent);
				// Gets back the SearchInfo stored under "item". The CheckBox tag then lets the
				// shared listener tell which row changed.
				SearchActivity.SearchInfo searchInfo = ((Map<String, SearchInfo>)getChild(groupPosition, childPosition)).get("item");

				CheckBox cb = (CheckBox) v;
				cb.setTag(searchInfo);
				// The listener is removed while the saved state is restored on a reused view, so
				// binding does not run the filter update. It is put back afterwards for the user's
				// own taps.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(searchInfo.isChecked);
				cb.setOnCheckedChangeListener(checkedchangeListener);
				return cb;
			}
		};
		mExListView.setAdapter(expandAdapter);
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// Flipping the check state fires checkedchangeListener, which updates the filter.
				// The right-hand drawable is then set to match, and returning true marks the click
				// as handled.
				CheckBox ct = (CheckBox) v;
				ct.setChecked(!ct.isChecked());
				ResUtil.setDrawableRight(ct,
						ct.isChecked() ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
				return true;
			}
		});

		// Opens the brand group first when the adapter has any groups.
		if (expandAdapter.getGroupCount() > 0) {
			mExListView.expandGroup(0, true);
		}
		onNewIntent(getIntent());

	}
	private CompoundButton.OnCheckedChangeListener checkedchangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Depends on getChildView having set this row's SearchInfo as the tag.
			SearchActivity.SearchInfo searchInfo = (SearchInfo) buttonView.getTag();
			searchInfo.isChecked = isChecked;
			String key = searchInfo.groupName;
			String value =searchInfo.id;

			ArrayList<String> newValues = new ArrayList<String>();
			// filter is set in onCreate, so the null branch only matters if the listener runs
			// before that.
			if (filter != null) {
				ArrayList<String> existing = filter.get(key);
				// Example: ticking brand 3 and then brand 7 gives {"Brand":[3,7]}. Unticking both
				// leaves an empty list under "Brand", and the next tick takes the else branch and
				// replaces that list with a new one.
				if (existing != null && existing.size() > 0) {
					if (isChecked) {
						if (!existing.contains(value)) {
							existing.add(value);
						}
					} else {
						if (existing.contains(value)) {
							existing.remove(value);
						}
					}
				} else {
					if (isChecked) {
						newValues = new ArrayList<String>();
						newValues.add(value);
						filter.put(key, newValues);
					}
				}
			} else {
				if (isChecked) {
					newValues.add(value);
					filter.put(key, newValues);
				}
			}
		}
	};

	@Override
	public void onNewIntent (Intent intent) {
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result;
		JSONObject filterJson;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			case R.id.action_sure:
				filterJson = new JSONObject();
				try {
					// Example: {"Brand":[3, 7]} becomes "[3, 7]" and then "3, 7" once the brackets
					// are stripped. A list that was emptied gives "". On a JSONException the loop
					// stops, and whatever was already put is what gets sent.
					Set<String> filterSet = filter.keySet();
					for(String key : filterSet ){
						filterJson.put(key, filter.get(key).toString().replace("[", "").replace("]",""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// setResult hands this intent to whichever activity started this one for a result.
				// The component set on the intent does not route it.
				Intent intent =  new Intent(this,MainActivity.class);
				intent.putExtra(SEARCH_VALUE,filterJson.toString() );
				setResult(RESULT_OK, intent);
				finish();

				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * One selectable row. groupName is the JSON key, id is the value sent, and toString returns
	 * name for display.
	 */
	private static class SearchInfo {
		public final String groupName;
		public final String id;
		public final String name;
		/**
		 * Lives on the row object rather than the view, so the ticked state survives view reuse
		 * while scrolling.
		 */
		protected boolean isChecked;

		public SearchInfo(String groupName, String id, String name) {
			this.groupName = groupName;
			this.id = id;
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public ArrayList<SearchActivity.SearchInfo> getBrand(){
		ArrayList<SearchActivity.SearchInfo> searchInfo = new ArrayList<>();
		Dao<SysAssist, Long> dao;
		List<SysAssist> brand;
		try {
			dao = CuApp.me.getDatabaseHelper().getDao(SysAssist.class);
			// Loads distinct name and value pairs from SysAssist rows whose AssistType is "50". On
			// SQLException the list built so far, possibly empty, is returned.
			brand = dao.queryBuilder().distinct().selectColumns("AssistName", "AssistValue").where().eq("AssistType", "50").query();
			if (brand != null) {
				for(int i = 0 ; i< brand.size();i++) {
					if (!searchInfo.contains(brand.get(i))) {
						searchInfo.add(new SearchActivity.SearchInfo("Brand" ,brand.get(i).getAssistValue(), brand.get(i).getAssistName()));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return searchInfo;
	}
	public ArrayList<SearchActivity.SearchInfo> getCategory(){
		ArrayList<SearchActivity.SearchInfo> searchInfo = new ArrayList<>();
		Dao<BaseCategory, Long> daocategory;
		List<BaseCategory> categlist;
		try {
			// Categories are limited to the company of the last logged-in account, and the numeric
			// CategoryID is sent as a string.
			AccountUtils.AccountInfo info = AccountUtils.getLastLoginedAccountInfo();
			daocategory = CuApp.me.getDatabaseHelper().getDao(BaseCategory.class);
			categlist = daocategory.queryBuilder().distinct().selectColumns("CategoryName", "CategoryID").where().eq("CompanyID",info.getCompanyId()).query();
			if (categlist != null) {
				for(int i = 0 ; i< categlist.size();i++) {
					if (!searchInfo.contains(categlist.get(i))) {
						searchInfo.add(new SearchActivity.SearchInfo("CategoryID",String.valueOf(categlist.get(i).getCategoryID()),categlist.get(i).getCategoryName()));
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return searchInfo;
	}
}
