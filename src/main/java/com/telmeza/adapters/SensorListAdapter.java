/*
 * Binds each CustomSensor to a row. The row shows the wrapped Sensor's name, then its vendor,
 * type, version, maximum range, resolution and power, each placed in its own format string
 * resource. The last reported accuracy is turned into a label by indexing a string array with the
 * accuracy plus one. The array's first entry therefore belongs to the no-contact status. The
 * context is kept so these resources can be read at bind time.
 */
package com.telmeza.adapters;

import android.content.Context;
import android.hardware.Sensor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsatec.anglemeter.R;
import com.telmeza.sensors.CustomSensor;

import java.util.List;

/**
 * One row per sensor with its details and its last accuracy. A null list (a device without
 * sensors) shows no rows.
 */
public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.MyViewHolder>
{
	private LayoutInflater inflater;
	private Context mContext;
	private List<CustomSensor> data;
	
	public SensorListAdapter(Context context, List<CustomSensor> data) {
		this.inflater = LayoutInflater.from(context);
		// Kept so that format strings and the accuracy array are read when each row is bound, not
		// once up front.
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.custom_row_info_sensor_list, parent, false);
		return new MyViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		CustomSensor current = data.get(position);
		Sensor sensor = current.getSensor();
		
		holder.tvName.setText(sensor.getName());
		// Each value goes through a format string resource, so the wording around the value comes
		// from the resources, not from this code.
		holder.tvVendor.setText(mContext.getString(R.string.sensor_vendor, sensor.getVendor()));
		holder.tvType.setText(mContext.getString(R.string.sensor_type, sensor.getType()));
		holder.tvVersion.setText(mContext.getString(R.string.sensor_version, sensor.getVersion()));
		holder.tvRange.setText(mContext.getString(R.string.sensor_range, sensor.getMaximumRange()));
		holder.tvResolution.setText(mContext.getString(R.string.sensor_resolution, sensor.getResolution()));
		holder.tvPower.setText(mContext.getString(R.string.sensor_power, sensor.getPower()));
		// Accuracy runs from SENSOR_STATUS_NO_CONTACT (-1) to SENSOR_STATUS_ACCURACY_HIGH (3).
		String[] accuracies = mContext.getResources().getStringArray(R.array.sensor_accuracies);
		// Adding one shifts the range -1..3 to indexes 0..4. For example, the default
		// SENSOR_STATUS_UNRELIABLE (0) picks entry 1 and SENSOR_STATUS_ACCURACY_HIGH (3) picks
		// entry 4. The array needs at least five entries, and a value outside the range throws
		// ArrayIndexOutOfBoundsException.
		holder.tvAccuracy.setText(mContext.getString(R.string.sensor_accuracy, accuracies[current.getAccuracy() + 1]));
	}
	
	@Override
	public int getItemCount() {
		// With a count of 0, RecyclerView binds no rows, so onBindViewHolder never reads a null
		// list.
		return data == null ? 0 : data.size();
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder
	{
		private TextView tvName;
		private TextView tvVendor;
		private TextView tvType;
		private TextView tvVersion;
		private TextView tvRange;
		private TextView tvResolution;
		private TextView tvPower;
		private TextView tvAccuracy;
		
		private MyViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tvSensorName);
			tvVendor = itemView.findViewById(R.id.tvSensorVendor);
			tvType = itemView.findViewById(R.id.tvSensorType);
			tvVersion = itemView.findViewById(R.id.tvSensorVersion);
			tvRange = itemView.findViewById(R.id.tvSensorRange);
			tvResolution = itemView.findViewById(R.id.tvSensorResolution);
			tvPower = itemView.findViewById(R.id.tvSensorPower);
			tvAccuracy = itemView.findViewById(R.id.tvSensorAccuracy);
		}
	}
}
