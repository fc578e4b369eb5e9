/*
 * Shows one parcel's delivery details, lets the user pick a delivery time and a payment route
 * (points or Alipay), and places the order. onCreate reads the id extra, and requestData then
 * fetches the detail. Every server and Alipay reply comes back through mHandler, keyed by message
 * code, which fills the screen, starts payment or opens the success screen. The fields allData,
 * paytype and orderDataMap are shared between the click handlers, the handler and the dialogs.
 * Submitting therefore only makes sense after the detail has loaded and a time has been chosen.
 */
package com.bradavo.mall.express.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.alipay.AliPayHelp;
import com.bradavo.mall.alipay.Result;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.model.base.BaseData;
import com.bradavo.mall.model.express.ExpressDetailData;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.HashMap;
import java.util.Map;

/** @Description 我的快递 */
public class MyExpressDetailActivity extends ParentFragmentActivity
{	 
	private TitleBackFragment titleBackFragment;
	/**
	 * Parcel id taken from the "id" intent extra; it is sent with both the detail request and the
	 * order request.
	 */
	private String id;
	/**
	 * Last successfully parsed detail response; it stays null until the first 2004 reply parses,
	 * and many click and reply paths read it.
	 */
	private ExpressDetailData allData;
	private TextView paymentText;
	private TextView jifenText;
	private TextView addressText;
	private TextView timeText;
	private TextView ruleText;
	private ImageView timeChoiceImg;
	private Button submitBtn;
	private Button backBtn;
	
	private LinearLayout jifenpayLayout;
	private LinearLayout alipayLayout;
	private TextView jifenpayText;
	private TextView alipayText;
	private ImageView jifenpayImg;
	private ImageView alipayImg;

	private ImageView iconImg;

	/**
	 * Reply of the order request, kept so the payment-confirm dialog can later read the order
	 * number under "order" then "num".
	 */
	private Map orderDataMap;
	/**
	 * Payment code sent as "paytype": "5" while the points option is selected, "2" while Alipay is
	 * selected. It starts on points, and setData switches it to "2" when the user's points fall
	 * short.
	 */
	private String paytype = "5";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_express_detail);
		id = getIntent().getStringExtra("id");
		initView();
		// Opens the progress dialog; mHandler closes it once the reply arrives.
		requestData(true);
	}
	
	@Override
	public void initView() 
	{
		titleBackFragment = new TitleBackFragment().newInstance("我的快递","");
		addTitleFragment(titleBackFragment);
		paymentText = (TextView) findViewById(R.id.my_express_detail_payment);
		jifenText = (TextView) findViewById(R.id.my_express_detail_jifen);
		addressText = (TextView) findViewById(R.id.my_express_detail_address);
		timeText = (TextView) findViewById(R.id.my_express_detail_time);
		ruleText = (TextView) findViewById(R.id.my_express_detail_rule);
		timeChoiceImg = (ImageView) findViewById(R.id.my_express_detail_choiceTime);
		submitBtn = (Button) findViewById(R.id.my_express_detail_submit);
		backBtn = (Button) findViewById(R.id.my_express_detail_back);
		jifenpayLayout = (LinearLayout) findViewById(R.id.my_express_detail_jifenpay_layout);
		alipayLayout = (LinearLayout) findViewById(R.id.my_express_detail_alipay_layout);
		jifenpayText = (TextView) findViewById(R.id.my_express_detail_jifenpay_text);
		alipayText = (TextView) findViewById(R.id.my_express_detail_alipay_text);
		jifenpayImg = (ImageView) findViewById(R.id.my_express_detail_jifenpay_img);
		alipayImg = (ImageView) findViewById(R.id.my_express_detail_alipay_img);
		
		iconImg = (ImageView) findViewById(R.id.my_express_detail_icon);
		// 默认支付方式为：积分支付
		timeChoiceImg.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		jifenpayLayout.setOnClickListener(this);
		// Both payment layouts act as clickable rows, and onClick moves the orange highlight and
		// tick between them.
		alipayLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.my_express_detail_choiceTime:
			// The picker opens only once the detail has loaded with at least one delivery time;
			// otherwise the tap does nothing.
			if(allData != null && allData.getDeliveryTime() != null && allData.getDeliveryTime().size() != 0)
			{ 
				showDialog(allData.getDeliveryTime().toArray(new String[allData.getDeliveryTime().size()]));
			}			
			break;
		case R.id.my_express_detail_jifenpay_layout:
			// Points are compared as integers. With 80 points against a price of 100, the toast
			// shows and paytype keeps its current value.
			if(allData != null && allData.getData() != null && Integer.valueOf(allData.getData().getUserIntegral()) < Integer.valueOf(allData.getData().getExpress_integral()))
			{
				TUtils.showToast(context, "您当前剩余积分不足，请选择其他支付方式");
				return;
			}
			paytype = "5";
			jifenpayImg.setVisibility(View.VISIBLE);
			jifenpayText.setTextColor(resources.getColor(R.color.orange));
			jifenpayLayout.setBackgroundResource(R.drawable.common_orange_light_circle_bg);
			alipayImg.setVisibility(View.INVISIBLE);
			alipayText.setTextColor(resources.getColor(R.color.TextColorGray));
			alipayLayout.setBackgroundResource(R.drawable.common_gray_light_circle_bg);
			break;

			
		case R.id.my_express_detail_alipay_layout:
			paytype = "2";
			alipayImg.setVisibility(View.VISIBLE);
			alipayText.setTextColor(resources.getColor(R.color.orange));
			alipayLayout.setBackgroundResource(R.drawable.common_orange_light_circle_bg);
			jifenpayImg.setVisibility(View.INVISIBLE);
			jifenpayText.setTextColor(resources.getColor(R.color.TextColorGray));
			jifenpayLayout.setBackgroundResource(R.drawable.common_gray_light_circle_bg);
			break;
		case R.id.my_express_detail_submit:
			// requestPayData itself checks that a delivery time was chosen.
			requestPayData(true);
			break;
		case R.id.my_express_detail_back:
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void setData() 
	{
		//加载图片
		ImageLoader.getInstance().displayImage(allData.getRecommend().getMpic(), iconImg, Config.IMAGE_OPTIONS);
		
		// 改变字体颜色
		String sameStr =allData.getData().getExpress_integral()+"积分或￥"+allData.getData().getExpress_fee()+"元";
		SpannableStringBuilder style = new SpannableStringBuilder(sameStr);
		ForegroundColorSpan blackColor = new ForegroundColorSpan(resources.getColor(R.color.orange)); // 改成橘色
		ForegroundColorSpan redColor = new ForegroundColorSpan(resources.getColor(R.color.orange)); // 改成橘色
		// 积分数值——》橘色
		style.setSpan(blackColor, 0, allData.getData().getExpress_integral().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 金额——》橘色
		style.setSpan(redColor, allData.getData().getExpress_integral().length()+3, sameStr.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		paymentText.setText(style);
		// When the user cannot cover the points price, their points total turns orange and Alipay
		// is preselected, the same as the Alipay click branch.
		if(allData != null && allData.getData() != null && Integer.valueOf(allData.getData().getUserIntegral()) < Integer.valueOf(allData.getData().getExpress_integral()))
		{
			jifenText.setTextColor(resources.getColor(R.color.orange));
			paytype = "2";
			alipayImg.setVisibility(View.VISIBLE);
			alipayText.setTextColor(resources.getColor(R.color.orange));
			alipayLayout.setBackgroundResource(R.drawable.common_orange_light_circle_bg);
			jifenpayImg.setVisibility(View.INVISIBLE);
			jifenpayText.setTextColor(resources.getColor(R.color.TextColorGray));
			jifenpayLayout.setBackgroundResource(R.drawable.common_gray_light_circle_bg);
		}	
		jifenText.setText(allData.getData().getUserIntegral());
		addressText.setText(allData.getData().getAddress());
		// 如果规则不为空
		if(!TextUtils.isEmpty(allData.getRule()))
		{ 
			ruleText.setText(allData.getRule());
		}
	}

	@Override
	public void requestData(boolean isShow)
	{
		if (isShow) 
		{
			TUtils.openPragressDialog(context, "加载中...");
		}
		HashMap <String,String> map = new HashMap<String, String>();
		map.put("m", "mobile");
		map.put("c", "Expressage");
		map.put("a", "PayExpressage");
		// Detail request; its reply is delivered to mHandler as message 2004.
		map.put("id", id);
		map.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
		run.exec(mHandler, 2004);
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 2004:
				try 
				{
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// The reply map is serialised back to JSON and parsed into the typed model. A
					// parse failure shows a toast and leaves allData as it was.
					String jsonStr = gson.toJson(map);
					allData = gson.fromJson(jsonStr, ExpressDetailData.class);
				} catch (Exception e) 
				{
					TUtils.showToast(context, "呜呜~加载失败了~");
				}
				if(allData != null && allData.getResultcode() == 1 )
				{
					setData();
				}
				break;
			case 1000:
				// Reply of OrderAdd from requestPayData; the next step depends on the paytype that
				// was sent.
				orderDataMap = (Map) msg.obj;
				if(paytype.equals("2"))
				{
					if(orderDataMap != null && orderDataMap.size() != 0)
					{
						// Alipay receives the order number (used twice), the title, the fee from
						// the detail and the server's notify URL. Its outcome comes back as
						// message 1001.
						AliPayHelp aliPayHelp = new AliPayHelp(MyExpressDetailActivity.this,((HashMap)orderDataMap.get("order")).get("num").toString(),
								"我的快递",((HashMap)orderDataMap.get("order")).get("num").toString(), allData.getData().getExpress_fee(), ((HashMap)orderDataMap.get("order")).get("notify_url").toString());
						aliPayHelp.exec(mHandler, 1001);
					}
					
				} else if (paytype.equals("5"))
				{
					if(orderDataMap != null && orderDataMap.size() != 0)
					{
						// For points, the order call itself is the payment, so result code "1"
						// goes straight to the success screen with the detail's hint.
						if(orderDataMap.get("resultcode").toString().equals("1"))
						{
							intent = new Intent(context, MyExpressSuccessActivity.class);
							intent.putExtra("hint", allData.getHint());
							startActivity(intent);
							finish();
						} else 
						{
							TUtils.showToast(context, orderDataMap.get("info").toString());
						}
					} 
					
				} 
				break;
			case 1001:
				if(msg.obj != null)
				{
					// Wraps the Alipay result string. Only the result text "操作成功" counts as
					// success; anything else asks the user whether they paid.
					Result resultObj = new Result((String)msg.obj);
					if(resultObj.getResult().equals("操作成功"))
					{
						intent = new Intent(context, MyExpressSuccessActivity.class);
						intent.putExtra("hint", allData.getHint());
						startActivity(intent);
						finish();
					} else 
					{
						showIsPayDialog();
					}
				}
				
				break;
			case 1002:
				// Reply of the delayed AndroidPaySyn check. A parse failure leaves baseData null
				// and falls through to the toast.
				BaseData baseData = null;
				try {
					baseData = gson.fromJson(gson.toJson(msg.obj), BaseData.class);
				} catch (Exception e) {
				}
				if(baseData != null && baseData.getResultcode() == 1 )
				{
					intent = new Intent(context, MyExpressSuccessActivity.class);
					intent.putExtra("hint", allData.getHint());
					startActivity(intent);
					finish();
				} else 
				{
					TUtils.showToast(context, baseData != null ? baseData.getInfo() : "呜呜~加载失败了~");
				}
				break;
			default:
				break;
			}
			// Runs after every message code, including codes not handled above.
			TUtils.closePragressDialog();
		}
	}; 
	
	public void requestPayData(boolean isShow)
	{
		// An empty delivery time blocks the order; this text is only set from the time-picker
		// dialog.
		if(TextUtils.isEmpty(timeText.getText().toString()))
		{
			TUtils.showToast(context, "请选择送货上门时间");
		} else 
		{
			if (isShow) 
			{
				TUtils.openPragressDialog(context, "加载中...");
			}
			HashMap <String,String> map = new HashMap<String, String>();
			map.put("m", "mobile");
			map.put("c", "Expressage");
			map.put("a", "OrderAdd");
			map.put("id", id);
			map.put("uid", UserMode.getEntity(this).uid);
			// Carries the selected payment code; the reply arrives as message 1000.
			map.put("paytype", paytype);
			map.put("deliveryTime", timeText.getText().toString());
			ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
			run.exec(mHandler, 1000);
		}
	}
	
	/**
	 * Asks the server to confirm payment of the given order number after a 1500 ms delay, and the
	 * reply arrives as message 1002. The progress dialog opens at once, before the delay starts.
	 */
	public void requestResultData(boolean isShow, final String orderNumber)
	{
		if (isShow) 
		{
			TUtils.openPragressDialog(context, "加载中...");
		}
		// Bound to the calling thread's looper, which here is the UI thread, because the call
		// comes from the dialog button.
		Handler handler = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				HashMap <String,String> map = new HashMap<String, String>();
				map.put("m", "mobile");
				map.put("c", "Expressage");
				map.put("a", "AndroidPaySyn");
				map.put("num", orderNumber);
				map.put("uid", UserMode.getEntity(context).uid);
				ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php",map,1,2);
				run.exec(mHandler, 1002);
			}
		};
		handler.postDelayed(run, 1500L);
	}

	@Override
	public void showFragment(Fragment fragment) {}
	
	private void showDialog(final String[] items)
	{
		// 列表中只显示较长时间文本的前10个字符
		String[] showitems = new String[items.length];
		for (int i = 0; i < items.length; i++) 
		{
			// Times longer than 11 chars show only their first 10 in the list, so a 16-char entry
			// shows 10 and an 11-char entry shows whole.
			if(items[i].length() > 11)
			{
				showitems[i] = items[i].substring(0, 10);
			} else 
			{
				showitems[i] = items[i];
			}
		}
		// 创建构造器
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 设置参数
		builder.setTitle("请选择送货上门时间"); // 设置标题
		builder.setItems(showitems, new DialogInterface.OnClickListener() 
		{ // 设置内容
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{ // 设置事件监听
						// which indexes the original array, so timeText receives the untruncated
						// time that requestPayData sends.
						timeText.setText(items[which]);
					}
		});
		// 创建对话框
		AlertDialog dialog = builder.create(); // 创建AlertDialog对象
		dialog.show(); // 显示对话框
	}
	
	private void showIsPayDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage("是否支付完成？"); 
		dialog.setPositiveButton("支付完成", new DialogInterface.OnClickListener() 
		{  // 按钮，实际上相当于"确定"按钮 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses the order number from the last OrderAdd reply; with no stored reply the
					// button does nothing.
					if(orderDataMap != null && orderDataMap.size() != 0)
					{
						requestResultData(true, "" + ((HashMap)orderDataMap.get("order")).get("num"));
					}
				}
		});
		// Only closes the dialog; the order stays unconfirmed on this screen.
		dialog.setNegativeButton("支付出现问题", new DialogInterface.OnClickListener() { // 按钮，取消按钮 
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
		});
		// Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons must
		// be pressed.
		dialog.setCancelable(false);
		dialog.create().show();
	}
}
