/*
 * Fills address_list_item rows from a list of AddressModel, showing the contact person, phone, and
 * the map area joined to the detail address. The optional toPage string sets how clicks behave.
 * Without it, only the edit icon reacts, and it opens AddressEditFm for that address through
 * mainGroup.addFragment. With it, the whole row reacts and hands the tapped address back to the
 * owning fragment instead. Row positions travel to the click handler through view tags.
 */
package com.ralrarix.cus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.AddressEditFm;
import com.ralrarix.cus.fragment.AddressFm;
import com.ralrarix.cus.fragment.AddressSwitchFm;
import com.ralrarix.cus.model.AddressModel;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>  implements View.OnClickListener
{
    public ArrayList<AddressModel> data;
    private BaseFragmentActivity mainGroup;
    private  BaseFragment fragment;
    /**
     * Null when built with the shorter constructor. Because it is set only in a constructor, one
     * adapter never switches between edit mode and pick mode, so recycled holders never mix the
     * two sets of listeners.
     */
    private String toPage;

    public AddressAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<AddressModel> data  )
    {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    public AddressAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<AddressModel> data,
                          String toPage  )
    {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
        this.toPage=toPage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        // 创建一个ViewHolder
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder == null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public void refresh(ArrayList<AddressModel> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) { // 绑定ViewHolder

        AddressModel item = data.get(position);

        holder.nameTv.setText(item.getContactPerson());
        holder.mobileTv.setText(item.getPhone());
        // The two parts are joined with no separator, so area "A" and detail "B" show as "AB".
        holder.addressDescTv.setText(item.getMapArea()+item.getDetailAddress());

        // Pick mode: the row container gets the listener, and the edit icon is hidden for the cart
        // flow and shown otherwise, but it gets no listener from this bind.
        if (!StringUtil.isEmpty(toPage)){
            holder.itemContainer.setTag(position);
            holder.itemContainer.setOnClickListener(this);
            if ("ShopCartFm".equals(toPage)){
                holder.editAddress.setVisibility(View.GONE);
            }else {
                holder.editAddress.setVisibility(View.VISIBLE);
            }
        }else {
            // Edit mode: only the icon is clickable, and the row container stays without a
            // listener.
            holder.editAddress.setTag(position);
            holder.editAddress.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() { // 返回Item总条数
        return data.size();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
            case R.id.edit_address:
                int position = (int) v.getTag();
                // The tapped AddressModel is handed to addFragment together with the new edit
                // screen.
                mainGroup.addFragment(new AddressEditFm(), data.get(position));
                break;
            case R.id.item_container:
                // This repeats the bind-time check, since the row container gets a listener only
                // when toPage is set. A "ShopCartFm" page needs the fragment to be an AddressFm
                // and an "AddressSwitchFm" page needs an AddressSwitchFm, or the cast throws. Any
                // other toPage value makes a row tap do nothing.
                if (!StringUtil.isEmpty(toPage)){
                    //跳去购物车选地址fragment
                    if ("ShopCartFm".equals(toPage)){
                        ((AddressFm)fragment).returnSelectedAddress(data.get((Integer) v.getTag()));
                    }else if ("AddressSwitchFm".equals(toPage)){
                        //切换地址fm
                        ((AddressSwitchFm)fragment).addressItemClicked(data.get((Integer) v.getTag()));
                    }
                }
                break;
        }
    }

    // 内部类，继承自ViewHolder
    public static  class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView mobileTv;
        private TextView addressDescTv;
        private ImageView editAddress;
        private View itemContainer;
        public ViewHolder(View itemView) { // itemView 是 RecyclerView Item的最外层容器
            super(itemView);
            nameTv=(TextView) itemView.findViewById(R.id.name_tv);
            mobileTv=(TextView) itemView.findViewById(R.id.mobile_tv);
            addressDescTv=(TextView) itemView.findViewById(R.id.address_desc_tv);
            // The edit control is cast to ImageView, so the layout's edit_address view has to be
            // one.
            editAddress=(ImageView) itemView.findViewById(R.id.edit_address);
            itemContainer=itemView.findViewById(R.id.item_container);
        }
    }

}
