/*
 * Shows a list of location results, each with a title and snippet, and keeps at most one marked as
 * selected. Tapping a row clears every flag, reports the item to the host activity, which must be
 * a SelectLocationMap, then marks that row and redraws so its background turns grey while the
 * others stay white.
 */
package com.ralrarix.cus.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;
import com.ralrarix.cus.map.SelectLocationMap;
import com.ralrarix.cus.model.SelectLocationModel;

import java.util.List;

public class MapPoiAdapter extends RecyclerView.Adapter<MapPoiAdapter.ViewHolder> implements View.OnClickListener{
	private BaseFragmentActivity mainGroup;
	private List<SelectLocationModel> dataList;
	public MapPoiAdapter(BaseFragmentActivity mainGroup,List<SelectLocationModel> data){
		this.mainGroup = mainGroup;
		this.dataList = data;
	}

	@Override
	public MapPoiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_item, parent, false);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(MapPoiAdapter.ViewHolder holder, int position) {
		SelectLocationModel poi = dataList.get(position);
		holder.titleShow.setText(poi.getTitle());
		holder.snippetShow.setText(poi.getSnippet());
		// The bound position is stored as the tag so onClick knows which item was tapped.
		holder.poiContainer.setTag(position);
		holder.poiContainer.setOnClickListener(this);
		if (poi.isSelected()){
			holder.poiContainer.setBackgroundColor(Color.parseColor("#cccccc"));
		}else{
			holder.poiContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
	}

	public int getBasicItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows rather than failing.
		if (dataList == null){
			return 0;
		}else{
			return dataList.size();
		}
	}


	@Override
	public int getItemCount() {
		return getBasicItemCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.poi_container:
				int position = (Integer) v.getTag();
				// All flags are cleared before the host callback, so during itemClick no item is
				// marked selected; the tapped one is flagged only afterwards.
				for (int i = 0; i < getItemCount();i++){
					dataList.get(i).setIsSelected(false);
				}
				((SelectLocationMap)mainGroup).itemClick(dataList.get(position));
				dataList.get(position).setIsSelected(true);
				notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView titleShow;
		private TextView snippetShow;
		private View poiContainer;


		public ViewHolder(View view) {
			super(view);
			titleShow= (TextView) view.findViewById(R.id.title_show);
			snippetShow= (TextView) view.findViewById(R.id.snippet_show);
			poiContainer = view.findViewById(R.id.poi_container);
		}
	}

	public void addData(List<SelectLocationModel> data) {
		// Appends to the held list, which must be non-null here, then redraws every row.
		dataList.addAll(data);
		notifyDataSetChanged();
	}
}
