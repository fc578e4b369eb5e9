/*
 * Collects and submits a refund request for goods in one order. onCreate reads the order data from
 * the launching Intent, and getRefund fetches the list of refund reasons. The user then picks a
 * reason, enters an amount and attaches photos, and subData posts them all. Server replies come
 * back on mHandler: message 3001 goes to result_refund, which fills the reason list, and 3002 goes
 * to result_back, which reports the outcome of the submission. Photo picking runs from showUI to
 * showAction to onActivityResult. mIndex and mPotopath carry the chosen slot and the target file
 * between those calls.
 */
package com.bradavo.mall.myaida.ui.tuikuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.DrawbackActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkFileUtils;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.core.wedget.PotoImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackWriteInfoActivity extends ThinkBaseActivity implements View.OnClickListener,
		PotoImageView.onShowSelecUIListener {
	private static final String TAG = BackWriteInfoActivity.class.getName();
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.back_yuanying_text)
	TextView causeText;

	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id = R.id.potogroup)
	PotoImageView mPotoImageView;
	int SCALE = 400;
	String mNum = "";
	String[] mGoodsId;
	String mPaimoeny = "";
	/**
	 * Refund reasons from the server, filled by result_refund. The field stays null until that
	 * reply succeeds, and showDialogCause answers that case with a toast.
	 */
	private String yuanying[];
	private DecimalFormat m2DecimalFormat;
	private double mAllPay;

	private String mIsSend;
	private String mDelivery;
	private String mShopName;
	/**
	 * Picks both the prefilled amount and the upper limit that subData checks against: mAllPay
	 * when this is true, otherwise mPaimoeny.
	 */
	private boolean isAllSelected;

	/**
	 * Index of the last chosen reason, used to preselect it in the dialog; -1 leaves nothing
	 * checked.
	 */
	private int lastPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_back_write_info);
		super.onCreate(savedInstanceState);
		mGoodsId = getIntent().getStringArrayExtra("goodids");
		mNum = getIntent().getStringExtra("num");
		mPaimoeny = getIntent().getStringExtra("paimoeny");
		mIsSend = getIntent().getStringExtra("issend");
		mDelivery = getIntent().getStringExtra("deliveryType");
		mShopName = getIntent().getStringExtra("shopname");
		isAllSelected = getIntent().getBooleanExtra("is_allcheck", false);
		m2DecimalFormat = new DecimalFormat("#0.00");
		// Integer and decimal strings are normalised to two decimals, so "12.5" becomes "12.50". A
		// missing or non-numeric "paimoeny" extra throws here.
		double ds = Double.parseDouble(mPaimoeny);
		mPaimoeny = m2DecimalFormat.format(ds);
		mAllPay = getIntent().getDoubleExtra("allpay", 0);
		// initView reads mPaimoeny and mAllPay for the prefill, so it must run after they are set.
		// getRefund only starts the request, and the reason list arrives later through mHandler.
		initView();
		getRefund();
		m2DecimalFormat = new DecimalFormat("##0.00");
	}

	private void initView() {
		causeText.setOnClickListener(this);
		findViewById(R.id.backe_yuanying2).setVisibility(View.GONE);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText("退款详情");
		mPotoImageView.initView(R.drawable.pre_addatt, R.drawable.delete_bg,
				3, 120, 120);
		mPotoImageView.setOnShowSelecUIListenter(this);
		// The goods are unshipped when mIsSend is either the code "0" or the status label text.
		// The full order amount is prefilled only when they are unshipped and all goods are
		// selected. mAllPay is written through its double string form, so 25 shows as "25.0"
		// rather than "25.00".
		if (("0".equals(mIsSend) || "发货状态:未发货".equals(mIsSend)) && isAllSelected) {
			ThinkUI.<EditText> findViewById(this, R.id.backe_money).setText(
					new StringBuilder().append(mAllPay).toString());
		} else {
			ThinkUI.<EditText> findViewById(this, R.id.backe_money).setText(
					mPaimoeny);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_yuanying_text:
			showDialogCause(yuanying);
			break;
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.ok:
			subData();
			break;
		}
	}

	private void subData() {
		// mSpinner_yuanying is set only by the reason dialog, so submitting without opening it
		// stops here.
		if (TextUtils.isEmpty(mSpinner_yuanying)) {
			Tools.showMsg(this, "请选择退款原因");
			return;
		}
		String refundmoney = ThinkUI.<EditText> findViewById(this,
				R.id.backe_money).getText().toString();
		if (!ThinkStringU.isEmpty(refundmoney)) {
			double back_moeny = Config.MoenyType(refundmoney);
			double back_max_money = Config.MoenyType(mPaimoeny);
			// Only an amount strictly above the limit is rejected. With mPaimoeny "30.00", an
			// entry of 30 passes and 30.01 is refused.
			if (!isAllSelected) {
				if (back_moeny > back_max_money) {
					Tools.showMsg(this, "退款金额不能大于:" + mPaimoeny + "元");
					return;
				}
			} else {
				if (back_moeny > mAllPay) {
					Tools.showMsg(this, "退款金额不能大于:" + mAllPay + "元");
					return;
				}
			}

			Map<String, String> map = new HashMap<>();
			UserMode mode = UserMode.getEntity(this);
			map.put("uid", "" + mode.uid);

			map.put("num", "" + mNum);
			int index = 0;
			// Each goods id becomes an indexed key, giving goodsid[0], goodsid[1] and so on, in
			// array order.
			for (String ids : mGoodsId) {
				map.put("goodsid[" + index + "]", new StringBuilder().append(ids).toString());
				index++;
			}
			map.put("refundmoney", "" + back_moeny);
			// The "其它" reason is replaced by the free text typed in backe_yuanying2. That field is
			// made visible only when the last reason is chosen.
			if (mSpinner_yuanying.equals("其它")) {
				String refundtxt = ThinkUI
						.<EditText> findViewById(this, R.id.backe_yuanying2)
						.getText().toString();
				map.put("refundtxt", "" + refundtxt);
			} else {
				map.put("refundtxt", "" + mSpinner_yuanying);
			}
			List<File> list = mPotoImageView.getPoto();
			for (File file : list) {
				ThinkLog.e("file", file.getAbsolutePath());
			}
			// The loading bar shown here is hidden by mHandler when the reply arrives.
			if (mLoadingPB != null && !mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.VISIBLE);
			}
			map.put("a", "sendrefund");
			// The photos go as file parts under "refundimg[]", and the reply is delivered to
			// mHandler as message 3002.
			ThinkHttRunnable runnable = new ThinkHttRunnable(
					"http://api.shop.example/index.php?m=mobile&c=users&a=sendrefund", map, 2, list, "refundimg[]");
			runnable.exec(mHandler, 3002);
		} else {
			Tools.showMsg(this, "请输入退款金额");
		}
	}

	/**
	 * Photo slot index handed over by PotoImageView in showUI, kept until onActivityResult places
	 * the picture.
	 */
	int mIndex = -1;

	@Override
	public void showUI(int index) {
		mIndex = index;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("选择图片来源");
		String[] types = { "拍照", "相册" };
		builder.setItems(types, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showAction(which);
			}
		});
		builder.show();
	}

	String mPotopath = null;

	protected void showAction(int which) {
		// A timestamped target path is made for both choices, but only the camera branch uses it.
		// The gallery branch builds its own copy path in onActivityResult.
		mPotopath = "/sdcard/" + System.currentTimeMillis() + ".jpg";
		switch (which) {
		case 0:
			ThinkLog.e(TAG, mPotopath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photofile = new File(mPotopath);
			Uri uri = Uri.fromFile(photofile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request codes 1 (camera) and 2 (gallery) are matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case 1:
			Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent1.setType("image/*");
			startActivityForResult(intent1, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks fall through, so the slot is left unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mPotoImageView.setImageView(mPotopath, mIndex);
				break;
			case 2:
				getContentResolver();
				Uri originalUri = data.getData();
				try {
					// The gallery Uri is resolved to a file path through the DATA column, copied
					// to a new timestamped file under /sdcard, and the copy is shown. Any
					// exception along the way, such as a null cursor, is caught and reported as a
					// failed add.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					String tagpath = "/sdcard/" + System.currentTimeMillis()
							+ ".jpg";
					ThinkFileUtils.copyFile(path, tagpath);
					mPotoImageView.setImageView(tagpath, mIndex);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.showMsg(this, "图片添加失败");
				}
				break;
			}
		}
	}

	/**
	 * A reply counts as success only when resultcode is "1". The dialog text then depends on
	 * shipment state, whether all goods were selected, and the delivery type. When mIsSend matches
	 * neither the unshipped nor the signed-for values, no dialog appears and the screen stays
	 * open. Photo files are deleted only after success.
	 */
	private void result_back(Object obj) {
		boolean success = false;
		if (obj != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) obj;
			if (map.get("resultcode").toString().equals("1")) {
				success = true;
				if (mIsSend != null) {
					if ("0".equals(mIsSend) || "发货状态:未发货".equals(mIsSend)) {
						if(!isAllSelected){
							// "1" is the code that getDeliveryMethod labels as store pickup.
							if(mDelivery.equals("1")){
								showDialogMsg("由于您申请订单中部分商品退款，订单会在1个工作日内审核，请等待审核后提货");
							} else {
								showDialogMsg("由于您申请订单中部分商品退款，订单会在1个工作日内审核、发货");
							}
						} else {
							showDialogMsg(map.get("info").toString());	
						}
					} else if("4".equals(mIsSend) || "发货状态:已签收".equals(mIsSend)){
						showDialogMsg("请于72小时内将退款商品退回" + mShopName + "社区店，退货后3个工作日内处理，请关注");
					}
				}
			} else {
				Tools.showMsg(this, map.get("info").toString());
			}
		} else {
			showNetErrorMsg();
		}

		List<File> list = mPotoImageView.getPoto();
		if (success && list != null) {
			for (File f : list) {
				f.delete();
			}
		}
	}

	/**
	 * On success, the server's "refundtxt" list becomes the choices for the reason dialog.
	 */
	private void result_refund(Object obj) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		List<String> list = null;
		if (obj != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) obj;
			if (map.get("resultcode").toString().equals("1")) {
				list = (List<String>) map.get("refundtxt");
				yuanying = new String[list.size()];
				list.toArray(yuanying);
			} else {
				String info = map.get("info").toString();
				Tools.showMsg(BackWriteInfoActivity.this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When mUIShow is false, the reply is dropped entirely, without hiding the loading bar
			// or handling the result.
			if (mUIShow) {
				if (mLoadingPB != null && mLoadingPB.isShown()) {
					mLoadingPB.setVisibility(View.GONE);
				}
				switch (msg.what) {
				case 3001:
					result_refund(msg.obj);
					break;
				case 3002:
					result_back(msg.obj);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	public void getRefund() {
		Map<String, String> map = new HashMap<>(1);
		map.put("a", "getrefund");
		ThinkHttRunnable runnable = new ThinkHttRunnable(
				"http://api.shop.example/index.php?m=mobile&c=users&a=getrefund",
				map, 1, 2);
		runnable.exec(mHandler, 3001);
	}

	/**
	 * The dialog cannot be cancelled. Confirming it finishes the first activity in
	 * DrawbackActivity.activityList as well as this one, which leaves the refund flow.
	 */
	private void showDialogMsg(String item) {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setMessage(item);
		buider.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DrawbackActivity.activityList != null
						&& DrawbackActivity.activityList.size() != 0) {
					DrawbackActivity.activityList.get(0).finish();
				}
				finish();
			}
		});
		buider.setCancelable(false);
		buider.create();
		buider.show();
	}

	String mSpinner_yuanying = "";

	/**
	 * The items are shown only for reading, with no click handler. Confirming closes the same two
	 * screens as showDialogMsg.
	 */
	private void showDialogArrayMsg(String[] items) {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setItems(items, null);
		buider.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DrawbackActivity.activityList != null
						&& DrawbackActivity.activityList.size() != 0) {
					DrawbackActivity.activityList.get(0).finish();
				}
				finish();
			}
		});
		buider.setCancelable(false);
		buider.create();
		buider.show();
	}

	private void showDialogCause(final String[] items) {
		if (items == null || items.length == 0) {
			TUtils.showToast(this, "暂无可选退款原因");
			return;
		}
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setTitle("请选择退款原因");
		buider.setSingleChoiceItems(items, lastPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						lastPosition = position;
						mSpinner_yuanying = items[position];
						causeText.setText(mSpinner_yuanying);
						// Only the last reason reveals the free-text field. subData reads that
						// field only when the chosen text equals "其它".
						if(position == yuanying.length - 1) {
							findViewById(R.id.backe_yuanying2).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.backe_yuanying2).setVisibility(View.GONE);
						}
						dialog.dismiss();
					}
				});
		buider.create();
		buider.show();

	}
}
