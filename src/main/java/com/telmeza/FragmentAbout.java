/*
 * Shows the about screen: onCreateView inflates the layout without attaching it, then
 * onViewCreated finds the calibration image view in that layout and has Glide load the calibration
 * drawable into it.
 */
package com.telmeza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dalsatec.anglemeter.R;

public class FragmentAbout extends Fragment
{
	private ImageView ivCalibration;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_info_about, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ivCalibration = (ImageView) view.findViewById(R.id.ivInfoCalibration);
		// Glide.with ties this image load to the hosting activity's lifecycle.
		Glide.with(getActivity()).load(R.drawable.calibration).into(ivCalibration);
	}
}
