package com.teltenor.core.unit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltenor.core.base.ThinkActionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teltenor.core.img.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * UI基础工具类
 * 
 * 
 */
public class ThinkUI {
    private final static String TAG = ThinkUI.class.getSimpleName();

    private static Handler shared_handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return shared_handler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * [非主线程运行时抛出异常].
     */
    public static void assertInMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("Main thread assertion failed");
        }
    }

    /**
     * [回收图片]. <p>
     * [防止图片多次回收]
     * @param bm
     */
    public static void recycleBitmap(Bitmap bm) {
        // Null is ignored, and an already recycled bitmap is not recycled again.
        if (bm != null) {
            if (bm.isRecycled()) {
                ThinkLog.w("UIS", "Bitmap is recycled already?");
            } else {
                bm.recycle();
            }
        }
    }

    /**
     * [调用主线程方法].
     * @param c
     * @return
     * @throws Exception
     */
    public static <T> T callInMainThread(Callable<T> c) throws Exception {
        // On the main thread c runs at once. Otherwise it is posted to getHandler() and this
        // thread blocks in ft.get() until it finishes. A failure inside c comes back wrapped in
        // ExecutionException.
        if (isMainThread()) {
            // Already in main thread?
            return c.call();
        } else {
            FutureTask<T> ft = new FutureTask<T>(c);
            getHandler().post(ft);
            return ft.get();
        }
    }

    /**
     * [寻找view].
     * @param mRoot
     * @param resid
     * @return
     */
    public static <T> T findViewById(View mRoot, int resid) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) mRoot.findViewById(resid);
    }
    /**
     * [寻找activity根view].
     * @param activity
     * @param resid
     * @return
     */
    public static <T> T findViewById(Activity activity, int resid) {
        return (T) activity.findViewById(resid);
    }
    /**
     * 初始化view
     * @param context 上下文
     * @param imageLoader 图片加载类
     * @param mOption 图片选项
     * @param view 要填充的view
     * @param result 数据源
     */
    public static void Build(Context context, ImageLoader imageLoader, DisplayImageOptions mOption, View view, Map<String, Object> result){
        // No listeners, and the tag position is 0.
        Build(context,imageLoader,mOption,view,result,null,0);
    }
    /**
     * 初始化列表view
     * @param context 上下文
     * @param imageLoader 图片加载类
     * @param mOption 图片选项
     * @param view 要填充的view
     * @param result 数据源
     * @param mOnClickListener 点击事件
     * @param mOnCheckedChangeListener 选中事件
     * @param position 序列
     */
    public static void Build(Context context, ImageLoader imageLoader, DisplayImageOptions mOption,
                      View view,Map<String, Object> result, View.OnClickListener mOnClickListener,
                             CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener,int position){

        if(!ThinkActionManager.getCopyRight()){
            return;
        }
        int resid;//资源id
        String key;//数据源key 根据数据源的 key 构建成控件的 id 进行填充内容
        // Each data key names a view id in this package's "id" resources. getIdentifier yields 0
        // for an unknown name, and the key is skipped when no view carries that id.
        for (String mKey : result.keySet()) {
            key = mKey;
            //style内容格式为:_style_id_method key为固定数据绑定的标签
            if(key.startsWith("_style")){//寻找 "_style" 开头的数据元素
                //有 "_style" 开头就会为 view 对象赋值属性
                String[] items = key.split("_");//取得 id 及 setText
                //items[0] 字符串"" items[1] 字符串"style" items[2] id items[3] method
                if(items != null){
                    // "_style_title_setTextSize" splits into "", "style", "title", "setTextSize".
                    // An id or method name containing "_" yields more parts and is only logged.
                    if(items.length == 4){
                        String id = items[2];//图层id
                        String method = items[3];//xml属性映射的setX方法
                        Object value = result.get(key);
                        setViewProperty(context, view, id, method, value);
                    }else{
                        ThinkLog.e(TAG, "find  adapter build ui style length not 4 the value:"+items.length);
                    }
                }
                continue;
            }
            
            resid = context.getResources().getIdentifier(key, "id", context.getPackageName());
            String value;
            //兼容服务器未返回该值的情况
            if (result.get(key)==null) {
				value ="";
			}else {
				value = result.get(key).toString();
			}
            if(view.findViewById(resid) != null){
                //如果获取到了这个id就执行
            	{
            		// Button extends TextView and CompoundButton extends Button. A CheckBox
            		// therefore passes through the Button, TextView and CompoundButton branches,
            		// getting text, a click listener and a checked state.
            		if(view.findViewById(resid) instanceof Button){
            			// Values for which ThinkStringU.isBooleanType holds are not shown as text.
            			// Those values drive the checked state instead.
            			if(!ThinkStringU.isEmpty(value) && !ThinkStringU.isBooleanType(value)){
                            ((Button)findViewById(view, resid)).setText(value);
                        }
                        if(mOnClickListener != null){//是否监听
                            // The position tag lets one shared listener tell which row was
                            // clicked.
                            view.findViewById(resid).setTag(position);
                            //将标签和绑定的view.setTag(position)给view添加一个键值对
                            view.findViewById(resid).setOnClickListener(mOnClickListener);
                        }

                    }
            		if(view.findViewById(resid) instanceof TextView){ //如果是文本TextView
            			if(!ThinkStringU.isEmpty(value) && !ThinkStringU.isBooleanType(value))
                            ((TextView)findViewById(view, resid)).setText(value);
            		}
            		if(view.findViewById(resid) instanceof ImageView){//如果是图片ImageView
            			if (value==null) {
                            continue;
            	    		}
            			// A numeric value is taken as a drawable resource id, and anything else is
            			// handed to imageLoader. With no loader the image is left as it was.
            			if(ThinkStringU.isNumber(value))
            				((ImageView)findViewById(view, resid)).setImageResource(Integer.parseInt(value));
            			else{
            				if(imageLoader != null)
            					imageLoader.displayImage(value, (ImageView) findViewById(view, resid), mOption, null);
            			}
            		}
                    if(view.findViewById(resid) instanceof CompoundButton){/* 选择按钮 */    
                        CompoundButton mView = (CompoundButton)findViewById(view, resid);
                        // The listener is attached before setChecked, so a state change below
                        // already reaches the new listener.
                        if(mOnCheckedChangeListener != null){//是否监听
                            mView.setTag(position);//将标签和绑定的view.setTag(position)给view添加一个键值对
                            mView.setOnCheckedChangeListener(mOnCheckedChangeListener);
                        }
                        // The checked state is set on every call, so a reused row does not keep an
                        // old state.
                        if(ThinkStringU.isBoolean(value))
                            mView.setChecked(true);
                        else
                            mView.setChecked(false);
                    }
            	}
            }
        }
    }

    /**
     * 自己用于构建xml上属性到java对象属性之间的设置
     * @param context 上下文
     * @param view 填充的view
     * @param id id key
     * @param method 设置的方法名
     * @param value 设置的元素
     */
    private static void setViewProperty(Context context,View view,String id,String method,Object value){
        int valueid = context.getResources().getIdentifier(id, "id", context.getPackageName());
        View v = view.findViewById(valueid);
        if(v != null){
            recursive(method,value,v,v.getClass());
        }
    }

    /**
     * Searches the declared methods of the class, then of each superclass. Which method is found
     * is decided by name and a single parameter that can take the value, and the search stops
     * there. Only String, Integer and Boolean values are passed, and any other value type leaves
     * the method uncalled. setAccessible lets non-public setters be invoked. A failed invoke is
     * logged, not thrown.
     */
    private static void recursive(String _method,Object value,View v,Class _class){
        try {
            Method ms[] = _class.getDeclaredMethods(); //循环获取
            for (Method m : ms) {
                if(m.getName().equals(_method) && accepts(m, value)){
                    if(value instanceof String){
                        m.setAccessible(true);
                        m.invoke(v,value.toString());
                    }
                    if(value instanceof Integer){
                        m.setAccessible(true);
                        m.invoke(v,Integer.parseInt(value.toString()));
                    }
                    if(value instanceof Boolean){
                        m.setAccessible(true);
                        m.invoke(v,Boolean.parseBoolean(value.toString()));
                    }
                    return;
                }
            }
            Class clazz = _class.getSuperclass();
            if(clazz != null){
                recursive(_method,value,v,clazz);
            }
        } catch (IllegalAccessException e) {
            ThinkLog.e(TAG,"setViewProperty IllegalAccessException.....");
        } catch (IllegalArgumentException e) {
            ThinkLog.e(TAG,"setViewProperty IllegalArgumentException.....");
        } catch (InvocationTargetException e) {
            ThinkLog.e(TAG,"setViewProperty InvocationTargetException.....");
        }
    }

    private static boolean accepts(Method m, Object value){
        Class<?>[] types = m.getParameterTypes();
        if(types.length != 1) return false;
        Class<?> t = types[0];
        if(value instanceof String) return t.isAssignableFrom(String.class);
        if(value instanceof Integer) return t == int.class || t == long.class || t == float.class
                || t == double.class || t.isAssignableFrom(Integer.class);
        if(value instanceof Boolean) return t == boolean.class || t.isAssignableFrom(Boolean.class);
        return true;
    }

    /**
     * 初始化view
     * @param mContext 上下文
     * @param mLoader 图片加载器
     * @param mOption 图片选项
     * @param headView 头部布局
     * @param result 数据源
     * @param mOnClickListener 点击监听器
     * @param position 标签tag
     */
    public static void Build(Context mContext, ImageLoader mLoader, DisplayImageOptions mOption,
                             View headView, Map<String, Object> result, View.OnClickListener mOnClickListener,int position){
        // Same as the eight-argument form with no checked-change listener.
        Build(mContext,mLoader,mOption,headView,result,mOnClickListener,null,position);
    }

}
