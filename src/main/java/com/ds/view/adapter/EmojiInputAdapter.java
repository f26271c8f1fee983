/*
 * Fills an emoji grid. Each bind opens a PNG from the app assets named after the entity, decodes
 * it into a bitmap and sets it on the row's image view.
 */
package com.ds.view.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.bean.EmojiEntity;
import com.ds.voicesprite.R;

import java.io.InputStream;
import java.util.List;

public class EmojiInputAdapter extends BaseQuickAdapter<EmojiEntity, BaseViewHolder> {

    private final Context context;

    //EmojiInputAdapter 是我们自定义的子类adapter 他会传入一个list泛型数据
    public EmojiInputAdapter(Context context, List<EmojiEntity> data) {
        super(R.layout.item_emoji_input, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, EmojiEntity item) {

        /*根据View的id 设置数据内容等*/
        ImageView emojiImg = holder.getView(R.id.emoji_img);

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            // The path is built from the name; for example, "smile" opens "res/emoji1/smile.png".
            inputStream = assetManager.open("res/emoji1/"+item.getEmojiName()+".png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            emojiImg.setImageBitmap(bitmap);
        } catch (Exception e) {
            // A missing or unreadable asset is only logged, so the image view keeps the bitmap
            // from its previous item.
            e.printStackTrace();
        } finally {
            // The stream is closed here whether or not decoding succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
