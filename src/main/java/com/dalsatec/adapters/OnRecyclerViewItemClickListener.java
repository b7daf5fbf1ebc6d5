/*
 * Callback that receives a clicked row's view and its adapter position.
 */
package com.dalsatec.adapters;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClicked(View v, int position);
}
