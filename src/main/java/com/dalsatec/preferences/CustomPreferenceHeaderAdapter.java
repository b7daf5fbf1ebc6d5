/*
 * Builds one row view for each PreferenceActivity.Header, reusing recycled rows through a holder
 * kept as the view's tag. The icon view is always looked up, while the title is looked up, shown
 * and filled only when the large-screen flag is set. With the remove-empty-icon flag, a header
 * whose icon resource is 0 has its icon hidden, and any other header gets its icon shown with a
 * fixed RGB tint.
 */
package com.dalsatec.preferences;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatec.anglemeter.R;

import java.util.List;

class CustomPreferenceHeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
	private LayoutInflater mInflater;
	private int mLayoutResId;
	private boolean mRemoveIconIfEmpty;
	private boolean isLargeScreen = false;

	/**
	 * Holds a row's child views so that recycled rows skip findViewById; title stays null unless
	 * the adapter was built for a large screen.
	 */
	private static class HeaderViewHolder {
		private ImageView icon;
		private TextView title;
	}

	public CustomPreferenceHeaderAdapter(Context context, List<PreferenceActivity.Header> objects, int layoutResId, boolean removeIconIfEmpty, boolean isLargeScreen) {
		// Resource id 0 is passed because getView is overridden and inflates mLayoutResId itself.
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResId = layoutResId;
		mRemoveIconIfEmpty = removeIconIfEmpty;
		this.isLargeScreen = isLargeScreen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		View view;

		if (convertView == null) {
			view = mInflater.inflate(mLayoutResId, parent, false);
			holder = new HeaderViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			if (isLargeScreen) {
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.title.setVisibility(View.VISIBLE);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (HeaderViewHolder) view.getTag();
		}

		PreferenceActivity.Header header = getItem(position);
		if (mRemoveIconIfEmpty) {
			if (header.iconRes == 0) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(header.iconRes);
				holder.icon.setColorFilter(Color.rgb(128, 200, 232));
			}
		} else {
			holder.icon.setImageResource(header.iconRes);
		}
		// holder.title is non-null here because the same fixed flag decided whether it was looked
		// up when the row was inflated.
		if (isLargeScreen) {
			holder.title.setText(header.getTitle(getContext().getResources()));
		}

		return view;
	}

}
