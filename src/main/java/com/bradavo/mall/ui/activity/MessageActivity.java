/*
 * Shows a paged list of the logged-in user's messages, 20 per request, in an XListView.
 * Pull-to-refresh resets mPage to 1, and load-more advances it before calling requestData. Results
 * for page 1 replace datas, and later pages are appended, before the adapter built from datas is
 * notified. A failed or empty load-more steps mPage back so the next attempt asks for the same
 * page. onResume closes the screen once no user is logged in, and tapping an item that has a URL
 * opens it in WebWithTitleActivity.
 */
package com.bradavo.mall.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.user.MessageInfo;
import com.bradavo.mall.model.user.MessageMode;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.SimpleBaseAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息页面
 * 
 */
public class MessageActivity extends ParentFragmentActivity {
    XListView mListView;
    View noDataLayout;
    MessageListAdapter mAdapter;
    // 信息list
    private List<MessageMode> datas = new ArrayList<MessageMode>();
    private TextView noDataText;

    /**
     * One-based page number sent as "p"; it is kept in step with the pages actually loaded.
     */
    private int mPage = 1;

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions are offset by one from datas, so position 0 is never a message and
            // position 3 reads datas.get(2); items with an empty URL do nothing.
            if (position > 0 && !TextUtils.isEmpty(datas.get(position - 1).geturl())) {
                intent = new Intent();
                intent.setClass(context, WebWithTitleActivity.class);
                intent.putExtra("titleFlag", resources.getString(R.string.usercenter_messagedetail));
                intent.putExtra("url", datas.get(position - 1).geturl());
                startActivity(intent);
            }
        }
    };

    XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Refresh always restarts at page 1, which makes onSuccess clear the old list.
            mPage = 1;
            requestData(false);
        }

        @Override
        public void onLoadMore() {
            // The page is advanced before the request and rolled back in onSuccess or onFailure if
            // nothing new arrives.
            mPage++;
            requestData(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UserMode.getEntity(context).userLogin()) {
            finish();
        } else {
            // Auto refresh is started only when nothing is loaded, so returning to a filled list
            // keeps its pages.
            if(datas.size()==0){
                mListView.setAutoRefresh();
            }
        }
    }

    @Override
    public void initView() {
        titleBackFragment = new TitleBackFragment().newInstance(resources.getString(R.string.usercenter_message), "");
        addTitleFragment(titleBackFragment);
        mListView = (XListView) findViewById(R.id.list);
        noDataLayout = findViewById(R.id.noData_layout);
        noDataText = (TextView) noDataLayout.findViewById(R.id.noData_text);
        noDataText.setText(resources.getString(R.string.nodata_text_noMessage));
        mAdapter = new MessageListAdapter(context, datas);
        mListView.setXListViewListener(mIXListViewListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void setData() {
    }

    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();
        // Page number and page size go in the body; the size of 20 is fixed for every page.
        params.addBodyParameter("p", "" + mPage);
        params.addBodyParameter("size", "20");
        httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=users&a=mymsg", params, isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                // Both indicators are stopped, because either a refresh or a load-more may have
                // started this request.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                MessageInfo info = gson.fromJson(result, MessageInfo.class);
                // 登录失效时关闭页面
                if (info != null && -20014 == info.getResultcode()) {
                    finish();
                } else {
                    if (info != null) {
                        if (info.getmsg_list() != null && info.getmsg_list().size() > 0) {
                            // With page 1 the list is replaced; a non-empty later page is added to
                            // the end.
                            if (mPage == 1) {
                                datas.clear();
                            }
                            datas.addAll(info.getmsg_list());
                            mAdapter.notifyDataSetChanged();
                        } else if (mPage > 1) {
                            TUtils.showToast(context, info.getInfo());
                            mPage--;
                        }
                    }
                    // 判断数据是否为空，显示无数据图
                    if (datas.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only pages above 1 are stepped back, so a failed refresh stays on page 1.
                if (mPage > 1) {
                    mPage--;
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    class MessageListAdapter extends SimpleBaseAdapter<MessageMode> {

        public MessageListAdapter(Context context, List<MessageMode> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated only when there is none to reuse; recycled views carry their
            // holder in the tag, so lookups run once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_message, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.content);
                viewHolder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(datas.get(position).gettitle());
            viewHolder.date.setText(datas.get(position).getdateline());

            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public TextView date;
        }
    }

}
