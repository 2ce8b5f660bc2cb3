/*
 * Sells six in-app products through the Google Play Billing library, then reports each purchase to
 * the app's server. Tapping a product card disables all cards and asks billing for that product's
 * details, then launches the purchase flow. If billing is not connected yet, it connects first and
 * retries. Finished purchases arrive in purchasesUpdatedListener and are consumed by token, then
 * the order is posted to the server, whose reply updates the shared balance and VIP fields in
 * LotusApplication. The consuming flag holds up navigation and the order-list menu item while that
 * server call is pending.
 */
package com.peldadex.lotus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.GameOrder;
import com.peldadex.lotus.model.OrderResult;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.CollectionUtils;
import com.peldadex.lotus.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameShopActivity extends BaseActivity implements View.OnClickListener {

    private CardView cv100w;
    private CardView cv1000w;
    private CardView cv1e;
    private CardView cv1month;
    private CardView cv3month;
    private CardView cv1year;

    /**
     * Created by whichever of connectGooglePay or buySth runs first and shared by both;
     * handlePurchase expects it to exist already.
     */
    private BillingClient billingClient = null;
    /**
     * Lets the anonymous listeners pass this Activity to the billing and dialog builders.
     */
    private Activity activity = this;

    /**
     * Billing calls this when a purchase flow ends. It re-enables the cards that onClick disabled.
     * An OK code with a list consumes each purchase, and a cancel stays silent. Any other code,
     * including OK with a null list, shows the code in a toast.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            enable(true);
            int purchaseResponseCode = billingResult.getResponseCode();
            if (purchaseResponseCode == BillingClient.BillingResponseCode.OK && null != purchases) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (purchaseResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // The user cancelled the purchase flow; nothing to report.
            } else {
                // Handle any other error codes.
                ToastUtils.show(getString(R.string.google_pay_purchases_updated, purchaseResponseCode));
            }
        }
    };

    /**
     * True from the moment the server report is queued until either of its callbacks runs.
     */
    private boolean consuming = false;
    /**
     * Set only when a setup callback reports OK and cleared on disconnect; buySth chooses between
     * connecting and querying by this flag.
     */
    private boolean googlePayConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_shop);
        initView();
        connectGooglePay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (consuming) {
            showTip(getString(R.string.no_exit_order_ing));
            // While an order is being reported, the selected item is not acted on; only the tip is
            // shown.
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_order_list) {
            startActivity(new Intent(activity, OrderListActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        cv100w = findViewById(R.id.cv_100w);
        cv1000w = findViewById(R.id.cv_1000w);
        cv1e = findViewById(R.id.cv_1e);
        cv1month = findViewById(R.id.cv_1month);
        cv3month = findViewById(R.id.cv_3month);
        cv1year = findViewById(R.id.cv_1year);
        cv100w.setOnClickListener(this);
        cv1000w.setOnClickListener(this);
        cv1e.setOnClickListener(this);
        cv1month.setOnClickListener(this);
        cv3month.setOnClickListener(this);
        cv1year.setOnClickListener(this);
    }

    /**
     * Switches all six cards together so another tap cannot start a second purchase; the
     * purchase-update and connection callbacks turn them back on.
     */
    private void enable(boolean enable) {
        cv100w.setEnabled(enable);
        cv1000w.setEnabled(enable);
        cv1e.setEnabled(enable);
        cv1month.setEnabled(enable);
        cv3month.setEnabled(enable);
        cv1year.setEnabled(enable);
    }

    /**
     * Works in two stages. When not connected, it starts a connection, and on OK calls itself
     * again with the same SKU, which now takes the query branch. When connected, it queries INAPP
     * details for the single SKU and launches the flow with the first result; the outcome arrives
     * in purchasesUpdatedListener.
     */
    private void buySth(String sku) {
        if (!googlePayConnected) {
            if (null == billingClient) {
                billingClient = BillingClient.newBuilder(activity)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    enable(true);
                    int buySthResponseCode = billingResult.getResponseCode();
                    if (buySthResponseCode == BillingClient.BillingResponseCode.OK) {
                        googlePayConnected = true;
                        // The flag was set just above, so this second call goes straight to the
                        // query branch.
                        buySth(sku);
                    } else {
                        ToastUtils.show(getString(R.string.google_pay_connect, buySthResponseCode));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    enable(true);
                    googlePayConnected = false;
                    ToastUtils.show(R.string.google_pay_disconnected);
                }
            });
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            int skuListResponseCode = billingResult.getResponseCode();
                            if (skuListResponseCode == BillingClient.BillingResponseCode.OK) {
                                if (CollectionUtils.isNotEmpty(skuDetailsList)) {
                                    // Only one SKU was requested, so the first entry is its
                                    // details.
                                    SkuDetails skuDetails = skuDetailsList.get(0);
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    // Launch the billing flow
                                    BillingResult billingFlowResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                                    int billingFlowResponseCode = billingFlowResult.getResponseCode();
                                    // A non-OK launch code is shown right away; after an OK launch
                                    // the result arrives later through purchasesUpdatedListener.
                                    if (billingFlowResponseCode != BillingClient.BillingResponseCode.OK) {
                                        ToastUtils.show(getString(R.string.google_pay_launch_billing_flow, "" + billingFlowResponseCode));
                                    }
                                } else {
                                    ToastUtils.show(R.string.google_pay_sku_detail_empty);
                                }
                            } else {
                                ToastUtils.show(getString(R.string.google_pay_sku_detail, "" + skuListResponseCode));
                            }
                        }
                    });
        }
    }

    /**
     * Consuming the purchase token lets the in-app item be bought again, and the purchase's
     * original JSON is mapped into a GameOrder for the server report.
     */
    private void handlePurchase(Purchase purchase) {
        String originalJson = purchase.getOriginalJson();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        final GameOrder gameOrder = new Gson().fromJson(originalJson, GameOrder.class);
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                int consumeAsyncResponseCode = billingResult.getResponseCode();
                // The consume response code is written into the order's purchaseState, and the
                // order is sent whatever that code is, so the server receives the consume outcome
                // with the order.
                gameOrder.purchaseState = consumeAsyncResponseCode;
                consumeAsyncServer(gameOrder);
                if (consumeAsyncResponseCode != BillingClient.BillingResponseCode.OK) {
                    ToastUtils.show(getString(R.string.google_pay_consume_async, consumeAsyncResponseCode));
                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void consumeAsyncServer(GameOrder gameOrder) {
        // Set before the call is queued and cleared in both onResponse and onFailure.
        consuming = true;
        RetrofitManager
                .create(UserService.class)
                .consumeAsync(gameOrder)
                .enqueue(new Callback<Data<OrderResult>>() {
                    @Override
                    public void onResponse(Call<Data<OrderResult>> call, Response<Data<OrderResult>> response) {
                        consuming = false;
                        // State changes only on HTTP 200 with a non-null body and payload; a 200
                        // body whose payload is null shows nothing.
                        if (response.code() == 200) {
                            Data<OrderResult> data = response.body();
                            if (null != data) {
                                OrderResult result = data.data;
                                if (null != result) {
                                    LotusApplication.userInfo.balance = result.balance;
                                    // balanceCheck is kept 99 below the balance, the same relation
                                    // InviteActivity sets; e.g. a new balance of 5,000,000 gives
                                    // 4,999,901.
                                    LotusApplication.balanceCheck = result.balance - 99;
                                    // Only these three product ids set the VIP expiry and flag;
                                    // the other three SKUs change only the balance.
                                    if (result.productId.equals("1month")
                                            || result.productId.equals("3month")
                                            || result.productId.equals("1year")) {
                                        LotusApplication.userInfo.vipExpirationTime = result.vipExpirationTime;
                                        LotusApplication.userInfo.isVip = true;
                                    }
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
                    public void onFailure(Call<Data<OrderResult>> call, Throwable t) {
                        consuming = false;
                        ToastUtils.show(t.getMessage());
                    }
                });
    }

    /**
     * Runs from onCreate, and from onClick while not connected. OK sets the connected flag.
     * BILLING_UNAVAILABLE opens a dialog whose confirm button copies the support contact ID. Other
     * codes show a toast. Unlike the listener in buySth, this one neither re-enables the cards nor
     * retries a purchase.
     */
    private void connectGooglePay() {
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int connectResponseCode = billingResult.getResponseCode();
                if (connectResponseCode == BillingClient.BillingResponseCode.OK) {
                    googlePayConnected = true;
                } else if (connectResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    new AlertDialog.Builder(activity)
                            .setTitle("温馨提醒")
                            .setMessage("您的设备可能无法使用Google Pay,联系客服微信:cs_helper01解决商品购买需求。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    if (null != clipboard) {
                                        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                                        ClipData clip = ClipData.newPlainText("客服微信", "cs_helper01");
                                        // 把数据集设置（复制）到剪贴板
                                        clipboard.setPrimaryClip(clip);
                                        ToastUtils.show("客服微信已复制到剪切板");
                                    }
                                }
                            })
                            .show();
                } else {
                    ToastUtils.show(getString(R.string.google_pay_connect, connectResponseCode));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                googlePayConnected = false;
                ToastUtils.show(R.string.google_pay_disconnected);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true consumes the up action, so the screen stays open while an order is being
        // reported.
        if (consuming) {
            showTip(getString(R.string.no_exit_order_ing));
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public void onClick(View view) {
        // buySth also connects on its own while the flag is false, and its listener retries the
        // purchase once connected.
        if (!googlePayConnected) {
            connectGooglePay();
        }
        // Each card maps to a fixed SKU string; "1month", "3month" and "1year" are the ids
        // consumeAsyncServer treats as VIP purchases.
        enable(false);
        switch (view.getId()) {
            case R.id.cv_100w:
                buySth("100w");
                break;
            case R.id.cv_1000w:
                buySth("1000w");
                break;
            case R.id.cv_1e:
                buySth("1e");
                break;
            case R.id.cv_1month:
                buySth("1month");
                break;
            case R.id.cv_3month:
                buySth("3month");
                break;
            case R.id.cv_1year:
                buySth("1year");
                break;
        }
    }
}
