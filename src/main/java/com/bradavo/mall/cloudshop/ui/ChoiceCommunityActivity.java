/*
 * Lets the user pick a community shop from an expandable list of areas, each holding its shops.
 * onCreate restores the previous pick from shared data under "savearea", wires the list listeners
 * and asks Config for the community list, passing mHandler. The handler turns the returned maps
 * into CommunicatyArea and Communicaty objects in mCommAreaList, then builds the adapter. The
 * adapter reads that list and mCheckedCommunicaty to highlight the chosen shop and show its name
 * under its area. Tapping a shop saves it as JSON, returns it as result code 2 and finishes the
 * activity.
 */
package com.bradavo.mall.cloudshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.CommunicatyArea;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.ViewHolder;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceCommunityActivity extends ThinkBaseActivity implements View.OnClickListener {
    private List<CommunicatyArea> mCommAreaList;
    private CommunityExpandableListAdapter mCategoryAdapter;
    /**
     * This holds the current pick: it is restored from shared data on start, replaced on a child
     * click, and read by both adapter views to mark the selection.
     */
    private Communicaty mCheckedCommunicaty;
    @ThinkBindingView(id = R.id.category_expandablelistview)
    private ExpandableListView mCategoryExpandableListView;
    @ThinkBindingView(id = R.id.loading)
    private ProgressBar mLoadingPB;
    @ThinkBindingView(id = R.id.title_bar_left_imageview)
    private ImageView mCancleImageView;
    @ThinkBindingView(id = R.id.title_bar_center_textview)
    private TextView mTitleTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs, and the bound fields are used
        // only after that call.
        setContentView(R.layout.activity_choose_communicaty);
        super.onCreate(savedInstanceState);

        mCommAreaList = new ArrayList<>();
        // Setting the indicator to null hides the built-in group arrow, so getGroupView draws its
        // own expand or next-page image.
        mCategoryExpandableListView.setGroupIndicator(null);
        mCancleImageView.setVisibility(View.VISIBLE);
        mCancleImageView.setImageResource(R.drawable.button_cancle_selector);
        mCancleImageView.setOnClickListener(this);

        String objectString = (String) ThinkSharedDataHelp.getData(this, "savearea", new String[]{"savearea"}).get("savearea");
        mCheckedCommunicaty = new Communicaty();
        // If parsing fails, mCheckedCommunicaty stays a fresh object with a null id, so
        // getChildView highlights no child.
        Boolean isSuccess = ThinkJsonU.JsonToObject(objectString, mCheckedCommunicaty);


        if (isSuccess) {
            ThinkLog.e("ChoiceCommunityActivity", ThinkJsonU.ClassToJSon(mCheckedCommunicaty));
        }

        mTitleTextView.setText("选社区店");

        mCategoryExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                // The selection is the Communicaty object taken straight from the loaded list, so
                // its id, name and area match the entries the adapter compares against.
                mCheckedCommunicaty = mCommAreaList.get(groupPosition).getCommunicatyList().get(childPosition);
                mCategoryAdapter.notifyDataSetChanged();

                // Saving the pick under the same "savearea" key that onCreate reads lets the next
                // visit restore it.
                String svae_info = ThinkJsonU.ClassToJSon(mCheckedCommunicaty);

                Map<String, String> map = new HashMap<>();
                map.put("savearea", svae_info);
                ThinkSharedDataHelp.saveData(ChoiceCommunityActivity.this, "savearea", map);

                Intent intent = new Intent();
                intent.putExtra("cloudshop_request_key", mCheckedCommunicaty);
                // The caller receives result code 2 with the chosen Communicaty under
                // "cloudshop_request_key".
                setResult(2, intent);
                finish();

                return true;
            }
        });

        mCategoryExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {

                // keep only the just-expanded group open
                for (int i = 0; i < mCategoryAdapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        if (mCategoryExpandableListView.isGroupExpanded(groupPosition)) {
                            mCategoryExpandableListView.collapseGroup(i);
                        }
                    }
                }
            }
        });

        if (mLoadingPB != null && !mLoadingPB.isShown()) {
            mLoadingPB.setVisibility(View.VISIBLE);
        }

        // Hiding the spinner is left to mHandler, which does it for any incoming message.
        Config.getCommunityList(mHandler, this);

    }


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The spinner is hidden for every message, including ones whose what is not 2004.
            if (mLoadingPB != null && mLoadingPB.isShown()) {
                mLoadingPB.setVisibility(View.GONE);
            }

            switch (msg.what){
                case 2004:
                    handleCommList(msg);
                    break;
            }


            super.handleMessage(msg);
        }

        // The "list" entry is expected to be a list of maps. Each area needs "id" and "name", and
        // each shop needs "id", "name" and "area"; a missing one throws on toString. An optional
        // "community" falls back to an empty string, and "ad" goes through string concatenation,
        // so an absent address becomes "null".
        @SuppressWarnings("unchecked")
        private void handleCommList(Message msg) {
            Object obj = msg.obj;
            if (obj != null) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (map.get("list") != null) {

                    List<Map> categoryList = (List<Map>) map.get("list");
                    for (int i = 0; i < categoryList.size(); i++) {
                        CommunicatyArea cArea = new CommunicatyArea();
                        cArea.setId(categoryList.get(i).get("id").toString());
                        cArea.setName(categoryList.get(i).get("name").toString());

                        List<Communicaty> communicatyList;
                        // An area without "communityshop" never has its shop list set here, and
                        // getChildrenCount then reports 0 if that list is null.
                        if (categoryList.get(i).get("communityshop") != null) {
                            communicatyList = new ArrayList<>();

                            List<Map> cList = (List<Map>) categoryList.get(i).get("communityshop");
                            for (int j = 0; j < cList.size(); j++) {
                                Communicaty communicaty = new Communicaty();
                                communicaty.setId(cList.get(j).get("id").toString());
                                communicaty.setName(cList.get(j).get("name").toString());
                                communicaty.setArea(cList.get(j).get("area").toString());
                                communicaty.setXiaoquId(cList.get(j).get("community") != null ? cList.get(j).get("community").toString() : "");
                                communicaty.setAddress("" + cList.get(j).get("ad"));

                                communicatyList.add(communicaty);
                            }

                            cArea.setCommunicatyList(communicatyList);
                        }

                        // Areas are appended to the list without clearing it first; each load adds
                        // to the same mCommAreaList.
                        mCommAreaList.add(cArea);
                    }
                }


                // The adapter is created even when "list" is missing, and it then shows zero
                // groups.
                mCategoryAdapter = new CommunityExpandableListAdapter();
                mCategoryExpandableListView.setAdapter(mCategoryAdapter);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_imageview:
                onBackPressed();
                break;

        }
    }


    /**
     * Groups map one-to-one onto mCommAreaList and children onto each area's shop list. Ids are
     * simply the positions.
     */
    class CommunityExpandableListAdapter extends BaseExpandableListAdapter {

        public Object getChild(int groupPosition, int childPosition) {
            return mCommAreaList.get(groupPosition).getCommunicatyList().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_child, null);
            }
            TextView mCategoryChildTextView = ViewHolder.get(convertView, R.id.category_choice_child_textview);
            mCategoryChildTextView.setText(mCommAreaList.get(groupPosition).getCommunicatyList().get(childPosition).getName());


            // A child is highlighted only when both name and id equal the saved pick. For example,
            // a saved shop with id "5" and name "A" colours only the child whose id is "5" and
            // whose name is "A".
            if (mCheckedCommunicaty != null && mCheckedCommunicaty.getId() != null &&
                    mCheckedCommunicaty.getName().equals(mCommAreaList.get(groupPosition).getCommunicatyList().get(childPosition).getName()) &&
                    mCheckedCommunicaty.getId().equals(mCommAreaList.get(groupPosition).getCommunicatyList().get(childPosition).getId())) {
                mCategoryChildTextView.setTextColor(parent.getContext().getResources().getColor(R.color.stress_text_color));
            }
            else {
                mCategoryChildTextView.setTextColor(parent.getContext().getResources().getColor(R.color.small_text_color));

            }

            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            // A null shop list counts as zero children, which keeps the adapter from indexing into
            // a missing list for areas without shops.
            return mCommAreaList.get(groupPosition).getCommunicatyList() != null ? mCommAreaList.get(groupPosition).getCommunicatyList().size() : 0;
        }

        public Object getGroup(int groupPosition) {
            return mCommAreaList.get(groupPosition);
        }

        public int getGroupCount() {
            return mCommAreaList.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_groups, null);
            }
            TextView categoryGroupTitleTextView = ViewHolder.get(convertView, R.id.category_group_textview);
            TextView choiceIndexTextView = ViewHolder.get(convertView, R.id.category_group_choice_child_textview);

            categoryGroupTitleTextView.setText(mCommAreaList.get(groupPosition).getName());

            ImageView indicatorImageView = ViewHolder.get(convertView, R.id.navi_imageview);
            // The custom indicator swaps between the expand and next-page images according to the
            // group's current expanded state.
            if (isExpanded) {
                indicatorImageView.setImageResource(R.drawable.expand);
            }
            else {
                indicatorImageView.setImageResource(R.drawable.next_page);
            }

            // The chosen shop's area field is matched against the group's id. For example, a pick
            // with area "12" shows its name under the group whose id is "12", and the label is
            // hidden in every other group.
            if (mCheckedCommunicaty != null && mCheckedCommunicaty.getArea() != null && mCheckedCommunicaty.getArea().equals(mCommAreaList.get(groupPosition).getId())) {
                choiceIndexTextView.setText(mCheckedCommunicaty.getName());
                choiceIndexTextView.setVisibility(View.VISIBLE);
            }
            else {
                choiceIndexTextView.setVisibility(View.GONE);
            }

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Children must be selectable so that taps reach the OnChildClickListener set in onCreate.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
