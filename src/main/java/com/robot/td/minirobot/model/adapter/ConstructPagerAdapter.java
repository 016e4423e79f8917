/*
 * Builds one full-size ImageView per pager item, decoding the picture from a raw resource id when
 * the item is an Integer and from a file path when it is a String. Each decoded bitmap is stored
 * in a static map under the item's string key. When the pager destroys a page, recycleItem
 * rebuilds that key from the item at the same position, takes the bitmap out of the map and
 * recycles it. Because the map is static, it is shared by every instance of this adapter.
 */
package com.robot.td.minirobot.model.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.robot.td.minirobot.base.BasePagerAdapter;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ConstructPagerAdapter extends BasePagerAdapter<Object> {
    public static HashMap<String ,Bitmap> bitmaps=new HashMap<>();

    @Override
    public View createView(Object data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置图片属性
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, which halves
        // the memory of each page but drops alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        Bitmap temp = null;
        // An Integer is opened as a raw resource stream, and try-with-resources closes it even
        // when decoding fails; a String goes straight to decodeFile.
        if(data instanceof Integer){
            try (InputStream is = ResUtils.getResources().openRawResource((Integer) data)) {
                temp = BitmapFactory.decodeStream(is, null, opt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(data instanceof String){
            temp = BitmapFactory.decodeFile((String) data,opt);
        }


        // Registering the bitmap here is what lets recycleItem find and free it once the page is
        // destroyed.
        bitmaps.put(keyOf(data),temp);
        imageView.setImageBitmap(temp);

        return imageView;
    }
    /**
     * For example, resource id 2131230720 becomes the key "2131230720" and a path is used
     * unchanged, so ids and paths share one key space.
     */
    public final String keyOf(Object data){

        if(data instanceof Integer){
            return  data+"";
        }
        return (String) data;
    }
    /**
     * The base class detaches the page first, and only then is its bitmap recycled, so the view is
     * no longer shown when its pixels are freed.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
        recycleItem(position);
    }
    public  void recycleItem(int position){
        Object data = items.get(position);
        // remove rather than get means a second call for the same item finds null and does not
        // recycle twice.
        Bitmap bitmap = bitmaps.remove(keyOf(data));
        if(bitmap!=null){
            bitmap.recycle();
            LogUtils.error("recycle item");
        }

    }
}
