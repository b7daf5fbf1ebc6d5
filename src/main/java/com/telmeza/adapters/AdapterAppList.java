/*
 * Shows a list of AppInfo entries in a RecyclerView. Each entry gets one inflated row, with the
 * entry's item id as the icon resource and its title as the text. The list is kept by reference,
 * and getItemCount reads its size on each call, so the caller must notify the adapter after
 * changing it. Each view holder registers itself as its row's click handler and passes taps, with
 * the row's layout position, to the listener given to setClickListener.
 */
package com.telmeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsatec.anglemeter.R;
import com.telmeza.model.AppInfo;

import java.util.List;

/**
 * Grid cells of the app list, each with the app's icon and title.
 */
public class AdapterAppList extends RecyclerView.Adapter<AdapterAppList.MyViewHolder>
{
	/**
	 * Callback for a tapped app; position is the cell's layout position.
	 */
	public interface OnRecyclerViewAppClickListener
	{
		void itemAppClicked(View view, int position);
	}
	
	private LayoutInflater inflater;
	private List<AppInfo> data;
	private OnRecyclerViewAppClickListener clickListener;
	
	public AdapterAppList(Context context, List<AppInfo> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
		// the layout params.
		View view = inflater.inflate(R.layout.custom_row_info_app_list, parent, false);
		return new MyViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		AppInfo current = data.get(position);
		// The item id is passed to setImageResource, so it must be a drawable resource id, not a
		// row index.
		holder.ivIcon.setImageResource(current.getItemId());
		holder.tvTitle.setText(current.getTitle());
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public void setClickListener(OnRecyclerViewAppClickListener listener) {
		this.clickListener = listener;
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private ImageView ivIcon;
		private TextView tvTitle;
		
		private MyViewHolder(View itemView) {
			super(itemView);
			ivIcon = itemView.findViewById(R.id.ivAppIcon);
			tvTitle = itemView.findViewById(R.id.tvAppTitle);
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// The listener is null until setClickListener is called, and taps before then are
			// dropped.
			if(clickListener != null)
				clickListener.itemAppClicked(v, getLayoutPosition());
		}
	}
}
