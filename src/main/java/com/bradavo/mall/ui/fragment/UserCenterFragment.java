/*
 * Shows the signed-in user's account page: the phone number, avatar, order-count badges, points
 * and coupon totals, and links to orders, messages, settings and after-sale help. Creating the
 * view wires up the widgets, builds two pop-up menus and sends two POST requests. One returns
 * order counts, points, coupons and the avatar, which refreshIntegral renders; the other returns
 * the profile, which replaces the locally saved user entity and updates the phone line.
 * Pull-to-refresh, returning from certain order lists, and a changed stored phone on resume re-run
 * only the first request. Changing the avatar is a chain of activity results: a gallery pick or
 * camera shot, then a 150x150 crop, then a JPEG written to the image cache and uploaded.
 */
package com.bradavo.mall.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserIntegralInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.CouponListActvity;
import com.bradavo.mall.ui.activity.FeedbackActivity;
import com.bradavo.mall.ui.activity.InviteFriendActivity;
import com.bradavo.mall.ui.activity.MessageActivity;
import com.bradavo.mall.ui.activity.MyIBiActivity;
import com.bradavo.mall.ui.activity.OrderListActivity;
import com.bradavo.mall.ui.activity.PersonInfoActivity;
import com.bradavo.mall.ui.activity.SettingActivity;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.StringUtil;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.PopWindowAfterSale;
import com.bradavo.mall.widget.PopWindowPhoto;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人中心
 */
public class UserCenterFragment extends ChildFragment {

    /**
     * Request codes 0 to 3 let onActivityResult tell apart the gallery pick, camera capture, crop
     * and order-list returns; each must differ from the others and from the 1000 used when opening
     * the profile screen.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int IMAGE_CAMERA_REQUEST_CODE = 2;
    private final int PAY_SUCCESS = 3;

    /**
     * Badges over the four order-state entries; refreshIntegral hides each one when its count is
     * the string "0".
     */
    private TextView mStateUnpay, mStateUndelivery, mStateUnreceive, mCompleted;
    /**
     * Clickable order-state entries; each opens OrderListActivity with its own type code.
     */
    private TextView mViewUnpay, mViewUndelivery, mViewUnreceive, mViewCompleted;
    private TextView mIbitcoin, mCoupon;
    private ImageView mPhoto;
    private TextView mAfterSale;

    private TextView mPhone;

    private PopWindowPhoto mPopWindow;

    private PopWindowAfterSale mPopWindowAfterSale;

    private PtrClassicFrameLayout refreshLayout;

    /**
     * File name of the pending camera shot, set in onCamera and read back when CAMERA_REQUEST_CODE
     * returns; both places join it to CacheData.IMAGES_CACHE, so they must build the same path.
     */
    private String mTimeStamp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usercenter, container,
                false);

        // initView must run before requestMoney, whose callbacks call
        // refreshLayout.refreshComplete and write to the views that initView looks up.
        initView(view);
        // Both menus are built once per view and reused on every tap.
        mPopWindow = new PopWindowPhoto(context, mPopPhotoCallBack);
        mPopWindowAfterSale = new PopWindowAfterSale(context, mPopCallBackListener);
        // Both fetches start without a progress indicator, and their replies are handled
        // independently in whatever order they arrive.
        requestMoney(false);
        requestData(false);

        return view;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.user);
        // 找到控件
        mPhone = (TextView) view.findViewById(R.id.user_info);

        mStateUnpay = (TextView) view.findViewById(R.id.state_unpay);
        mStateUndelivery = (TextView) view.findViewById(R.id.state_unsend);
        mStateUnreceive = (TextView) view.findViewById(R.id.state_unrecive);
        mCompleted = (TextView) view.findViewById(R.id.state_complete);

        mViewUnpay = (TextView) view.findViewById(R.id.state_txt_unpay);
        mViewUndelivery = (TextView) view.findViewById(R.id.state_txt_unsend);
        mViewUnreceive = (TextView) view
                .findViewById(R.id.state_txt_unrecieve);
        mViewCompleted = (TextView) view.findViewById(R.id.state_txt_finish);

        mIbitcoin = (TextView) view.findViewById(R.id.ibitcoin);
        mCoupon = (TextView) view.findViewById(R.id.coupon);

        mAfterSale = (TextView) view.findViewById(R.id.usercenter_after_sale);
        mPhoto = (ImageView) view.findViewById(R.id.my_photo);

        // Shows the locally stored phone so the header is filled before requestData answers; an
        // empty phone hides the line instead of leaving it blank.
        if (!TextUtils.isEmpty(UserMode.getEntity(context).getPhone())) {
            mPhone.setText(UserMode.getEntity(context).getPhone());
            mPhone.setVisibility(View.VISIBLE);
        } else {
            mPhone.setVisibility(View.GONE);
        }
        // 设置点击事件监听
        view.findViewById(R.id.my_message).setOnClickListener(this);
        view.findViewById(R.id.invite_friend).setOnClickListener(this);
        view.findViewById(R.id.user_set_img).setOnClickListener(this);

        mCoupon.setOnClickListener(this);

        mIbitcoin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        mPhoto.setOnClickListener(this);

        mViewUnpay.setOnClickListener(this);
        mViewUndelivery.setOnClickListener(this);
        mViewUnreceive.setOnClickListener(this);
        mViewCompleted.setOnClickListener(this);
        mAfterSale.setOnClickListener(this);

        // Points and coupon totals show "0" until refreshIntegral replaces them with server
        // values.
        SpannableStringBuilder ss = StringUtil.getInstance().getFormatString(
                R.string.usercenter_my_iBi, R.color.orange, "0", getActivity());
        mIbitcoin.setText(ss);

        SpannableStringBuilder ss1 = StringUtil.getInstance()
                .getFormatString(R.string.usercenter_my_coupon, R.color.orange,
                        "0", getActivity());
        mCoupon.setText(ss1);

        refreshLayout.setLastUpdateTimeRelateObject(context);

        // Horizontal drags do not start a refresh, and a new pull may begin as soon as the
        // previous one completes.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setEnabledNextPtrAtOnce(true);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Only the order/points request is repeated; its success and failure paths both
                // call refreshComplete, which releases the header.
                requestMoney(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // Allows the pull only when the content cannot scroll further up, so ordinary
                // scrolling is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
    }

    @Override
    public void setData() {

    }

    /**
     * Photo menu actions; each starts an activity whose result arrives in onActivityResult, which
     * then starts the crop.
     */
    PopWindowPhoto.PopPhotoCallBack mPopPhotoCallBack = new PopWindowPhoto.PopPhotoCallBack() {

        @Override
        public void onPhoto() {
            // Opens a picker over external image media; the chosen Uri returns under
            // IMAGE_REQUEST_CODE and is passed to startPhotoZoom.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        }

        @Override
        public void onCamera() {
            // The current time in milliseconds plus ".jpg" gives each shot its own name; the
            // camera writes the full image to that file through EXTRA_OUTPUT, so the result Intent
            // is not read.
            mTimeStamp = System.currentTimeMillis() + ".jpg";
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(CacheData.IMAGES_CACHE, mTimeStamp)));
            startActivityForResult(intent2, CAMERA_REQUEST_CODE);
        }
    };

    // 更新个人订单信息
    public void refreshIntegral(UserIntegralInfo.ResultInfo mData) {

        // Counts map to badges through the same codes that onClick passes as type: count 7 feeds
        // the unpay badge, 2 the unsend one, 3 the unreceive one and 4 the complete one; a count
        // of "0" hides its badge, and any other string, e.g. "5", is shown as it is.
        if ("0".equals(mData.getorders_count_7())) {
            mStateUnpay.setVisibility(View.GONE);
        } else {
            mStateUnpay.setText(mData.getorders_count_7());
            mStateUnpay.setVisibility(View.VISIBLE);
        }
        if ("0".equals(mData.getorders_count_2())) {
            mStateUndelivery.setVisibility(View.GONE);
        } else {
            mStateUndelivery.setText(mData.getorders_count_2());
            mStateUndelivery.setVisibility(View.VISIBLE);
        }
        if ("0".equals(mData.getorders_count_3())) {
            mStateUnreceive.setVisibility(View.GONE);
        } else {
            mStateUnreceive.setText(mData.getorders_count_3());
            mStateUnreceive.setVisibility(View.VISIBLE);
        }
        if ("0".equals(mData.getorders_count_4())) {
            mCompleted.setVisibility(View.GONE);
        } else {
            mCompleted.setText(mData.getorders_count_4());
            mCompleted.setVisibility(View.VISIBLE);
        }

        // Replaces the "0" placeholders set in initView with the server's points and coupon
        // totals.
        SpannableStringBuilder ss = StringUtil.getInstance().getFormatString(
                R.string.usercenter_my_iBi, R.color.orange,
                mData.getintegral(), getActivity());
        mIbitcoin.setText(ss);

        SpannableStringBuilder ss1 = StringUtil.getInstance()
                .getFormatString(R.string.usercenter_my_coupon, R.color.orange,
                        mData.getDiscount_num(), getActivity());
        mCoupon.setText(ss1);

        // An empty image string falls back to the bundled usercenter_customer drawable, so an
        // earlier avatar does not stay on screen.
        if (!TextUtils.isEmpty(mData.getImg())) {
            bitmapHelp.display(mPhoto, mData.getImg());
        } else {
            mPhoto.setImageDrawable(resources
                    .getDrawable(R.drawable.usercenter_customer));
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.invite_friend:

                startActivity(new Intent().setClass(context, InviteFriendActivity.class));

                break;
            case R.id.my_photo:
                // 弹出底部弹出框
                mPopWindow.showAsDropDown(arg0);
                break;
            case R.id.user_info:
                // Started with request code 1000, which onActivityResult does not route; a phone
                // changed there is picked up in onResume instead.
                startActivityForResult(
                        new Intent().setClass(context, PersonInfoActivity.class), 1000);
                break;
            case R.id.user_set_img:
                startActivity(new Intent().setClass(context, SettingActivity.class));
                break;
            case R.id.state_txt_unpay:
                // The type travels as a string, e.g. "7"; the unpay and unreceive lists are
                // started under PAY_SUCCESS so the counts reload on return, while the unsend and
                // finish lists are started without a result and trigger no reload.
                int mState1 = 7;
                intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("type", mState1 + "");
                startActivityForResult(intent, PAY_SUCCESS);
                break;
            case R.id.state_txt_unsend:
                int mState3 = 2;
                intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("type", mState3 + "");
                startActivity(intent);
                break;
            case R.id.state_txt_unrecieve:
                int mState4 = 3;
                intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("type", mState4 + "");
                startActivityForResult(intent, PAY_SUCCESS);
                break;
            case R.id.state_txt_finish:
                int mState5 = 4;
                intent = new Intent(context, OrderListActivity.class);
                intent.putExtra("type", mState5 + "");
                startActivity(intent);
                break;
            case R.id.ibitcoin:
                startActivity(new Intent().setClass(context, MyIBiActivity.class));
                break;
            case R.id.coupon:
                startActivity(new Intent().setClass(context, CouponListActvity.class));
                break;
            case R.id.my_message:
                startActivity(new Intent().setClass(context, MessageActivity.class));
                break;
            case R.id.usercenter_after_sale:
                // The chosen entry comes back through mPopCallBackListener.
                mPopWindowAfterSale.showAsDropDown(arg0);
                break;
            default:
                break;
        }
    }


    private void requestMoney(boolean isShow) {
        RequestParams params = new RequestParams();

        // Posts the user id and parses the reply as UserIntegralInfo; the data is applied only
        // when resultcode equals 1 and data is present, otherwise the screen keeps its last
        // values.
        params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
        httpHelp.doPostRequest("http://shop-api.example/index.php?m=Mobile&c=users&a=getinfo", params, isShow,
                new HttpHelp.HttpHelpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        // Runs first on both paths, so the pull-to-refresh header closes even when
                        // parsing yields nothing usable.
                        refreshLayout.refreshComplete();
                        UserIntegralInfo mData = gson.fromJson(result, UserIntegralInfo.class);
                        if (mData != null && mData.getResultcode() == 1) {
                            if (mData.getData() != null) {
                                refreshIntegral(mData.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String erroMsg) {
                        refreshLayout.refreshComplete();
                    }
                });
    }

    private void requestUpload(boolean isShow, File file) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", UserMode.getEntity(context).getUserId());
        // Sends the cropped file as the multipart field img; a non-empty img in the reply becomes
        // the new avatar, otherwise the server's info text is shown as a toast, and on failure the
        // old avatar stays.
        params.addBodyParameter("img", file);
        httpHelp.doPostRequest("http://shop-api.example/index.php?m=Mobile&c=users&a=upload", params, isShow, new HttpHelp.HttpHelpCallBack() {

            @Override
            public void onSuccess(String result) {
                UserIntegralInfo mData = gson.fromJson(result, UserIntegralInfo.class);
                if (mData != null && !TextUtils.isEmpty(mData.getimg())) {
                    bitmapHelp.display(mPhoto, mData.getimg());
                } else if (mData != null) {
                    TUtils.showToast(context, mData.getInfo());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String erroMsg) {

            }
        });
    }

    /**
     * 获取用户基本信息
     */
    @Override
    public void requestData(boolean isShow) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid",
                UserMode.getEntity(getActivity()).getUserId());
        // Here success is a resultcode equal to the string "0", unlike requestMoney, which expects
        // 1.
        httpHelp.doPostRequest("http://203.0.113.87:8004/v1/ucenter/getInfo", params, isShow,
                new HttpHelp.HttpHelpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        UserInfo mData = gson.fromJson(result,
                                UserInfo.class);
                        if ("0".equals(mData.getResultcode())) {
                            if (mData.getData() != null) {

                                // The token and getfruitp values are read from the stored entity
                                // before it is replaced by the server data, then copied back, so
                                // the saved entity still carries them.
                                UserMode modes = UserMode.getEntity(context);
                                String token = modes.getToken();
                                String pwd = modes.getfruitp();
                                // 服务器返回的数据去主要信息
                                modes = mData.getData();

                                modes.setToken(token);
                                modes.setfruitp(pwd);

                                modes.save(context, modes);

                                if (!TextUtils.isEmpty(modes.getPhone())) {
                                    mPhone.setText(modes.getPhone());
                                    mPhone.setVisibility(View.VISIBLE);
                                } else {
                                    mPhone.setVisibility(View.GONE);
                                }

                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String erroMsg) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // intent到其他页面 回到Fragment起来的时候刷新数据
        if (!TextUtils.isEmpty(UserMode.getEntity(context).getPhone())
                && !UserMode.getEntity(context).getPhone().equals(mPhone.getText().toString())) {
            // Reached when the stored phone is non-empty and differs from the displayed text, e.g.
            // after PersonInfoActivity saved a new number; the order/points data is then reloaded.
            requestMoney(false);
        }
        // After that the header is always set to the stored phone and hidden when that phone is
        // empty.
        mPhone.setText(UserMode.getEntity(context).getPhone());
        mPhone.setVisibility(TextUtils.isEmpty(UserMode.getEntity(context).getPhone()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    /**
     * 拍摄或从图库截取图片
     */

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a circular 1:1 crop scaled to 150x150 pixels and returned
        // inline (return-data) under IMAGE_CAMERA_REQUEST_CODE; setPicToView reads it from the
        // "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, IMAGE_CAMERA_REQUEST_CODE);
    }

    /**
     * 处理保持截取的图片
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        // Nothing is saved or uploaded when the crop returned no bitmap.
        if (bundle != null && bundle.getParcelable("data") != null) {
            Bitmap photo = bundle.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 60 keeps the upload small; the bytes go to a new time-named file in
            // CacheData.IMAGES_CACHE.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] b = baos.toByteArray();
            String mOutCacheFile = System.currentTimeMillis() + ".jpg";
            File file = new File(CacheData.IMAGES_CACHE + "/" + mOutCacheFile);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(b);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                TUtils.showToast(context, "头像保存失败");
                // A failed write shows a toast and returns before the upload, and the finally
                // block still closes the stream.
                return;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 上传头像
            requestUpload(true, file);
        }
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery pick (0) and camera capture (1) both lead to the crop, the crop result (2)
        // is saved and uploaded, and a return from an order list (3) reloads the counts whatever
        // the result code is.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                }
                break;

            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera's result Intent is not used; the shot is read from the path given
                    // in onCamera.
                    File tempFile = new File(CacheData.IMAGES_CACHE + "/" + mTimeStamp);
                    // 调用系统的拍照去进行剪切
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;

            case IMAGE_CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        setPicToView(data);
                    }
                }
                break;
            case PAY_SUCCESS:
                refreshData();
                break;
        }
    }

    @Override
    public void refreshData() {
        // Only the order/points request runs again; the profile is not fetched here.
        requestMoney(false);
    }

    PopWindowAfterSale.PopCallBackListener mPopCallBackListener = new PopWindowAfterSale.PopCallBackListener() {

        @Override
        public void onPopClick(int position) {
            // Position 1 places a call to the service number and 2 opens FeedbackActivity; other
            // positions do nothing.
            switch (position) {
                case 1:
                    // call service.
                    TUtils.callMobile(context, "5550123");
                    break;
                case 2:
                    // feedback.
                    intent = new Intent(context, FeedbackActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
