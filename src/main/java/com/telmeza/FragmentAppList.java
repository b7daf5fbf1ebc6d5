/*
 * Presents a grid of related measuring apps and opens the Play Store listing of whichever one is
 * tapped. onCreateView picks a column count from the screen size, builds the items with getData,
 * gives them to an AdapterAppList and registers this fragment as its click listener.
 * itemAppClicked later indexes the same list that getData stored, so a tapped position maps to the
 * entry built at that index.
 */
package com.telmeza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeza.adapters.AdapterAppList;
import com.telmeza.model.AppInfo;
import com.libs.utils.AppUtils;
import com.libs.utils.DisplayUtils;
import com.dalsatec.anglemeter.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentAppList extends Fragment implements AdapterAppList.OnRecyclerViewAppClickListener
{
	/**
	 * Holds the list last built by getData. It is the very list given to the adapter, so adapter
	 * positions index it directly. It stays null until onCreateView has run.
	 */
	private List<AppInfo> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_info_app_list, container, false);
		
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		
		/* Grid Layout */
		if(DisplayUtils.is10InchTablet(getActivity())) {
			RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
			recyclerView.setLayoutManager(layoutManager);
		}
		else
		if(DisplayUtils.is7InchTablet(getActivity())) {
			RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
			recyclerView.setLayoutManager(layoutManager);
		}
		else {
			RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
			recyclerView.setLayoutManager(layoutManager);
		}

        /* Set list data */
		AdapterAppList adapterAppList = new AdapterAppList(getActivity(), getData());
		recyclerView.setAdapter(adapterAppList);
		adapterAppList.setClickListener(this);
		
		return view;
	}

	/**
	 * Builds a fresh list on each call and replaces the data field with it. Entry i takes its icon
	 * from images[i], so the array order must follow the order in which entries are added.
	 */
	private List<AppInfo> getData()
	{
		data = new ArrayList<>();
		AppInfo current = new AppInfo();
		
		int[] images = {
			R.drawable.list_ic_angle_meter,
			R.drawable.list_ic_clinometer,
			R.drawable.list_ic_smart_laser,
			R.drawable.list_ic_laser_gps,
			R.drawable.list_ic_goniometer,
			R.drawable.list_ic_protractor,
			R.drawable.list_ic_ruler,
			R.drawable.list_ic_ruler_easy
		};
		
		/* Angle meter */
		AppInfo appInfo = new AppInfo();
		appInfo.setItemId(images[0]);
		appInfo.setTitle(
			getString(R.string.measurement_angle_meter)
		);
		// The link is a package name, later passed to AppUtils.openPlayStoreForApp.
		appInfo.setLink("com.dalsatec.anglemeter");
		data.add(appInfo);
		
		/* Clinometer */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[1]);
		appInfo.setTitle(getString(R.string.measurement_clinometer));
		appInfo.setLink("com.dalsatec.clinometer");
		data.add(appInfo);
		
		/* Smart Laser Level */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[2]);
		appInfo.setTitle("Smart Laser Level");
		appInfo.setLink("com.dalsatec.smartlaserpro");
		data.add(appInfo);
		
		/* Laser Level GPS */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[3]);
		appInfo.setTitle("Laser Level GPS");
		appInfo.setLink("com.dalsatec.laserlevelmaterial");
		data.add(appInfo);
		
		/* Goniometer */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[4]);
		appInfo.setTitle("Goniometer");
		// The Goniometer shares this link with the Protractor entry below, so tapping either one
		// opens the same listing.
		appInfo.setLink("com.dalsatec.protractor");
		data.add(appInfo);

		/* Protractor */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[5]);
		appInfo.setTitle(getActivity().getString(R.string.protractor_protractor));
		appInfo.setLink("com.dalsatec.protractor");
		data.add(appInfo);

		/* Ruler Material */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[6]);
		appInfo.setTitle("Ruler Material");
		appInfo.setLink("com.dalsatec.rulermaterial");
		data.add(appInfo);

		/* Easy Ruler */
		appInfo  = new AppInfo();
		appInfo.setItemId(images[7]);
		appInfo.setTitle("Easy Ruler");
		appInfo.setLink("com.dalsatec.smartruler");
		data.add(appInfo);
		
		return data;
	}
	
	@Override
	public void itemAppClicked(View view, int position) {
		// Looks up the package name by position in data; for example, position 0 gives
		// com.dalsatec.anglemeter.
		AppUtils.openPlayStoreForApp(getContext(), data.get(position).getLink());
	}
}
