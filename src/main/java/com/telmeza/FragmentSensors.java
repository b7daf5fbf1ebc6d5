/*
 * Lists every sensor the device reports and keeps each one's shown accuracy current. onCreateView
 * queries the SensorManager, wraps each Sensor in a CustomSensor and hands that list to a
 * SensorListAdapter. onResume then registers this fragment for each wrapped sensor and onPause
 * unregisters it, so accuracy callbacks arrive only while the fragment is resumed.
 * onAccuracyChanged writes the new accuracy into the matching wrappers and asks the adapter to
 * redraw those rows.
 */
package com.telmeza;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeza.adapters.SensorListAdapter;
import com.telmeza.sensors.CustomSensor;
import com.dalsatec.anglemeter.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentSensors extends Fragment implements SensorEventListener
{
	private static final String TAG = "Sensor List";
	
	private RecyclerView mRecyclerView;
	private SensorListAdapter mAdapter;

	private SensorManager mSensorManager;
	
	private List<Sensor> sensorsAvailable;
	/**
	 * Built in onCreateView only when the sensor list is non-empty, and left null otherwise; it is
	 * the list the adapter displays.
	 */
	private List<CustomSensor> customSensors;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The lifecycle runs onCreateView before onResume, so customSensors is already filled
		// whenever this check passes.
		if( sensorsAvailable != null && sensorsAvailable.size()>0 ) {
			for (CustomSensor cs : customSensors) {
				mSensorManager.registerListener(this, cs.getSensor(), SensorManager.SENSOR_DELAY_NORMAL);
            }
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing this listener from all sensors at once stops callbacks while the fragment is
		// off-screen.
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_info_sensors_list, container, false);
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewSensors);
		
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensorsAvailable = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		
		if(sensorsAvailable != null && sensorsAvailable.size()>0)
		{
			customSensors = new ArrayList<>();
			for (Sensor s : sensorsAvailable) {
				customSensors.add(new CustomSensor(s));
			}
		}
		
		/* Linear Layout */
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		
		/* Set list data */
		mAdapter = new SensorListAdapter(getActivity(), customSensors);
		mRecyclerView.setAdapter(mAdapter);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// position counts through customSensors in step with the adapter's rows. The match is by
		// sensor type, so if a device lists two sensors of one type, both rows get the new
		// accuracy and both are redrawn.
		int position = 0;
		for (CustomSensor cs : customSensors) {
			if (cs.getSensor().getType() == sensor.getType()) {
				cs.setAccuracy(accuracy);
				mAdapter.notifyItemChanged(position);
			}
			position++;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
	}
	
	private void debugSensorData(SensorEvent event)
	{
		Sensor sensor = event.sensor;
		
		String name       = sensor.getName();
		int type          = sensor.getType();
		String vendor     = sensor.getVendor();
		int version       = sensor.getVersion();
		float maxRange    = sensor.getMaximumRange();
		float power       = sensor.getPower();
		float resolution  = sensor.getResolution();
		
		int accuracy = event.accuracy;
		long timestamp = event.timestamp;
		
		for (int i = 0; i < event.values.length; i++) {
			float value = event.values[i];
		}
	}
}
