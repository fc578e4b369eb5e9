/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh list that loads page by page from
 * the server, and lets the user select goods, change quantities, delete goods or go on to
 * checkout. refreshData starts an automatic pull refresh, and its handler resets the page and
 * calls requestData, which replaces datas and rebuilds the adapter's check and count state; load
 * more appends pages through requestMoreData. editCheckBox switches between pay mode (totals plus
 * mAllCheckBox) and edit mode (delete bar plus delAllCheckBox), and itemsBeforeEdit carries the
 * pay-mode selection across an edit session. The adapter reports changes through the three nested
 * listener interfaces, and the fragment keeps the running totals in mPrice and mSavePrice. The
 * single-login callback sets two flags: one hides the next server message, the other reloads the
 * cart on a later onResume.
 */
package com.bradavo.mall.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mall.constants.Constants;
import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.widget.TCustomDialog.DialogListener;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.http.HttpHelp.HttpHelpCallBackWithSingleLogin;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.order.ItemShoppingCar;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.model.order.PriceShopCar;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.GoodDetailActivity;
import com.bradavo.mall.ui.activity.MainActivity;
import com.bradavo.mall.ui.activity.OrderConfirmActivity;
import com.bradavo.mall.ui.adapter.ItemShoppingCarAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.PayUtils;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ShoppingCarFragment extends ChildFragment implements OnItemClickListener {
    /**
     * Request code for the order confirmation screen; onActivityResult reloads the cart when it
     * returns RESULT_OK.
     */
    private static final int REQESTPAY = 1;
    /**
     * Request code for the goods detail screen opened from onItemClick; RESULT_OK also reloads the
     * cart.
     */
    private static final int REQESTDETAIL = 2;
    /**
     * Set by the single-login callback. showSeverTips uses it up to skip exactly one
     * server-message toast, then clears it.
     */
    private boolean isShowLoginDilog = false;
    /**
     * Set by the single-login callback. onResume reloads only when this flag and
     * MainActivity.isLoginShoppingCarRefresh are both true, and then clears both.
     */
    private boolean isNeedLoginSucessRefresh = false;
    private PtrClassicFrameLayout ptrLayout;
    private XListView listView;
    private ItemShoppingCarAdapter adapter;
    private View v_noresult;
    private ProgressBar progressBar;
    private TextView noDataText;
    /**
     * One-based page number sent as "p". Pull refresh resets it to 1, load more raises it before
     * the request, and requestMoreData lowers it again after a failed or rejected response.
     */
    private int page = 1;
    /**
     * Page size sent as "size". A page shorter than this turns load more off; for example, 12
     * items against 20 means no further page is asked for.
     */
    private int defaultsize = 20;
    private CheckBox mAllCheckBox;
    private CheckBox delAllCheckBox;
    private CheckBox editCheckBox;
    private View payLayout;
    private View delLayout;
    private TextView tv_pay;
    private TextView tv_del;
    private TextView tv_totalmoney;
    private TextView tv_desc;
    private ImageView img_back;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, never reassigned,
     * so an adapter built over it always sees the current items.
     */
    private List<ItemShoppingCarGoods> datas = new ArrayList<ItemShoppingCarGoods>();
    /**
     * Running total of the selected goods. It is either raised by amounts the adapter reports or
     * recomputed from the adapter's whole selection, and it is reset to 0 after each reload.
     */
    private double mPrice = 0;
    private double mSavePrice = 0;
    /**
     * Copy of the adapter's selection map taken when edit mode starts, so the pay-mode selection
     * can be put back when edit mode ends; it is cleared after a successful delete.
     */
    private HashMap<String, Boolean> itemsBeforeEdit = new HashMap<String, Boolean>();
    /**
     * Passed with every request in this class; the isLogin argument is not read, and both flags
     * are set whatever it is.
     */
    private HttpHelpCallBackWithSingleLogin mSingleLogin = new HttpHelpCallBackWithSingleLogin() {

        @Override
        public void onSingleLogin(boolean isLogin) {
            isShowLoginDilog = true;
            isNeedLoginSucessRefresh = true;

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The reload needs both the local flag, set by this fragment's own request, and the host
        // activity's flag; clearing both afterwards keeps later resumes from reloading again.
        if (isNeedLoginSucessRefresh && MainActivity.isLoginShoppingCarRefresh) {
            refreshData();
            isNeedLoginSucessRefresh = false;
            MainActivity.isLoginShoppingCarRefresh = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoppingcar, container, false);
        // initView must run before setData, because refreshData posts to ptrLayout, which initView
        // looks up.
        initView(view);
        setData();
        return view;
    }

    private void showTotalPrice(double price, double savePrice) {
        // Labels read "total" and "saved"; both amounts go through PayUtils.formatTowNuber before
        // display.
        String stringTotal = "总计: ¥" + PayUtils.formatTowNuber(price);
        String stringSave = "节省: ¥" + PayUtils.formatTowNuber(savePrice);
        tv_totalmoney.setText(stringTotal);
        tv_desc.setText(stringSave);
    }

    @Override
    public void onClick(View v) {

        // Handles the back image, the delete button in edit mode and the pay button in pay mode.
        switch (v.getId()) {
            case R.id.img_back:
                getActivity().finish();
                break;
            case R.id.shopcar_txt_del:
                // Delete needs at least one checked entry in the adapter's selection map;
                // otherwise it shows a toast asking for at least one item and opens no dialog.
                if (!validateIsHaveCheck()) {
                    Toast.makeText(context, "请至少选择一个条目", Toast.LENGTH_LONG).show();
                } else {
                    new TCustomDialog(context, null, "确定要删除吗", "取消", "确定", true, new DialogListener() {

                        @Override
                        public void okClick(int position) {
                            // Joins the checked goods ids with commas; for example, checked ids
                            // "12" and "40" build "12,40," and the trailing comma is then cut to
                            // give "12,40".
                            Iterator<Entry<String, Boolean>> iter = adapter.getGoodsCheced().entrySet().iterator();
                            StringBuilder builder = new StringBuilder();
                            while (iter.hasNext()) {
                                Entry<String, Boolean> entry = iter.next();
                                if (entry.getValue()) {
                                    String id = entry.getKey();
                                    builder.append(id);
                                    builder.append(",");
                                }
                            }
                            String goodids = builder.toString();
                            // Trims only when a comma was appended, so an empty builder is left as
                            // it is instead of calling substring with an end of -1.
                            if (goodids.lastIndexOf(",") > -1) {
                                goodids = goodids.substring(0, goodids.length() - 1);
                            }
                            // The delete request shows its progress (isShow true), and on success
                            // requestDelData reloads the cart with the same flag.
                            requestDelData(true, goodids);

                        }

                        @Override
                        public void dissmissClick() {

                        }

                        @Override
                        public void cancelClick() {

                        }
                    });

                }
                break;
            case R.id.shopcar_txt_pay:
                // Checkout gathers the checked ids, turns them into cart items, rejects mixed item
                // kinds and starts order confirmation.
                boolean isHaveCheck = validateIsHaveCheck();
                if (isHaveCheck) {
                    ArrayList<String> allCheckId = new ArrayList<String>();
                    Iterator<Entry<String, Boolean>> iter = adapter.getGoodsCheced().entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<String, Boolean> entry = iter.next();
                        boolean isCheck = entry.getValue();
                        if (isCheck) {
                            allCheckId.add(entry.getKey());
                        }
                    }
                    ArrayList<ItemShoppingCarGoods> lists = new ArrayList<ItemShoppingCarGoods>();

                    // For each checked id, every datas entry with an equal goods id is added, so
                    // lists follows the order of the checked ids, and an id with no match in datas
                    // adds nothing.
                    for (int i = 0; i < allCheckId.size(); i++) {
                        for (int j = 0; j < datas.size(); j++) {
                            if (allCheckId.get(i).equals(datas.get(j).getGoodid())) {
                                lists.add(datas.get(j));
                            }
                        }

                    }
                    // Checkout stops with a toast when the selection holds both nature 1 and
                    // nature 2 goods; the message says points goods cannot be bought together with
                    // ordinary goods.
                    if (validateContainNatrueGoods(lists)) {
                        Toast.makeText(context, "积分商品不能与普通商品同时购买", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    // Selected items travel as a parcelable list under "cart"; the result comes
                    // back with REQESTPAY, and RESULT_OK reloads the cart.
                    intent.putParcelableArrayListExtra("cart", lists);
                    startActivityForResult(intent, REQESTPAY);
                } else {
                    Toast.makeText(context, "请至少选择一个条目", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * 判断是否同时包含积分商品和普通商品
     */
    private boolean validateContainNatrueGoods(ArrayList<ItemShoppingCarGoods> lists) {
        // Parses each item's nature as an int: 1 sets iNormal, 2 sets iViture, and other values
        // set neither. The result is true only when both were seen; for example, natures [1, 2, 1]
        // give true, [2, 2] give false and an empty list gives false. A non-numeric nature makes
        // Integer.parseInt throw NumberFormatException.
        boolean iViture = false;
        boolean iNormal = false;
        for (int i = 0; i < lists.size(); i++) {
            int type = Integer.parseInt(lists.get(i).getNature());
            if (type == 1) {
                iNormal = true;
            }

            if (type == 2) {
                iViture = true;
            }
        }
        iViture = iViture && iNormal;
        return iViture;

    }

    @Override
    public void initView(View view) {
        listView = (XListView) view.findViewById(R.id.shoppingcar_lv);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.shopcar_ptr);
        mAllCheckBox = (CheckBox) view.findViewById(R.id.shopcar_ck_allchose);
        delAllCheckBox = (CheckBox) view.findViewById(R.id.shopcar_ck_delallchose);
        editCheckBox = (CheckBox) view.findViewById(R.id.shopcar_checkbox_edit);
        // The edit toggle stays hidden until requestData loads a non-empty cart.
        editCheckBox.setVisibility(View.INVISIBLE);
        payLayout = view.findViewById(R.id.shopcar_layout_pay);
        delLayout = view.findViewById(R.id.shopcar_layout_del);
        tv_pay = (TextView) view.findViewById(R.id.shopcar_txt_pay);
        tv_del = (TextView) view.findViewById(R.id.shopcar_txt_del);
        tv_del.setOnClickListener(this);
        tv_totalmoney = (TextView) view.findViewById(R.id.shopcar_txt_total);
        tv_desc = (TextView) view.findViewById(R.id.shopcar_txt_desc);
        img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        v_noresult = view.findViewById(R.id.no_result);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        noDataText = (TextView) view.findViewById(R.id.noData_text);
        noDataText.setText(resources.getString(R.string.nodata_text_noShopcar));
        initPtr();
        // Pull to refresh is handled by ptrLayout, so the list's own pull refresh is off and its
        // onRefresh is empty; the list only supplies load more.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and requestMoreData lowers it on failure,
                // so the next load more asks for the same page again.
                page++;
                requestMoreData(false);
            }
        });
        listView.setOnItemClickListener(this);
        tv_pay.setOnClickListener(this);
        mAllCheckBox.setOnCheckedChangeListener(allOnCheckedChangeListener);
        editCheckBox.setOnCheckedChangeListener(editCheckedChangeListener);
        delAllCheckBox.setOnCheckedChangeListener(delCheckedChangeListener);
    }

    /**
     * Adapter callback for a changed item check. In edit mode only the delete-all box is synced
     * and the amounts are ignored; in pay mode judgePaySelecteAll adds the reported amounts to the
     * running totals or recomputes them.
     */
    private CheckChangeListener mCheckListener = new CheckChangeListener() {
        @Override
        public void checkChange(double price, double savePrice) {
            if (editCheckBox.isChecked()) {
                jugeEditSelectAll();
            } else {
                judgePaySelecteAll(price, savePrice);
            }
        }
    };

    /**
     * Lets the adapter ask whether edit mode is on; the answer is simply the edit toggle's checked
     * state.
     */
    private EditChangeListener mEditListener = new EditChangeListener() {

        @Override
        public boolean editChange() {
            return editCheckBox.isChecked();
        }
    };

    /**
     * Adapter callback for a quantity change. It goes straight to the server, and the local
     * quantity, selection and totals change only after the server accepts it.
     */
    private CountChangeListener mCountListener = new CountChangeListener() {

        @Override
        public void doCountChange(String id, int num, double price, double savePrice) {
            requestNumData(false, id, num, price, savePrice);
        }
    };

    /**
     * Pay-mode select-all. Checking selects every item and takes the totals from
     * getTotalSalePrice; unchecking deselects everything and zeros the totals. It also fires when
     * code calls setChecked, which is why callers that uncheck it first copy the selection map.
     */
    private OnCheckedChangeListener allOnCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (adapter != null) {
                    double price = 0;
                    double savePrice = 0;
                    adapter.selectAll(true);
                    PriceShopCar priceCar = adapter.getTotalSalePrice();
                    price = priceCar.getTotalPrice();
                    savePrice = priceCar.getSavePrice();

                    mPrice = price;
                    mSavePrice = savePrice;

                    showTotalPrice(mPrice, mSavePrice);
                }

            } else {
                if (adapter != null) {
                    adapter.selectAll(false);
                    mPrice = 0;
                    mSavePrice = 0;
                    showTotalPrice(mPrice, mSavePrice);
                }
            }
        }
    };
    /**
     * Entering edit mode saves the pay selection, shows the delete bar and resets the adapter's
     * check state; leaving edit mode restores the saved selection and shows the pay bar again.
     */
    private OnCheckedChangeListener editCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (adapter != null) {
                    itemsBeforeEdit.clear();
                    itemsBeforeEdit.putAll(adapter.getGoodsCheced());
                    // The bars are swapped only when the cart has items, so an empty cart keeps
                    // both bars hidden.
                    if (datas != null && !datas.isEmpty()) {
                        delLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.GONE);
                    }
                    adapter.initCheckState();
                    adapter.notifyDataSetChanged();
                }
                editCheckBox.setText("完成");
                // Starting edit mode with the delete-all box off; if it was on, this change fires
                // delCheckedChangeListener, which deselects every item.
                delAllCheckBox.setChecked(false);
            } else {
                if (adapter != null) {
                    // The snapshot is restored only when it is non-empty. After a delete it has
                    // been cleared, so the state set by the reload is kept and no deleted id comes
                    // back.
                    if (!itemsBeforeEdit.isEmpty()) {
                        adapter.setGoodsCheced(itemsBeforeEdit);
                    }
                    if (datas != null && !datas.isEmpty()) {
                        payLayout.setVisibility(View.VISIBLE);
                        delLayout.setVisibility(View.GONE);
                    }
                }
                editCheckBox.setText("编辑");
            }
        }
    };
    /**
     * Edit-mode select-all only selects or clears every item through the adapter; no totals are
     * computed, because edit mode shows no prices.
     */
    private OnCheckedChangeListener delCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (adapter != null) {

                    adapter.selectAll(true);

                }

            } else {
                if (adapter != null) {
                    adapter.selectAll(false);

                }
            }

        }
    };

    /**
     * Ties the last-update time to this fragment and ignores horizontal drags; the refresh handler
     * restarts from page 1 and calls requestData without a progress display.
     */
    private void initPtr() {
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                requestData(false);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull refresh may start only when listView can no longer scroll up, as
                // PtrDefaultHandler judges it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
    }

    @Override
    public void setData() {
        refreshData();
    }

    @Override
    public void refreshData() {
        page = 1;
        // autoRefresh(true), run 150 ms later on ptrLayout's message queue, calls onRefreshBegin,
        // which does the actual request.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh(true);
            }
        }, 150);

    }

    /**
     * Loads the first page and replaces the whole cart. It resets the selection and totals and
     * picks the empty view or the mode-specific bottom bar from the result.
     */
    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", defaultsize + "");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=Goods&a=CartList", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // The refresh header is closed before parsing, on every success callback.
                        ptrLayout.refreshComplete();
                        ItemShoppingCar shopcar = gson.fromJson(result, ItemShoppingCar.class);
                        // A result code of 1 means success; any other code, or a null parse, takes
                        // the error branch.
                        if (shopcar != null && 1 == shopcar.getResultcode()) {
                            datas.clear();
                            datas.addAll(shopcar.getCart_list());
                            // The existing adapter is reused with its check and count state
                            // rebuilt for the new datas. Unchecking the pay select-all box then
                            // fires its listener, which deselects everything.
                            if (adapter != null) {
                                adapter.initCheckState();
                                adapter.initCountState();
                                adapter.notifyDataSetChanged();
                                if (mAllCheckBox.isChecked()) {
                                    mAllCheckBox.setChecked(false);
                                }
                            } else {
                                // The first successful load builds the adapter over the shared
                                // datas list with the three listeners.
                                adapter = new ItemShoppingCarAdapter(context, datas, mCheckListener, mCountListener, mEditListener);
                                listView.setAdapter(adapter);
                            }
                            // The totals start from zero after every successful reload, because
                            // the selection starts over.
                            mPrice = 0;
                            mSavePrice = 0;
                            showTotalPrice(mPrice, mSavePrice);
                            // Empty cart: the adapter is dropped, so validateAllCheck and
                            // validateIsHaveCheck return false and the select-all listeners do
                            // nothing. Load more is turned off, the empty view is shown and both
                            // bottom bars are hidden.
                            if (shopcar.getCart_list().isEmpty()) {
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                                listView.setPullLoadEnable(false);
                                editCheckBox.setVisibility(View.INVISIBLE);
                                v_noresult.setVisibility(View.VISIBLE);
                                payLayout.setVisibility(View.GONE);
                                delLayout.setVisibility(View.GONE);
                            } else {
                                // A full page means more pages may exist; for example, 20 items
                                // with size 20 keep load more on.
                                if (shopcar.getCart_list().size() < defaultsize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                                v_noresult.setVisibility(View.GONE);
                                editCheckBox.setVisibility(View.VISIBLE);
                                // The bottom bar follows the current mode: the delete bar while
                                // editing, the pay bar otherwise.
                                if (editCheckBox.isChecked()) {
                                    delLayout.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.GONE);
                                } else {
                                    payLayout.setVisibility(View.VISIBLE);
                                    delLayout.setVisibility(View.GONE);
                                }

                            }

                        } else {
                            // Rejected by the server: the list is emptied and the empty view
                            // shown, and the server's message is toasted unless the single-login
                            // flag suppresses it.
                            if (shopcar != null) {
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                                editCheckBox.setVisibility(View.INVISIBLE);
                                v_noresult.setVisibility(View.VISIBLE);
                                showSeverTips(shopcar.getInfo());

                            } else {
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                            }
                        }
                    }

                    // On a network failure only the header is closed; the list keeps its previous
                    // data.
                    @Override
                    public void onFailure(HttpException arg0, String errMsg) {
                        ptrLayout.refreshComplete();

                    }
                }, mSingleLogin);
    }

    /**
     * Same reload as requestData, used after a delete. It also unchecks the edit toggle when the
     * cart comes back empty or the request fails. The adapter is set to null before that, so the
     * edit listener then only resets the button text and skips the snapshot restore and bar swap.
     */
    public void requestNewData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", defaultsize + "");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=Goods&a=CartList", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ptrLayout.refreshComplete();
                        ItemShoppingCar shopcar = gson.fromJson(result, ItemShoppingCar.class);
                        if (shopcar != null && 1 == shopcar.getResultcode()) {
                            datas.clear();
                            datas.addAll(shopcar.getCart_list());
                            if (adapter != null) {
                                adapter.initCheckState();
                                adapter.initCountState();
                                adapter.notifyDataSetChanged();
                                if (mAllCheckBox.isChecked()) {
                                    mAllCheckBox.setChecked(false);
                                }
                            } else {
                                adapter = new ItemShoppingCarAdapter(context, datas, mCheckListener, mCountListener, mEditListener);
                                listView.setAdapter(adapter);
                            }
                            mPrice = 0;
                            mSavePrice = 0;
                            showTotalPrice(mPrice, mSavePrice);
                            if (shopcar.getCart_list().isEmpty()) {
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                                // Leaves edit mode; because adapter is already null, the edit
                                // listener changes only the text, and the next lines hide both
                                // bars.
                                editCheckBox.setChecked(false);
                                listView.setPullLoadEnable(false);
                                editCheckBox.setVisibility(View.INVISIBLE);
                                v_noresult.setVisibility(View.VISIBLE);
                                payLayout.setVisibility(View.GONE);
                                delLayout.setVisibility(View.GONE);
                            } else {
                                if (shopcar.getCart_list().size() < defaultsize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                                v_noresult.setVisibility(View.GONE);
                                editCheckBox.setVisibility(View.VISIBLE);
                                // A non-empty result keeps edit mode on, so the delete bar stays
                                // visible after deleting some items.
                                if (editCheckBox.isChecked()) {
                                    delLayout.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.GONE);
                                } else {
                                    payLayout.setVisibility(View.VISIBLE);
                                    delLayout.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            if (shopcar != null) {
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                                editCheckBox.setChecked(false);
                                editCheckBox.setVisibility(View.INVISIBLE);
                                v_noresult.setVisibility(View.VISIBLE);
                                showSeverTips(shopcar.getInfo());

                            } else {
                                editCheckBox.setChecked(false);
                                if (adapter != null) {
                                    adapter = null;
                                    listView.setAdapter(null);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String errMsg) {
                        ptrLayout.refreshComplete();

                    }
                }, mSingleLogin);
    }

    /**
     * Sends the goods id and new quantity. On success it marks the item checked, writes the
     * quantity into every matching datas entry and the adapter's count map, recomputes the totals
     * from the whole selection and updates the cart badge. The price arguments are not sent or
     * read.
     */
    private void requestNumData(boolean isShow, final String id, final int num, double price, double savePrice) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("goodsid", id);
        params.addBodyParameter("num", num + "");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=Goods&a=UpCartNum", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        BaseAPPMode shopcar = gson.fromJson(result, BaseAPPMode.class);
                        progressBar.setVisibility(View.GONE);
                        if (shopcar != null && 1 == shopcar.getResultcode()) {
                            // A changed quantity also selects the item, so its new amount is
                            // included in the recomputed total.
                            boolean isCheck = adapter.getGoodsCheced().get(id);
                            if (!isCheck) {
                                adapter.getGoodsCheced().put(id, true);
                            }
                            for (int i = 0; i < datas.size(); i++) {
                                ItemShoppingCarGoods item = datas.get(i);
                                if (item.getGoodid().equals(id)) {
                                    item.setNum(num + "");
                                }
                            }

                            adapter.getGoodsCount().put(id, num);
                            adapter.notifyDataSetChanged();
                            // The totals are recomputed from the adapter's checked items instead
                            // of being adjusted by a difference.
                            PriceShopCar priceCare = adapter.getCheckTotalPrice();
                            mPrice = priceCare.getTotalPrice();
                            mSavePrice = priceCare.getSavePrice();
                            showTotalPrice(mPrice, mSavePrice);

                            // The server's cart count is stored globally and passed to the
                            // fragment listener by updateTotalNum.
                            updateTotalNum(shopcar.getCount());

                        } else {
                            if (shopcar != null) {
                                showSeverTips(shopcar.getInfo());

                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String errMsg) {
                        // On failure only the progress bar is hidden; no local quantity has been
                        // changed yet.
                        progressBar.setVisibility(View.GONE);

                    }
                }, mSingleLogin);
    }

    /**
     * Loads the page number already raised by onLoadMore and appends it to datas, adding check and
     * count state for the new items to the adapter.
     */
    public void requestMoreData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", defaultsize + "");
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=Goods&a=CartList", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ItemShoppingCar shopcar = gson.fromJson(result, ItemShoppingCar.class);
                        if (shopcar != null && 1 == shopcar.getResultcode()) {
                            ArrayList<ItemShoppingCarGoods> addDatas = shopcar.getCart_list();

                            if (!addDatas.isEmpty()) {
                                if (shopcar.getCart_list().size() > 0) {
                                    datas.addAll(addDatas);
                                    adapter.AddCheckState(addDatas);
                                    adapter.AddCountState(addDatas);
                                    adapter.notifyDataSetChanged();
                                    // If pay select-all was on, the new items may be unchecked.
                                    // The selection is copied, and unchecking the box runs
                                    // selectAll(false) and zeros the totals; the copy is then put
                                    // back and the totals recomputed from it.
                                    if (mAllCheckBox.isChecked()) {
                                        if (!validateAllCheck()) {
                                            HashMap<String, Boolean> items = new HashMap<String, Boolean>();
                                            items.putAll(adapter.getGoodsCheced());
                                            mAllCheckBox.setChecked(false);
                                            adapter.setGoodsCheced(items);
                                            PriceShopCar priceCar = adapter.getCheckTotalPrice();
                                            mPrice = priceCar.getTotalPrice();
                                            mSavePrice = priceCar.getSavePrice();
                                            showTotalPrice(mPrice, mSavePrice);
                                        }
                                    }
                                }
                                listView.stopLoadMore();
                            } else {
                                listView.stopLoadMore();
                                showSeverTips(shopcar.getInfo());
                            }
                        } else {
                            // A rejected page lowers the page number so the next load more retries
                            // it; the footer is stopped only when a response was parsed.
                            page--;
                            if (shopcar != null) {
                                listView.stopLoadMore();
                                showSeverTips(shopcar.getInfo());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String errMsg) {
                        page--;
                        listView.stopLoadMore();
                    }
                }, mSingleLogin);
    }

    /**
     * Sends the comma-joined ids as goodsid. On success it unchecks delete-all, clears the edit
     * snapshot so deleted ids are not restored, updates the badge count and reloads through
     * requestNewData; a failure does nothing.
     */
    private void requestDelData(final boolean isShow, final String goodids) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("goodsid", goodids);
        httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=Goods&a=DelCart", params, isShow,
                new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {

                        BaseAPPMode shopcar = gson.fromJson(result, BaseAPPMode.class);
                        if (shopcar != null && 1 == shopcar.getResultcode()) {
                            delAllCheckBox.setChecked(false);
                            itemsBeforeEdit.clear();
                            updateTotalNum(shopcar.getCount());
                            requestNewData(isShow);
                        } else {
                            if (shopcar != null) {
                                showSeverTips(shopcar.getInfo());
                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String errMsg) {
                    }
                }, mSingleLogin);
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    /**
     * Keeps the delete-all box in step with the items. When it is on but some item is unchecked,
     * it is turned off and the copied selection is put back, undoing the selectAll(false) its
     * listener runs. When it is off and every item is checked, it is turned on, and
     * selectAll(true) changes nothing.
     */
    public void jugeEditSelectAll() {
        if (delAllCheckBox.isChecked()) {
            if (!validateAllCheck()) {
                HashMap<String, Boolean> items = new HashMap<String, Boolean>();
                items.putAll(adapter.getGoodsCheced());
                delAllCheckBox.setChecked(false);
                adapter.setGoodsCheced(items);
            }
        } else {
            if (validateAllCheck()) {
                delAllCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Keeps the pay select-all box and the totals in step. For example, with mPrice 30 and a newly
     * checked item reported at 20, mPrice becomes 50 while not all items are checked. When the box
     * is on and some item is unchecked, the box is turned off and the totals are recomputed from
     * the remaining selection. When the box is off and everything is now checked, turning it on
     * recomputes the totals through its listener, so the reported amount is not added.
     */
    public void judgePaySelecteAll(double price, double savePrice) {
        if (mAllCheckBox.isChecked()) {
            if (!validateAllCheck()) {
                HashMap<String, Boolean> items = new HashMap<String, Boolean>();
                items.putAll(adapter.getGoodsCheced());
                mAllCheckBox.setChecked(false);
                adapter.setGoodsCheced(items);
                PriceShopCar priceCar = adapter.getCheckTotalPrice();
                mPrice = priceCar.getTotalPrice();
                mSavePrice = priceCar.getSavePrice();
                showTotalPrice(mPrice, mSavePrice);
            } else {
                mPrice = PayUtils.add(mPrice, price);
                mSavePrice = PayUtils.add(mSavePrice, savePrice);
                showTotalPrice(mPrice, mSavePrice);
            }

        } else {
            if (validateAllCheck()) {
                mAllCheckBox.setChecked(true);
            } else {
                mPrice = PayUtils.add(mPrice, price);
                mSavePrice = PayUtils.add(mSavePrice, savePrice);
                showTotalPrice(mPrice, mSavePrice);
            }

        }

    }

    /**
     * True only when an adapter exists and no entry in its selection map is false; an empty map
     * gives true and a null adapter gives false.
     */
    private boolean validateAllCheck() {
        if (adapter != null) {
            Iterator<Entry<String, Boolean>> iter = adapter.getGoodsCheced().entrySet().iterator();

            while (iter.hasNext()) {
                Entry<String, Boolean> entry = iter.next();

                if (!entry.getValue()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when an adapter exists and at least one entry is true; an empty map or a null adapter
     * gives false.
     */
    private boolean validateIsHaveCheck() {
        if (adapter != null) {
            Iterator<Entry<String, Boolean>> iter = adapter.getGoodsCheced().entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, Boolean> entry = iter.next();
                if (entry.getValue()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void updateTotalNum(String count) {
        // Stores the server count in the static Constants.shopcar_number, where other screens can
        // read it; a non-numeric count makes Integer.parseInt throw NumberFormatException.
        Constants.shopcar_number = Integer.parseInt(count);
        if (listenerFragment != null) {
            listenerFragment.onFragmentClick(null, 3, Constants.shopcar_number);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens lead to a full reload only on RESULT_OK; other result codes leave the
        // cart as it is.
        switch (requestCode) {
            case REQESTPAY:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();

                }

                break;

            case REQESTDETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();
                }
                break;


        }

    }

    public void showBackKey() {
        // The back image starts hidden or shown as the layout defines; once shown, tapping it
        // finishes the host activity through onClick.
        img_back.setVisibility(View.VISIBLE);
    }


    /**
     * Implemented in this fragment and handed to the adapter, which reports a goods id and its
     * requested quantity.
     */
    public interface CountChangeListener {
        public void doCountChange(String id, int num, double price, double savePrice);
    }

    /**
     * Lets the adapter ask whether edit mode is on.
     */
    public interface EditChangeListener {
        public boolean editChange();
    }

    private void showSeverTips(String tips) {
        // The single-login flag swallows exactly one message, then later messages are toasted
        // again.
        if (isShowLoginDilog) {
            isShowLoginDilog = false;
        } else {
            TUtils.showToast(context, tips);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && adapter.getList() != null && !adapter.getList().isEmpty()) {
            // The clicked position is reduced by one before indexing the adapter list, so position
            // 1 opens the first cart item.
            ItemShoppingCarGoods item = (ItemShoppingCarGoods) adapter.getList().get(position - 1);
            if (item != null) {
                Intent intent = new Intent(context, GoodDetailActivity.class);
                intent.putExtra("goodID", item.getGoodid());
                intent.putExtra("url", item.getUrl());
                intent.putExtra("come", 99);
                // The detail screen returns through REQESTDETAIL, and RESULT_OK reloads the cart.
                startActivityForResult(intent, REQESTDETAIL);
            }
        }

    }

    /**
     * Adapter callback for a changed check, carrying the amounts that pay mode adds to the running
     * totals.
     */
    public interface CheckChangeListener {
        public void checkChange(double price, double savePrice);
    }
}
