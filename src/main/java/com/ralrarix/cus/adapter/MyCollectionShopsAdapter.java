/*
 * Lists saved shops with name, address and opening hours, and adds a per-row selection mode for
 * editing. Selection lives in each model's flag, so setIsEdit, setAllSelect and row taps all
 * change state that getSelectedId later reads. In edit mode a tap toggles one flag and tells the
 * MyCollectionShops fragment whether all rows are now selected; outside it, the tap is forwarded
 * as an item click to the same fragment.
 */
package com.ralrarix.cus.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.MyCollectionShops;
import com.ralrarix.cus.model.MyCollectionShopsModel;

import java.util.ArrayList;

public class MyCollectionShopsAdapter extends RecyclerView.Adapter<MyCollectionShopsAdapter.ViewHolder> implements View.OnClickListener {
	private BaseFragmentActivity mainGroup;
	private Fragment fragment;
	private ArrayList<MyCollectionShopsModel> data;
	/**
	 * Defaults to false, so the selection buttons stay hidden until setIsEdit(true).
	 */
	private boolean isEdit;

	public MyCollectionShopsAdapter(BaseFragmentActivity mainGroup, Fragment fragment, ArrayList<MyCollectionShopsModel> data) {
		this.data = data;
		this.fragment = fragment;
		this.mainGroup = mainGroup;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setAllSelect(boolean isAllSelect) {
		for (MyCollectionShopsModel model : data) {
			model.setIsSelected(isAllSelect);
		}
		notifyDataSetChanged();
	}

	/**
	 * Joins the ids of selected models with commas and drops the trailing comma: ids 3 and 7 give
	 * "3,7", and no selection gives an empty string.
	 */
	public String getSelectedId() {
		StringBuffer buffer = new StringBuffer();
		for (MyCollectionShopsModel model : data) {
			if (model.isSelected()) {
				buffer.append(model.getId() + ",");
			}
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}

	public void refreshData(ArrayList<MyCollectionShopsModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}


	@Override
	public MyCollectionShopsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_collection_shops_list_item, parent, false);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(MyCollectionShopsAdapter.ViewHolder holder, int position) {
		MyCollectionShopsModel mModel = data.get(position);
		if (mModel != null) {
			holder.name.setText(mModel.getShowName());
			holder.address.setText(mModel.getDetailAddress());
			holder.time.setText(mainGroup.getString(R.string.opening_hours) + ": " + mModel.getBhTimes());
			// The button's background reflects the model's flag only while editing; outside edit
			// mode it is hidden and the flags are left untouched.
			if (isEdit) {
				holder.selectedButton.setVisibility(View.VISIBLE);
				if (mModel.isSelected()) {
					holder.selectedButton.setBackgroundResource(R.drawable.shape_orange_selected_btn);
				} else {
					holder.selectedButton.setBackgroundResource(R.drawable.shape_orange_no_select_btn);
				}
			} else {
				holder.selectedButton.setVisibility(View.GONE);
			}

			// Position is kept on the row so onClick can find its model.
			holder.item.setTag(position);
			holder.item.setOnClickListener(this);
		}

	}

	@Override
	public int getItemCount() {
		// Requires a non-null list, since size is read without a check.
		return data.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_collection_shop_list_item:
				int position = (Integer) v.getTag();
				if (isEdit) {
					data.get(position).setIsSelected(!data.get(position).isSelected());
					// Only this row is rebound, then the fragment's all-select button is synced
					// with the new state.
					notifyItemChanged(position);
					((MyCollectionShops) fragment).setAllSelectButton(isAllSelected());
				} else {
					((MyCollectionShops) fragment).collectionShopItemClicked(data.get(position));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true for an empty list, as no model is unselected.
	 */
	private boolean isAllSelected() {
		for (MyCollectionShopsModel model : data) {
			if (!model.isSelected()) {
				return false;
			}
		}
		return true;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout item;
		public Button selectedButton;
		public TextView name;
		public TextView time;
		public TextView address;

		public ViewHolder(View view) {
			super(view);
			item = (LinearLayout) view.findViewById(R.id.my_collection_shop_list_item);
			selectedButton = (Button) view.findViewById(R.id.select_item_button);
			name = (TextView) view.findViewById(R.id.shop_name);
			time = (TextView) view.findViewById(R.id.shop_times);
			address = (TextView) view.findViewById(R.id.shop_address);
		}
	}
}
