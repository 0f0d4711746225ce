/*
 * Shows a paged list of messages, each with a title and text. The host passes each loaded page to
 * refresh, which starts a new list on page 1 and appends later pages to the one already held.
 */
package com.ralrarix.cus.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;
import com.ralrarix.cus.model.MessageModel;

import java.util.ArrayList;

public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.ViewHolder> implements View.OnClickListener{
	private BaseFragmentActivity mainGroup;
	private Fragment fragment;
	private ArrayList<MessageModel> data ;
	
	public MyMessageAdapter(BaseFragmentActivity mainGroup, Fragment fragment,ArrayList<MessageModel> data){
		this.mainGroup = mainGroup;
		this.fragment = fragment;
		this.data = data;
	}

	public void refresh(ArrayList<MessageModel> dataList,int pageindex) {
		// Page 1, or a null current list, replaces the data; any other page appends, so 10 held
		// items plus a 10-item page 2 give 20 rows.
		if (data != null && pageindex != 1){
			data.addAll(dataList);
		}else{
			this.data = dataList;
		}
		notifyDataSetChanged();
	}


	@Override
	public MyMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(MyMessageAdapter.ViewHolder holder, int position) {
		MessageModel mModel = data.get(position);
		// Null entries are skipped, leaving the recycled row's previous text in place.
		if (mModel != null){
			holder.title.setText(mModel.getTitle());
			holder.context.setText(mModel.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		if (data == null){
			return 0;
		}
		return data.size();
	}
	
	@Override
	public void onClick(View v) {
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView context;

		public ViewHolder(View view) {
			super(view);
			title= (TextView) view.findViewById(R.id.title_message);
			context= (TextView) view.findViewById(R.id.context_message);
		}
	}
}
