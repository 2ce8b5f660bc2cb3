/*
 * Lists the user's game orders fetched from UserService.orderList. onCreate runs initView before
 * initData, because the request's callback fills the RecyclerView that initView looks up. The
 * first successful response creates the adapter and attaches it with a linear layout; any later
 * call to showOrderList replaces the adapter's data through setDiffNewData.
 */
package com.peldadex.lotus.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.GameOrder;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.StringUtils;
import com.peldadex.lotus.util.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends BaseActivity {

    private RecyclerView rvOrder;
    private BaseQuickAdapter<GameOrder, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        initData();
    }

    private void initData() {
        UserService userService = RetrofitManager.create(UserService.class);
        Call<Data<List<GameOrder>>> call = userService.orderList();
        // Only an HTTP 200 whose body has CODE_SUCCESS shows orders; every other outcome shows a
        // toast and leaves the list empty.
        call.enqueue(new Callback<Data<List<GameOrder>>>() {
            @Override
            public void onResponse(Call<Data<List<GameOrder>>> call, Response<Data<List<GameOrder>>> response) {
                if (response.code() == 200) {
                    Data<List<GameOrder>> data = response.body();
                    if (null != data) {
                        if (data.code == Constant.CODE_SUCCESS) {
                            showOrderList(data.data);
                        } else {
                            ToastUtils.show(data.msg);
                        }
                    } else {
                        ToastUtils.show(response.message());
                    }
                } else {
                    ToastUtils.show(response.message());
                }
            }

            @Override
            public void onFailure(Call<Data<List<GameOrder>>> call, Throwable t) {
                // A network or parsing failure shows the raw throwable message.
                ToastUtils.show(t.getMessage());
            }
        });
    }

    private void showOrderList(List<GameOrder> list) {
        if (null == adapter) {
            // Each row shows the order ID, the product name mapped from productId, the purchase
            // time in local form and the status text from purchaseState, all through StringUtils,
            // with fixed label prefixes.
            adapter = new BaseQuickAdapter<GameOrder, BaseViewHolder>(R.layout.item_order, list) {
                @Override
                protected void convert(BaseViewHolder holder, GameOrder item) {
                    holder.setText(R.id.tv_order_id, "订单号:" + item.orderId);
                    holder.setText(R.id.tv_order_des, "订单内容:" + StringUtils.productName(item.productId));
                    holder.setText(R.id.tv_order_time, "下单时间:" + StringUtils.toLocalTime(item.purchaseTime));
                    holder.setText(R.id.tv_order_status, StringUtils.orderStatusString(item.purchaseState));
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            rvOrder.setLayoutManager(layoutManager);
            rvOrder.setAdapter(adapter);
        } else {
            adapter.setDiffNewData(list);
        }
    }

    private void initView() {
        rvOrder = findViewById(R.id.rv_order);
    }
}
