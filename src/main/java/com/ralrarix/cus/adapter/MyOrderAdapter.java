/*
 * Lists a user's orders in a RecyclerView: each row shows the date, status text, item count, a
 * two-decimal total, a sideways strip of product thumbnails, and buttons chosen by the order's
 * status code. refresh replaces the list for page 1 and appends any later page. For a status "1"
 * order with a remaining time, binding starts a CountDownTime that writes the time left into the
 * row and, when done, asks the owning fragment to reload. The timer is kept as the countdown
 * view's tag, and onViewRecycled, which each bind also calls first, cancels it. Button and row
 * clicks carry the row position in their tag and go through this adapter's onClick to the
 * fragment, cast to MyOrderItem, or to the activity to open the detail screen.
 */
package com.ralrarix.cus.adapter;

import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.util.StringUtil;
import com.ralrarix.cus.R;
import com.ralrarix.cus.fragment.MyOrderDetailFm;
import com.ralrarix.cus.fragment.MyOrderItem;
import com.ralrarix.cus.model.OrderModel;
import com.ralrarix.cus.model.ProductModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Kept as passed in, not copied; refresh appends later pages to this same list, so the
     * caller's list grows with it.
     */
    private ArrayList<OrderModel> data;
    private BaseFragmentActivity mainGroup;
    /**
     * May be null; onClick checks for that before casting it to MyOrderItem, so a non-null
     * fragment has to implement that type.
     */
    private Fragment fragment;

    public MyOrderAdapter(BaseFragmentActivity mainGroup, Fragment fragment, ArrayList<OrderModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mine_order_all, viewGroup, false);

        // A freshly inflated view normally has no tag, so a new holder is made and stored on it.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    /**
     * Page 1, or no list yet, replaces the list with the given one; any other page appends to it.
     * For example, with 10 orders shown, page 2 with 10 more gives 20 rows. All rows are then
     * redrawn.
     */
    public void refresh(ArrayList<OrderModel> data, int page) {
        if (this.data != null && page != 1) {
            this.data.addAll(data);
        } else {
            this.data = data;
        }

        notifyDataSetChanged();
    }

    /**
     * A row that is recycled, or bound to another order, stops the countdown it was running.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.countDown.getTag() != null) {
            ((CountDownTimer) holder.countDown.getTag()).cancel();
            // Clearing the tag means a second call finds no timer and cancels nothing.
            holder.countDown.setTag(null);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final OrderModel orderModel = data.get(position);
        // Called before binding so that a timer started for the order this row showed before stops
        // writing into it.
        onViewRecycled(viewHolder);

        if (orderModel != null) {
            viewHolder.time.setText(orderModel.getCreateDate());
            viewHolder.state.setText(orderModel.getStatusDesc());
            // The format string from resources gets the order's total quantity.
            viewHolder.commodityNum.setText(String.format(mainGroup.getString(R.string.have_some_commodity), orderModel.getTotalQuantity()));
            // "0.00" always shows two decimals and a leading zero: 12 gives "12.00" and 0.5 gives
            // "0.50". The total must be a numeric string, or Double.valueOf throws.
            DecimalFormat df = new DecimalFormat("0.00");
            viewHolder.money.setText("¥" + df.format(Double.valueOf(orderModel.getTotalAmount())));

            ArrayList<ProductModel> productModels = orderModel.getProducts();
            if (productModels != null && productModels.size() > 0) {
                // A new thumbnail adapter is made on every bind, holding this order's product
                // list.
                OrderProductAdapter adapter = new OrderProductAdapter(productModels);
                viewHolder.recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // No products: the row shows no thumbnails of the order it showed before.
                viewHolder.recyclerView.setAdapter(null);
            }

            // getStatus is compared as a string, so it must not be null here.
            if (orderModel.getStatus().equals("-2")) {//已取消订单
                viewHolder.functionLayout.setVisibility(View.GONE);
            } else {
                viewHolder.functionLayout.setVisibility(View.VISIBLE);
                if (orderModel.getStatus().equals("4")) {//配送中的订单
                    viewHolder.functionLayout.setVisibility(View.GONE);
                    viewHolder.function1.setVisibility(View.VISIBLE);
                    viewHolder.function2.setVisibility(View.GONE);
                    viewHolder.function3.setVisibility(View.GONE);
                    viewHolder.function1.setText(mainGroup.getString(R.string.confirm_receipt));
                } else if (orderModel.getStatus().equals("10")) {//已完成的订单
                    viewHolder.functionLayout.setVisibility(View.GONE);
                    viewHolder.function1.setVisibility(View.VISIBLE);
                    viewHolder.function2.setVisibility(View.GONE);
                    viewHolder.function3.setVisibility(View.GONE);
                    viewHolder.function1.setText(mainGroup.getString(R.string.go_evaluate));
                } else if (orderModel.getStatus().equals("1")) {//待支付
                    viewHolder.function1.setVisibility(View.VISIBLE);
                    viewHolder.function2.setVisibility(View.VISIBLE);
                    viewHolder.function3.setVisibility(View.GONE);
                    viewHolder.function1.setText(mainGroup.getString(R.string.go_pay));
                    viewHolder.function2.setText(mainGroup.getString(R.string.cancel_pay));

                    //计时倒计时
                    if (!StringUtil.isEmpty(orderModel.getRemainingTime())) {
                        // The remaining time is in seconds: "90" gives a 90 000 ms timer ticking
                        // every 1000 ms. A non-numeric string makes Integer.valueOf throw; zero
                        // still starts a timer.
                        int remainingTime = Integer.valueOf(orderModel.getRemainingTime());
                        if (remainingTime > -1) {
                            CountDownTime timeCountDown = new CountDownTime(remainingTime * 1000, 1000, viewHolder);
                            timeCountDown.start();
                            // Stored on the row so onViewRecycled can find and cancel it.
                            viewHolder.countDown.setTag(timeCountDown);
                        }
                    }
                } else {
                    viewHolder.functionLayout.setVisibility(View.GONE);
                }
            }

            // Each button and the row area carry the position they were bound at; onClick reads it
            // back. notifyDataSetChanged rebinds the rows, which refreshes these tags.
            viewHolder.function1.setTag(position);
            viewHolder.function2.setTag(position);
            viewHolder.function3.setTag(position);
            viewHolder.forDetail.setTag(position);
            viewHolder.function1.setOnClickListener(this);
            viewHolder.function2.setOnClickListener(this);
            viewHolder.function3.setOnClickListener(this);
            viewHolder.forDetail.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();

        switch (v.getId()) {
            case R.id.function1:
                Button button1 = (Button) v;
                // function1 also shows other texts for other statuses; only the go_pay text leads
                // to an action, which opens the order's detail through the fragment.
                if (button1.getText().equals(mainGroup.getString(R.string.go_pay))) {
                    if (fragment != null) {
                        MyOrderItem myOrderItem = (MyOrderItem) fragment;
                        myOrderItem.orderDetail(data.get(position).getId());
                    }
                }
                break;
            case R.id.function2:
                Button button2 = (Button) v;
                // Likewise, only the cancel_pay text cancels; the order id comes from the clicked
                // position.
                if (button2.getText().equals(mainGroup.getString(R.string.cancel_pay))) {
                    if (fragment != null) {
                        MyOrderItem myOrderItem = (MyOrderItem) fragment;
                        myOrderItem.cancelPay(data.get(position).getId());
                    }
                }
                break;
            case R.id.item_for_detail:
                if (fragment != null) {
                    MyOrderDetailFm fragmentDetail = new MyOrderDetailFm();
                    // The detail screen is opened with the order id and this list, which it
                    // reloads after a delete.
                    mainGroup.addFragment(fragmentDetail, data.get(position).getId(), fragment);
                }
                break;
            default:
                break;
        }
    }

    //计时倒计时
    class CountDownTime extends CountDownTimer {
        /**
         * The row this timer writes to; the timer does not check which order the row now shows,
         * which is why a rebind cancels it first.
         */
        private ViewHolder holder;

        public CountDownTime(long millisInFuture, long countDownInterval, ViewHolder holder) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down: 59 400 ms gives 59. Below one second the text is left
            // as it is until onFinish writes 00:00.
            long time = millisUntilFinished / 1000;

            if (time < 1) {
                return;
            }

            holder.countDown.setText(String.format(mainGroup.getResources().getString(R.string.pay_time_task), timeFormat(time)));
        }

        @Override
        public void onFinish() {
            holder.countDown.setText(String.format(mainGroup.getResources().getString(R.string.pay_time_task), "00:00"));

            // When time runs out, this list is reloaded from page 1, so the expired order shows its
            // new status.
            MyOrderItem myOrderItem = (MyOrderItem) fragment;

            // The fragment may be null; a null fragment casts to null and no reload is asked for.
            if (myOrderItem != null) {
                myOrderItem.onRefresh();
            }
        }

        /**
         * 时间格式化输出
         */
        private String timeFormat(long time) {
            // Builds minutes:seconds with two-digit seconds and at least two-digit minutes: 7
            // gives "00:07", 45 gives "00:45", 125 gives "02:05", 754 gives "12:34", and 6000
            // gives "100:00".
            StringBuffer buffer = new StringBuffer();

            if (time < 60) {
                if (time < 10) {
                    buffer.append("00:0" + time);
                } else {
                    buffer.append("00:" + time);
                }
            } else {
                long minute = time / 60;
                if (minute < 10) {
                    long second = time % 60;
                    if (second < 10) {
                        buffer.append("0" + minute + ":0" + second);
                    } else {
                        buffer.append("0" + minute + ":" + second);
                    }
                } else {
                    long second = time % 60;
                    if (second < 10) {
                        buffer.append(minute + ":0" + second);
                    } else {
                        buffer.append(minute + ":" + second);
                    }
                }
            }
            return buffer.toString();
        }
    }

    /**
     * An inner class, so it can reach the adapter's activity to build its layout manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView state;
        public TextView countDown;
        public TextView commodityNum;
        public TextView money;
        public Button function3;
        public Button function2;
        public Button function1;
        public LinearLayout functionLayout;
        public LinearLayout forDetail;
        public RecyclerView recyclerView;

        public ViewHolder(View view) {
            super(view);

            time = (TextView) view.findViewById(R.id.order_time);
            state = (TextView) view.findViewById(R.id.order_state);
            countDown = (TextView) view.findViewById(R.id.countdown_tv);
            commodityNum = (TextView) view.findViewById(R.id.order_commodity_num);
            money = (TextView) view.findViewById(R.id.order_money_num);

            function3 = (Button) view.findViewById(R.id.function3);
            function2 = (Button) view.findViewById(R.id.function2);
            function1 = (Button) view.findViewById(R.id.function1);
            functionLayout = (LinearLayout) view.findViewById(R.id.function_layout);
            forDetail = (LinearLayout) view.findViewById(R.id.item_for_detail);
            recyclerView = (RecyclerView) view.findViewById(R.id.order_recyclerView);

            // Set once per holder, so the thumbnail strip scrolls sideways and every later bind
            // reuses this manager.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainGroup, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }
}
