/*
 * Shows goods matching the "search" extra using the list machinery of ListBaseActivity. getData
 * builds the request parameters and passes them to setListURL. onDateCallBack receives the
 * response map, reshapes each row of its "list" for display and hands the rows to freshListView.
 * Tapping a row opens CloudShopDetailActivity with that row's ids, names and a "from_search_key"
 * flag.
 */
package com.bradavo.mall.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.unit.ThinkJsonU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 搜索结果列表
public class SearchResultActivity extends ListBaseActivity {
    /**
     * Replaced by the response's "list" on each callback; the empty list made in initView is only
     * a placeholder.
     */
    private List<Map> mAdapterList;
    private String mSearchName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_result);
        super.onCreate(savedInstanceState);
        // Read before initView, which uses it as the title.
        mSearchName = getIntent().getStringExtra("search");
        initView();
        getData(mSearchName);
    }

    private void initView(){
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(mSearchName);
        mThinkAdapter = new ThinkAdapter(SearchResultActivity.this, R.layout.item_search_result,ImageLoader.getInstance(), Config.IMAGE_OPTIONS_ROUNDED);
        mAdapterList = new ArrayList<>();
        mListView.setAdapter(mThinkAdapter);
        setOnClick(itemClickListener,null);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row comes through the parent, so any header offset is handled by the adapter
            // view. Rows are the maps built in onDateCallBack. "id" must be present, while the
            // other fields are concatenated with "" and turn a missing value into the text "null".
            Map map = (Map) parent.getItemAtPosition(position);
            Intent intent = new Intent(SearchResultActivity.this, CloudShopDetailActivity.class);
            intent.putExtra("id_key", map.get("id").toString());
            intent.putExtra("shopid_key", map.get("communityshopID")+"");
            intent.putExtra("shopname_key", map.get("name")+"");
            intent.putExtra("community_key",map.get("community")+"");
            intent.putExtra("from_search_key", "yes");
            intent.putExtra("search_shopname_key", map.get("communityshopName")+"");

            SearchResultActivity.this.startActivity(intent);
        }
    };

    @Override
    public void onDateCallBack(Object obj) {
        // Hides the spinner that getData shows, whether or not the response arrived.
        if (mLoadingPB != null && mLoadingPB.isShown()) {
            mLoadingPB.setVisibility(View.GONE);
        }
        if (obj != null) {
            mAdapterList = (List) ((Map) obj).get("list");
            if(mAdapterList!= null){
                for (Map map : mAdapterList) {
                    // Only price is guarded against null, so a missing price shows the currency
                    // sign alone. stock and saleprice are concatenated as they are.
                    String amount="￥"+(map.get("price")!=null?map.get("price").toString():"");
                    map.put("price",amount);
                    // Relative image paths are turned into absolute ones by prefixing a fixed
                    // host.
                    map.put("masterpic","http://d.mall.example/"+ map.get("masterpic"));
                    map.put("name", map.get("name").toString());
                    map.put("stock","库存 "+ map.get("stock"));
                    map.put("saleprice","￥"+ map.get("saleprice"));
                    // The key from getStyle receives a drawable id chosen by belongto: "1" and "2"
                    // pick different badges, and any other non-null value stores 0. Rows without
                    // belongto get no entry for this key.
                    String belongto=ThinkAdapter.getStyle("imageview", "setImageResource");
                    if (map.get("belongto")!=null){
                        if("1".equals(map.get("belongto"))){
                            map.put(belongto, R.drawable.preferably);
                        }else if("2".equals(map.get("belongto"))){
                            map.put(belongto, R.drawable.panic_buying);
                        }else{
                            map.put(belongto, 0);
                        }
                    }
                }
            }
            // Called even when "list" is absent, so the list is refreshed with null in that case.
            freshListView(mAdapterList);
        }else{
            // A null response means the request failed, and the base class shows its network error
            // message.
            showNetErrorMsg();
        }
    }

    public void getData( String searchName) {

        if (mLoadingPB != null) {
            mLoadingPB.setVisibility(View.VISIBLE);
        }
        Map<String, String> map = new HashMap<>();
        // Asks for 10 goods per page, filtered by the goods name.
        map.put("pagesize", "10");
        map.put("m", "mobile");
        map.put("c", "goods");
        map.put("a", "goodsSelect");
        map.put("goodsname", searchName);
        // 取出所选社区
        String objectString=null;
        Map<String, String> SharedData = ThinkSharedDataHelp.getData(this, "savearea", new String[]{"savearea"});
        objectString=(String) SharedData.get("savearea");
        Communicaty mCheckedCommunicaty=new Communicaty();
        // If the saved area is missing or fails to parse, currentComm stays "" and is sent as an
        // empty shop id.
        Boolean isSuccess = ThinkJsonU.JsonToObject(objectString, mCheckedCommunicaty);
        String currentComm="";
        if (isSuccess){
            currentComm=mCheckedCommunicaty.getId();
        }
        map.put("communityShopId", currentComm);
        map.put("platform", "android");
        // Sends the logged-in user's uid only when it is non-empty, and "-1" otherwise.
        if(UserMode.getEntity(SearchResultActivity.this).UserLogin()&&UserMode.getEntity(SearchResultActivity.this).uid!=null&&!"".equals(UserMode.getEntity(SearchResultActivity.this).uid)) {
            map.put("uid", UserMode.getEntity(SearchResultActivity.this).uid);
        }else
            map.put("uid", "-1");
        // The base class requests this address with these parameters and delivers the result to
        // onDateCallBack.
        setListURL("http://d.mall.example/index.php", map, 2, "p");
    }


}
