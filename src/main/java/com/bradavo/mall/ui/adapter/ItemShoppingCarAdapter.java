/*
 * Backs the shopping-cart list and keeps two maps keyed by goods id beside the row data:
 * goodsCheced holds the selection state and goodsCount holds the displayed quantity. The
 * constructors fill both maps from datas, and AddCheckState/AddCountState extend them for appended
 * rows. getView reads both maps, so each goods id in datas needs an entry in each before its row
 * is drawn. Plus and minus clicks only report the requested count to CountChangeListener; checkbox
 * changes update goodsCheced and report signed price and saving deltas to CheckChangeListener.
 * getTotalSalePrice and getCheckTotalPrice recompute totals from datas when called.
 */
package com.bradavo.mall.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.model.order.PriceShopCar;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.fragment.ShoppingCarFragment;
import com.bradavo.mall.utils.PayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车Adapter
 */
public class ItemShoppingCarAdapter extends SimpleBaseAdapter<ItemShoppingCarGoods> {

    /**
     * Receives signed sale-total and saving deltas only when a row's stored selection actually
     * flips.
     */
    private ShoppingCarFragment.CheckChangeListener mCheckListener;

    /**
     * Receives the new quantity requested by the plus and minus buttons, together with unit price
     * deltas.
     */
    private ShoppingCarFragment.CountChangeListener mCountListener;

    /**
     * When this is set and editChange() returns true, the plus and minus buttons show a tip
     * instead of reporting a count.
     */
    private ShoppingCarFragment.EditChangeListener mEditListener;

    private BitmapHelp bitmapHelp;

    /**
     * Returns the live map, so a caller's changes directly affect later binds and
     * getCheckTotalPrice.
     */
    public HashMap<String, Boolean> getGoodsCheced() {
        return goodsCheced;
    }

    public ShoppingCarFragment.CountChangeListener getmCountListener() {
        return mCountListener;
    }

    public void setmCountListener(
            ShoppingCarFragment.CountChangeListener mCountListener) {
        this.mCountListener = mCountListener;
    }

    /**
     * Copies the argument first, so passing the adapter's own map (from getGoodsCheced) survives
     * the clear. It then redraws so the checkboxes follow the new state.
     */
    public void setGoodsCheced(HashMap<String, Boolean> goodsCheced) {
        HashMap<String, Boolean> copy = new HashMap<String, Boolean>(goodsCheced);
        this.goodsCheced.clear();
        this.goodsCheced.putAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Maps goods id to its selected flag; two rows with the same goods id share one flag.
     */
    private HashMap<String, Boolean> goodsCheced = new HashMap<String, Boolean>();
    /**
     * Maps goods id to the quantity shown in its row, parsed from each item's num string.
     */
    private HashMap<String, Integer> goodsCount = new HashMap<String, Integer>();

    public HashMap<String, Integer> getGoodsCount() {
        return goodsCount;
    }

    /**
     * Replaces the map reference without redrawing, so the rows show the new counts only on the
     * next notifyDataSetChanged.
     */
    public void setGoodsCount(HashMap<String, Integer> goodsCount) {
        this.goodsCount = goodsCount;
    }

    /**
     * Resets every row in datas to unselected; ids that exist only in the old map are dropped by
     * the clear.
     */
    public void initCheckState() {
        goodsCheced.clear();
        for (int i = 0; i < datas.size(); i++) {
            ItemShoppingCarGoods item = datas.get(i);
            goodsCheced.put(item.getGoodid(), false);
        }
    }

    /**
     * Reloads all counts from datas; Integer.parseInt throws NumberFormatException on a
     * non-numeric num.
     */
    public void initCountState() {
        goodsCount.clear();
        for (int i = 0; i < datas.size(); i++) {
            ItemShoppingCarGoods item = datas.get(i);
            goodsCount.put(item.getGoodid(), Integer.parseInt(datas.get(i).getNum()));
        }
    }

    /**
     * Adds or overwrites counts for appended rows without clearing the existing entries.
     */
    public void AddCountState(List<ItemShoppingCarGoods> addDatas) {
        for (int i = 0; i < addDatas.size(); i++) {
            ItemShoppingCarGoods item = addDatas.get(i);
            goodsCount.put(item.getGoodid(), Integer.parseInt(item.getNum()));
        }
    }

    /**
     * Marks appended rows as unselected; an id that is already present is reset to false.
     */
    public void AddCheckState(List<ItemShoppingCarGoods> addDatas) {
        for (int i = 0; i < addDatas.size(); i++) {
            ItemShoppingCarGoods item = addDatas.get(i);
            goodsCheced.put(item.getGoodid(), false);
        }
    }

    public ItemShoppingCarAdapter(Context context,
                                  List<ItemShoppingCarGoods> datas) {
        super(context, datas);
        initCheckState();
        initCountState();
        bitmapHelp = BitmapHelp.newInstance(context);
    }

    public ItemShoppingCarAdapter(Context context,
                                  List<ItemShoppingCarGoods> datas,
                                  ShoppingCarFragment.CheckChangeListener mCheckListener,
                                  ShoppingCarFragment.CountChangeListener mCountListener) {

        // Sets the check and count listeners but not mEditListener, so the plus and minus buttons
        // skip the edit-mode check.
        super(context, datas);
        this.mCheckListener = mCheckListener;
        this.mCountListener = mCountListener;
        initCheckState();
        initCountState();
        bitmapHelp = BitmapHelp.newInstance(context);
    }

    /**
     * Only this constructor sets mEditListener; without one the count buttons take no edit mode.
     */
    public ItemShoppingCarAdapter(Context context,
                                  List<ItemShoppingCarGoods> datas,
                                  ShoppingCarFragment.CheckChangeListener mCheckListener,
                                  ShoppingCarFragment.CountChangeListener mCountListener,
                                  ShoppingCarFragment.EditChangeListener mEditListener) {

        super(context, datas);
        this.mCheckListener = mCheckListener;
        this.mCountListener = mCountListener;
        this.mEditListener = mEditListener;
        initCheckState();
        initCountState();
        bitmapHelp = BitmapHelp.newInstance(context);
    }

    /**
     * 获取总价格
     */
    public PriceShopCar getTotalSalePrice() {
        // Sums over every row, selected or not. For price "12.00", saleprice "10.00" and num "3",
        // the sale total is 30.0 and the saving is 36.0 - 30.0 = 6.0. Both totals accumulate
        // through PayUtils.add.
        double price = 0.00;
        double saveprice = 0.00;
        for (int i = 0; i < datas.size(); i++) {
            ItemShoppingCarGoods item = datas.get(i);
            int perNum = Integer.parseInt(item.getNum());
            double price_orginal = Double.parseDouble(item.getPrice());
            double price_sale = Double.parseDouble(item.getSaleprice());
            double total_price_orginal = price_orginal * perNum;
            double total_price_sale = price_sale * perNum;
            double total_save_money = PayUtils.sub(total_price_orginal,
                    total_price_sale);
            price = PayUtils.add(price, total_price_sale);
            saveprice = PayUtils.add(saveprice, total_save_money);
        }
        return new PriceShopCar(price, saveprice);
    }

    /**
     * Totals only the selected rows, using the same arithmetic as getTotalSalePrice. Quantities
     * come from each item's num, not from goodsCount.
     */
    public PriceShopCar getCheckTotalPrice() {
        double price = 0.00;
        double saveprice = 0.00;
        ArrayList<String> allCheckId = new ArrayList<String>();
        // First collects the ids whose flag is true; the map's iteration order does not change the
        // sums.
        Iterator<Map.Entry<String, Boolean>> iter = goodsCheced.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Boolean> entry = iter.next();
            if (entry.getValue()) {
                allCheckId.add(entry.getKey());
            }
        }
        // Each selected id is matched against every row, so two rows with the same goods id are
        // both counted. A selected id with no row in datas adds nothing.
        for (int i = 0; i < allCheckId.size(); i++) {
            for (int j = 0; j < datas.size(); j++) {
                if (allCheckId.get(i).equals(datas.get(j).getGoodid())) {
                    ItemShoppingCarGoods item = datas.get(j);
                    int perNum = Integer.parseInt(item.getNum());
                    double price_orginal = Double.parseDouble(item.getPrice());
                    double price_sale = Double.parseDouble(item.getSaleprice());
                    double total_price_orginal = price_orginal * perNum;
                    double total_price_sale = price_sale * perNum;
                    double total_save_money = PayUtils.sub(total_price_orginal,
                            total_price_sale);
                    price = PayUtils.add(price, total_price_sale);
                    saveprice = PayUtils.add(saveprice, total_save_money);
                }
            }
        }
        return new PriceShopCar(price, saveprice);
    }

    /**
     * Writes the flag for every row and redraws. No checkChange call results, because each
     * rebind's setChecked finds the map already holding that value. Totals therefore have to be
     * recomputed separately, for instance with getCheckTotalPrice.
     */
    public void selectAll(boolean checked) {
        for (int i = 0; i < datas.size(); i++) {
            goodsCheced.put(datas.get(i).getGoodid(), checked);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_shoppingcar,
                    null);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.shopcar_tv_name);
            viewHolder.namedesc = (TextView) convertView
                    .findViewById(R.id.shopcar_tv_namedesc);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.shopcar_tv_price);
            viewHolder.orginalPrice = (TextView) convertView
                    .findViewById(R.id.shopcar_tv_originalprice);
            viewHolder.num = (TextView) convertView
                    .findViewById(R.id.shopcar_tv_num);
            viewHolder.checkbox = (CheckBox) convertView
                    .findViewById(R.id.shopcar_checkbox_item);
            viewHolder.v_add = (LinearLayout) convertView
                    .findViewById(R.id.shopcar_llayout_add);
            viewHolder.v_surplus = (LinearLayout) convertView
                    .findViewById(R.id.shopcar_llayout_surplus);
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.shopcar_img_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row values are recomputed from the item's strings on every bind; each parse throws
        // NumberFormatException on a non-numeric value.
        final ItemShoppingCarGoods item = datas.get(position);
        if (item != null) {
            int perNum = Integer.parseInt(item.getNum());
            final double price_orginal = Double
                    .parseDouble(item.getPrice());
            final double price_sale = Double
                    .parseDouble(item.getSaleprice());
            // These line totals feed the checkbox deltas. Price 12.00, sale 10.00 and num 3 give
            // 36.0 and 30.0, a saving of 6.0.
            final double total_price_orginal = Double.parseDouble(item.getPrice()) * perNum;
            final double total_price_sale = Double
                    .parseDouble(item.getSaleprice()) * perNum;
            final double total_save_money = PayUtils.sub(total_price_orginal,
                    total_price_sale);
            viewHolder.name.setText(item.getName());
            viewHolder.namedesc.setText(item.getSpec() + item.getCompany() + "/份");
            // Prices are shown as plain double text after the currency prefix, so a sale price of
            // 10 appears as 10.0.
            viewHolder.price.setText(PayUtils.getRMb(c) + price_sale);
            viewHolder.num.setText(item.getNum());
            viewHolder.orginalPrice.setText(PayUtils.getRMb(c)
                    + price_orginal);
            bitmapHelp.display(viewHolder.img, item.getMasterpic());
            Log.i("Gson", "bitmap" + item.getMasterpic());
            // Unboxing needs a goodsCount entry for this id; a missing id throws
            // NullPointerException. A positive count replaces the num text set above.
            final int mCount = goodsCount.get(item.getGoodid());
            final int countflag = mCount;
            if (countflag > 0) {
                viewHolder.num.setText(countflag + "");
            }
            viewHolder.v_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In edit mode, counting is blocked and a tip is shown instead.
                    if (mEditListener != null && mEditListener.editChange()) {
                        Toast.makeText(
                                c,
                                c.getResources().getString(
                                        R.string.tips_shopcar_edit),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends count + 1 with the unit sale price and unit saving as positive
                        // deltas, so prices 12.00 and 10.00 at count 3 send (4, 10.0, 2.0). The
                        // count was captured at bind time, so the row shows the new value only
                        // after a rebind.
                        double _price = PayUtils.sub(price_orginal, price_sale);
                        mCountListener.doCountChange(item.getGoodid(),
                                countflag + 1, price_sale, _price);
                    }
                }
            });
            viewHolder.v_surplus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEditListener != null && mEditListener.editChange()) {
                        Toast.makeText(
                                c,
                                c.getResources().getString(
                                        R.string.tips_shopcar_edit),
                                Toast.LENGTH_SHORT).show();
                    } else if (countflag == 1) {
                        // The minimum quantity is one: at count 1 the minus button only shows a
                        // tip.
                        Toast.makeText(
                                c,
                                c.getResources().getString(
                                        R.string.tips_shopcar_atleastone),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        double _price = PayUtils.sub(price_orginal, price_sale);
                        // Sends the same deltas as the plus button but negated, so the example
                        // above sends (2, -10.0, -2.0).
                        mCountListener.doCountChange(item.getGoodid(),
                                countflag - 1, -(price_sale), -(_price));
                    }

                }
            });
            // The listener is attached before setChecked below, so a recycled checkbox's old
            // listener cannot fire for the previous row's goods id. The new listener fires with
            // the stored value and sends no delta.
            viewHolder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The previous flag decides whether a callback fires, so setting a
                            // checkbox to the state already stored sends nothing. This keeps the
                            // running totals from counting a row twice.
                            boolean hascheck = goodsCheced.get(item
                                    .getGoodid());
                            if (isChecked) {
                                goodsCheced.put(item.getGoodid(), true);
                                if (!hascheck) {
                                    // Adds this row's line totals once, when it turns from
                                    // unselected to selected.
                                    mCheckListener.checkChange(total_price_sale,
                                            total_save_money);
                                }
                            } else {
                                goodsCheced.put(item.getGoodid(), false);
                                if (hascheck) {
                                    // Subtracts the same totals once, when it turns from selected
                                    // to unselected.
                                    mCheckListener.checkChange(
                                            -(total_price_sale),
                                            -(total_save_money));
                                }
                            }
                        }
                    });
            // A null flag leaves the checkbox as the recycled view had it.
            Boolean flag = goodsCheced.get(item.getGoodid());
            if (flag != null) {
                viewHolder.checkbox.setChecked(flag);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        private TextView name;
        private TextView namedesc;
        private TextView price;
        private TextView orginalPrice;
        private LinearLayout v_add;
        private LinearLayout v_surplus;
        private TextView num;
        private CheckBox checkbox;
        private ImageView img;
    }

}
