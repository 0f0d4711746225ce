/*
 * Fills store_list_item rows from a list of StoreModel, showing name, address, hours, distance and
 * a collection button. The button is gray with a collected label when the store is already
 * collected, and orange with an add label when it is not. Each button carries its row position as
 * a tag, so the one shared click handler can find the store. Tapping an uncollected store calls
 * createStore on the owning fragment with the store id and position. refresh swaps in a new list
 * and redraws every row.
 */
package com.ralrarix.cus.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.StoresAddFm;
import com.ralrarix.cus.model.StoreModel;

import java.util.ArrayList;

public class AddStoreAdapter  extends RecyclerView.Adapter<AddStoreAdapter.ViewHolder>  implements View.OnClickListener
{
    /**
     * The constructor replaces this empty list. Both the constructor and refresh keep the caller's
     * list reference rather than a copy, so later changes to that list show up here.
     */
    private ArrayList<StoreModel> data = new ArrayList<>();
    private Fragment fragment;
    private BaseFragmentActivity mainGroup;
    public AddStoreAdapter(BaseFragmentActivity mainGroup,Fragment fragment, ArrayList<StoreModel> data )
    {
        this.data = data;
        this.fragment = fragment;
        this.mainGroup = mainGroup;
    }

    public void refresh(ArrayList<StoreModel> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
        // 创建一个ViewHolder
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder == null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) { // 绑定ViewHolder

        StoreModel item=data.get(position);
        // A null entry returns before any text is set, so a recycled row keeps whatever it last
        // showed.
        if(item == null){
            return;
        }


        holder.name.setText(item.getShowName());
        holder.address.setText(item.getDetailAddress());
        holder.time.setText(item.getBhTimes());
        holder.distance.setText(item.getDistanceKm());
        if (item.isHasCollected()) {
            holder.collection.setBackgroundResource(R.color.gray1);
            holder.collection.setText(mainGroup.getString( R.string.collectioned));
        }else {
            holder.collection.setBackgroundResource(R.color.orange);
            holder.collection.setText( mainGroup.getString(R.string.add_collection));
        }

        // The position goes into the tag on every bind, so a recycled button always points at the
        // row it now shows.
        holder.collection.setTag(position);
        holder.collection.setOnClickListener(this);
    }

    @Override
    public int getItemCount() { // 返回Item总条数
        return data.size();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.store_collection: {
                // The tag is the bound position, for example 2 for the third row. A store already
                // marked collected ends the click here without a request.
                int position = (int) v.getTag();
                StoreModel storeModel = data.get(position);
                boolean collected = storeModel.isHasCollected();
                if ( collected ) {
                    return;
                }
                ((StoresAddFm) fragment).createStore(data.get(position).getId(), position);
                break;
            }
        }
    }

    // 内部类，继承自ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name,address,distance,time;
        public Button collection;
        public ViewHolder(View itemView) { // itemView 是 RecyclerView Item的最外层容器
            super(itemView);

            name= (TextView) itemView.findViewById(R.id.store_name);
            address= (TextView) itemView.findViewById(R.id.store_address);
            distance= (TextView) itemView.findViewById(R.id.store_distance);
            time = (TextView) itemView.findViewById(R.id.store_time);
            collection = (Button) itemView.findViewById(R.id.store_collection);
        }
    }

}
