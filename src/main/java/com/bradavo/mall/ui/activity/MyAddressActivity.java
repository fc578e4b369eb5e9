/*
 * Lists the user's delivery addresses and either returns a tapped one to the caller or opens it
 * for editing. onCreate reads the choose flag, then requests the region data and the address list.
 * The list reply is sorted so default addresses come first and is bound to an adapter that is
 * created once and refreshed later. The region reply is kept as raw JSON in mZoing and passed to
 * the add and edit screens, and its code-to-name pairs are also written to the provinceAddress
 * preferences. An OK result from those screens reloads the list, and result -2 is passed back up.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.AddressInfo;
import com.bradavo.mall.model.addr.ProvinceCode;
import com.bradavo.mall.model.addr.UserAddress;
import com.bradavo.mall.model.user.IndustryEducationInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.MyAddressListViewAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述:我的收货地址
 */
public class MyAddressActivity extends ParentFragmentActivity implements AdapterView.OnItemClickListener {

    ListView mAddressListview;
    MyAddressListViewAdapter mAdapter;
    /**
     * Replaced on each successful load; onItemClick indexes into it by list position.
     */
    List<UserAddress> mAddressList;
    /**
     * Raw JSON of the region reply, set only when that reply parsed with a zoning map; until then
     * it is null, and null is what the add and edit screens receive.
     */
    String mZoing;

    /**
     * Set from the choose extra; when true, a tap returns the address instead of opening the
     * editor.
     */
    private boolean isChooseAddr;
    private View noDataLayout;
    private TextView noDataText;

    /**
     * Both request codes are 1, so onActivityResult handles add and edit results the same way.
     */
    final int ADD_ADDRESS = 1;
    final int MODIFY_ADDRESS =1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        isChooseAddr = getIntent().getBooleanExtra("choose", false);
        initView();
        requestZoNing(false);
        requestData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        titleBackFragment = new TitleBackFragment().newInstance("我的地址", "");
        addTitleFragment(titleBackFragment);
        noDataLayout = findViewById(R.id.noData_layout);
        noDataText = (TextView) noDataLayout.findViewById(R.id.noData_text);
        noDataText.setText(resources.getString(R.string.nodata_text_noAdd));
        mAddressListview = (ListView) findViewById(R.id.my_address_listview);
        mAddressListview.setOnItemClickListener(this);
        TextView mAddressAdd = (TextView) findViewById(R.id.myaddress_add);
        mAddressAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myaddress_add:
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("zoning", mZoing);
                // The flag is 6 here and 7 in onItemClick; these are the values AddAddressActivity
                // receives for adding and for editing.
                intent.setFlags(6);
                startActivityForResult(intent, ADD_ADDRESS);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK from add or edit reloads the list. Result -2 from a child is passed back and
        // closes this screen too, whatever the request code.
        if((requestCode ==ADD_ADDRESS ||requestCode == MODIFY_ADDRESS )&& resultCode== RESULT_OK){
            requestData(false);
        }else if(resultCode==-2){
            setResult(-2);
            finish();
        }
    }

    @Override
    public void setData() {
        // Sorts mAddressList in place first. The adapter is made only on the first load; every
        // load, the first included, then refreshes it with the list.
        collection();
        if (mAdapter == null) {
            mAdapter = new MyAddressListViewAdapter(this, mAddressList);
            mAddressListview.setAdapter(mAdapter);
        }
        mAdapter.refreshDatas(mAddressList);
        mAdapter.notifyDataSetChanged();
    }


    private void collection() {
        // Orders by isDefault parsed as an integer, larger first: comparing "0" with "1" returns
        // 1, so the "1" address sorts ahead. Equal values return 0, and because Collections.sort
        // is stable those keep the server's order.
        Collections.sort(mAddressList, new Comparator<UserAddress>() {
            @Override
            public int compare(UserAddress lhs, UserAddress rhs) {
                if(Integer.parseInt(lhs.getIsDefault()) < Integer.parseInt(rhs.getIsDefault())){
                    return 1;
                }else if(Integer.parseInt(lhs.getIsDefault())==Integer.parseInt(rhs.getIsDefault())){
                    return 0;
                }else{
                    return -1;
                }
            }
        });
    }

    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", UserMode.getEntity(this).getToken());
        params.addBodyParameter("uid", UserMode.getEntity(this).getUserId());
        httpHelp.doPostRequest("http://203.0.113.10:8004/v1/ucenter/getAddressList",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        AddressInfo addressInfo = gson.fromJson(result, AddressInfo.class);
                        if (addressInfo != null && "0".equals(addressInfo.getResultcode())) {
                            noDataLayout.setVisibility(View.GONE);
                            mAddressList = addressInfo.getData();
                            // An empty list still goes through setData so the adapter is emptied,
                            // with the no-data view shown.
                            if(mAddressList.size()<=0){
                                noDataLayout.setVisibility(View.VISIBLE);
                            }else{
                                noDataLayout.setVisibility(View.GONE);
                            }
                            setData();
                        } else if (addressInfo != null && "-20014".equals(addressInfo.getResultcode())) {
                            setResult(-2);
                            finish();
                        } else {
                            // Any other code shows the empty view and, when the reply parsed, the
                            // server's message.
                            noDataLayout.setVisibility(View.VISIBLE);
                            if (addressInfo != null) {
                                TUtils.showToast(context,addressInfo.getDesp());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                    }
                });
    }

    /**
     * 获取地区接口
     *
     * @param isShow
     */
    public void requestZoNing(boolean isShow) {
        RequestParams params = new RequestParams();
        httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=users&a=getmess",
                params, isShow, new HttpHelp.HttpHelpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        IndustryEducationInfo info = gson.fromJson(result, IndustryEducationInfo.class);
                        if (info != null && info.getZoning() != null) {
                            mZoing = result;
                            // The file is cleared first so codes missing from this reply do not
                            // remain; each code-to-name pair is then committed separately.
                            SharedPreferences sharedPreferences = getSharedPreferences("provinceAddress", MODE_PRIVATE);
                            sharedPreferences.edit().clear().commit();
                            for (String key : info.getZoning().keySet()) {
                                ProvinceCode code = new ProvinceCode();
                                code.setCode(key);
                                code.setName(info.getZoning().get(key));
                                sharedPreferences.edit().putString(key, info.getZoning().get(key)).commit();
                            }
                        } else if (info != null && -20014 == info.getResultcode()) {
                            setResult(-2);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {
                    }
                });
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In choose mode the tapped UserAddress is returned under address with RESULT_OK.
        if (isChooseAddr) {
            Intent intent = new Intent();
            intent.putExtra("address",mAddressList.get(position));
            setResult(RESULT_OK, intent);
            isChooseAddr = false;
            finish();
        }else{
            // Otherwise the address, put into the Bundle as Serializable, and the region JSON open
            // the editor. Its result comes back under MODIFY_ADDRESS.
            Intent intent = new Intent(context,AddAddressActivity.class);
            intent.setFlags(7);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address",mAddressList.get(position));
            intent.putExtra("zoning", mZoing);
            intent.putExtras(bundle);
            startActivityForResult(intent,MODIFY_ADDRESS);
        }
    }
}
