/*
 * Hosts five tab fragments in one container and switches between them by hiding them all, then
 * showing or lazily adding the chosen one. Each fragment is looked up first by its field and then
 * by its tag, so fragments the FragmentManager restored are reused rather than added twice. Tabs 3
 * and 5 need a logged-in user: a click without login opens LoginActivity for a result,
 * onActivityResult selects that tab on success, and onResume drops back to tab 1 after a logout.
 * The cart badge is driven through onFragmentClick, which fragments call and which onResume and
 * the cart-count request also call. Static flags, settable through clearData and the public
 * fields, tell the next onResume or cart selection to clear, refetch or refresh.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradavo.mall.constants.Constants;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.fragment.CategoryFragment;
import com.bradavo.mall.ui.fragment.HomeFragment;
import com.bradavo.mall.ui.fragment.IFruitFragment;
import com.bradavo.mall.ui.fragment.ShoppingCarFragment;
import com.bradavo.mall.ui.fragment.UserCenterFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements FragmentCallBack so each tab fragment can report clicks and cart counts back through
 * onFragmentClick.
 */
public class MainActivity extends ParentFragmentActivity implements ChildFragment.FragmentCallBack {
    /** 登陆状态标志 */
    private final int LOGIN_SUCCESS = 1000;
    /** 购物车登陆状态标志 */
    private final int SHOPCART_LOGIN_SUCCESS = 1001;
    /** 用于判断刷新购物车数量 */
    private static boolean isRefreshData = false;
    /** 用于判断刷新购物车数量 */
    private static boolean isClearData = false;
    /** 用于判断刷新购物车数量 */
    public static boolean isLoginShoppingCarRefresh = false;
    /** 用于判断刷新购物车数量 */
    public static boolean isAddCarSuccee = false;
    /** 项目首页 */
    private HomeFragment homeFragment;
    /** 分类 */
    private CategoryFragment categoryFragment;
    /** 购物车 */
    private ShoppingCarFragment shoppingCarFragment;
    /** 生活 */
    private IFruitFragment iFruitFragment;
    /** 我的 */
    private UserCenterFragment userCenterFragment;
    /** fragment管理器 */
    private FragmentManager fragmentManager;
    /** 当前选中的Fragment标志 */
    private int CURRENT_INDEX;
    /** 首页按钮 */
    private TextView tab1;
    /** 分类按钮 */
    private TextView tab2;
    /** 购物车按钮 */
    private TextView tab3;
    /** 生活按钮 */
    private TextView tab4;
    /** 我的按钮 */
    private TextView tab5;
    /** 购物车数量 */
    private TextView shopcarNumber;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);
        UserMode.getEntity(context).setAlise(context);
        UserMode.getEntity(context).autoLogin(context);
        initView();
    }

    @Override
    public void initView() {
        fragmentManager = getSupportFragmentManager();
        tab1 = (TextView) findViewById(R.id.main_tab1_home);
        tab2 = (TextView) findViewById(R.id.main_tab2_pinglei);
        tab3 = (TextView) findViewById(R.id.main_tab3_car);
        tab4 = (TextView) findViewById(R.id.main_tab4_fruit);
        tab5 = (TextView) findViewById(R.id.main_tab5_usercenter);
        shopcarNumber = (TextView) findViewById(R.id.main_shopcar_number);

        // The activity is the single listener for all five tabs; onClick tells them apart by view
        // id.
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);
        // 初始显示第一页选项卡
        setTabSelection(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // one that first started this single instance.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UserMode.getEntity(context).userLogin()) {
            // 未登录时离开需要登录的购物车和我的页面
            switch (CURRENT_INDEX) {
            case 3:
            case 5:
                setTabSelection(1);
                break;
            default:
                break;
            }
        }
        // Clearing runs before the refetch below so the badge starts from zero when a refetch is
        // pending.
        if(isClearData){
            Constants.shopcar_number=0;
            shopcarNumber.setVisibility(View.GONE);
            shopcarNumber.setText(String.valueOf(0));
            isClearData=false;
        }
        if(isAddCarSuccee){
            // isShow is false, so this refresh is passed to the helper without the
            // visible-progress option.
            requestData(false);
        }
        // Flag -100 matches no case in onFragmentClick, so this call only syncs the badge: 0 hides
        // it, a positive count shows and animates it, a negative count leaves it as it is.
        onFragmentClick(null, -100, Constants.shopcar_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_tab1_home:
            setTabSelection(1);
            break;
        case R.id.main_tab2_pinglei:
            setTabSelection(2);
            break;
        case R.id.main_tab4_fruit:
            setTabSelection(4);
            break;
        case R.id.main_tab5_usercenter:
            // Without a logged-in user the tab stays as it is and LoginActivity opens; request
            // code LOGIN_SUCCESS makes onActivityResult open tab 5 only on RESULT_OK.
            if (UserMode.getEntity(context) != null && UserMode.getEntity(context).userLogin()) {
                setTabSelection(5);
            } else {
                startActivityForResult(new Intent().setClass(context, LoginActivity.class), LOGIN_SUCCESS);
            }
            break;
        case R.id.main_tab3_car:
            // Same login gate as the user-center tab, but with SHOPCART_LOGIN_SUCCESS so a
            // successful login lands on the cart tab.
            if (UserMode.getEntity(context) != null && UserMode.getEntity(context).userLogin()) {
                setTabSelection(3);
            } else {
                startActivityForResult(new Intent().setClass(context, LoginActivity.class), SHOPCART_LOGIN_SUCCESS);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void setData() {
    }

    @Override
    public void requestData(boolean isShow) {
        // Posts with no parameters; the response's count string becomes the global cart count and
        // is pushed to the badge.
        httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Goods&a=CartCount",new RequestParams(), isShow, new HttpHelp.HttpHelpCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseAPPMode baseAPPMode = gson.fromJson(result, BaseAPPMode.class);
                // A null response or empty count gives 0; a count of "3" gives 3 and the badge
                // shows "3".
                Constants.shopcar_number=(baseAPPMode!=null&&!TextUtils.isEmpty(baseAPPMode.getCount()))?Integer.valueOf(baseAPPMode.getCount()):0;
                onFragmentClick(null, -100, Constants.shopcar_number);
                isAddCarSuccee=false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    /**
     * 将所有的Fragment都置为隐藏状态
     * 
     * @param transaction
     *            用于对Fragment进行操作
     */
    public void hideFragment(FragmentTransaction transaction) {
        // Each fragment is hidden through its field or, when the field is still null (as after
        // recreation), through its tag; without the tag fallback, restored fragments could stay
        // visible under the new one.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        } else if (fragmentManager.findFragmentByTag("tab_home") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("tab_home"));
        }
        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        } else if (fragmentManager.findFragmentByTag("tab_category") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("tab_category"));
        }
        if (shoppingCarFragment != null) {
            transaction.hide(shoppingCarFragment);
        } else if (fragmentManager.findFragmentByTag("tab_shoppingcar") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("tab_shoppingcar"));
        }
        if (iFruitFragment != null) {
            transaction.hide(iFruitFragment);
        } else if (fragmentManager.findFragmentByTag("tab_ifruit") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("tab_ifruit"));
        }
        if (userCenterFragment != null) {
            transaction.hide(userCenterFragment);
        } else if (fragmentManager.findFragmentByTag("tab_usercenter") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("tab_usercenter"));
        }
    }

    /**
     * Clears all five tabs and then selects one; an index outside 1 to 5 leaves all of them
     * unselected.
     */
    private void setBtnState(int index) {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab5.setSelected(false);
        switch (index) {
        case 1:
            tab1.setSelected(true);
            break;
        case 2:
            tab2.setSelected(true);
            break;
        case 3:
            tab3.setSelected(true);
            break;
        case 4:
            tab4.setSelected(true);
            break;
        case 5:
            tab5.setSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *            每个tab页对应的下标。1表示首页，2表示分类，3表示购物车，4表示生活，5表示我的。
     */
    public void setTabSelection(int index) {
        // Recorded before the transaction so onResume can later check whether a login-only tab is
        // showing.
        CURRENT_INDEX = index;
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(transaction);
        setBtnState(index);
        // Every case resolves its fragment in the same order: field, then tag, then a new instance
        // added under that tag. Only newly added fragments skip refreshData; existing ones for
        // tabs 2, 4 and 5 refresh on each show.
        switch (index) {
        case 1:
            if (homeFragment == null) {
                homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("tab_home");
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_content, homeFragment, "tab_home");
                } else {
                    transaction.show(homeFragment);
                }
            } else {
                transaction.show(homeFragment);
            }
            // The callback is registered again on every selection, including for fragments found
            // by tag.
            homeFragment.setFragmentCallBackListener(this);
            break;
        case 2:
            if (categoryFragment == null) {
                categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag("tab_category");
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.fragment_content, categoryFragment, "tab_category");
                } else {
                    transaction.show(categoryFragment);
                    categoryFragment.refreshData();
                }
            } else {
                transaction.show(categoryFragment);
                categoryFragment.refreshData();
            }
            categoryFragment.setFragmentCallBackListener(this);
            break;
        case 3:
            if (shoppingCarFragment == null) {
                shoppingCarFragment = (ShoppingCarFragment) fragmentManager
                        .findFragmentByTag("tab_shoppingcar");
                if (shoppingCarFragment == null) {
                    shoppingCarFragment = new ShoppingCarFragment();
                    transaction.add(R.id.fragment_content, shoppingCarFragment, "tab_shoppingcar");
                } else {
                    // The cart fragment refreshes only when isRefreshData was set by a badge
                    // update or clearData.
                    if (isRefreshData)
                        shoppingCarFragment.refreshData();
                    transaction.show(shoppingCarFragment);
                }
            } else {
                transaction.show(shoppingCarFragment);
                if (isRefreshData)
                    shoppingCarFragment.refreshData();
            }
            // Reset on every cart selection, whether or not a refresh ran, so the same pending
            // change is not refreshed twice.
            isRefreshData = false;
            shoppingCarFragment.setFragmentCallBackListener(this);
            break;
        case 4:
            if (iFruitFragment == null) {
                iFruitFragment = (IFruitFragment) fragmentManager.findFragmentByTag("tab_ifruit");
                if (iFruitFragment == null) {
                    iFruitFragment = new IFruitFragment();
                    transaction.add(R.id.fragment_content, iFruitFragment, "tab_ifruit");
                } else {
                    transaction.show(iFruitFragment);
                    iFruitFragment.refreshData();
                }
            } else {
                transaction.show(iFruitFragment);
                iFruitFragment.refreshData();
            }
            iFruitFragment.setFragmentCallBackListener(this);
            break;
        case 5:
            if (userCenterFragment == null) {
                userCenterFragment = (UserCenterFragment) fragmentManager
                        .findFragmentByTag("tab_usercenter");
                if (userCenterFragment == null) {
                    userCenterFragment = new UserCenterFragment();
                    transaction.add(R.id.fragment_content, userCenterFragment, "tab_usercenter");
                } else {
                    transaction.show(userCenterFragment);
                    userCenterFragment.refreshData();
                }
            } else {
                transaction.show(userCenterFragment);
                userCenterFragment.refreshData();
            }
            userCenterFragment.setFragmentCallBackListener(this);
            break;
        default:
            break;
        }
        // Allowing state loss lets a switch requested after onSaveInstanceState, such as from
        // onActivityResult, still commit; that change may then be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled login, leaves the current tab
        // unchanged.
        switch (requestCode) {
        case LOGIN_SUCCESS:
            if (resultCode == RESULT_OK) {
                setTabSelection(5);
            }
            break;
        case SHOPCART_LOGIN_SUCCESS:
            if (resultCode == RESULT_OK) {
                setTabSelection(3);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentClick(View v, int fragmentFlag, int number) {
        // Counts below zero never touch the badge; they only act as signals for the flag switch
        // below.
        if (number == 0) {
            shopcarNumber.setVisibility(View.GONE);

        } else if (number > 0) {
            isRefreshData = true;
            shopcarNumber.setVisibility(View.VISIBLE);
            shopcarNumber.setText(String.valueOf(number));
            TUtils.startAnimScale(context, shopcarNumber);
        }
        // Flag 1 with number -1 jumps to tab 4. Flag 3 clears isRefreshData after the branch above
        // may have set it: a report of 2 with flag 3 shows "2" but schedules no cart refresh.
        switch (fragmentFlag) {
        case 1:
            if (number == -1) {
                setTabSelection(4);
            }
            break;
        case 3:
            isRefreshData = false;
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and TUtils.exitApp runs instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TUtils.exitApp(context);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束Session
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Sets both flags so the next onResume zeroes the badge and the next cart selection calls
     * refreshData.
     */
    public static void clearData() {
        isRefreshData=true;
        isClearData=true;
    }
}
