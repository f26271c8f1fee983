/*
 * Binds EmojiEntity items to list rows, showing in each row's emoji_img view the PNG asset at
 * res/emoji1/<emoji name>.png.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.bean.EmojiEntity;
import com.ds.voicesprite.R;

import java.io.InputStream;
import java.util.List;

public class EmojiInputAdapter extends BaseQuickAdapter<EmojiEntity, BaseViewHolder> {
    private Context context;

    public EmojiInputAdapter(Context context, List<EmojiEntity> data) {
        super(R.layout.item_emoji_input, data);
        this.context = context;
    }

    /**
     * Decodes the bitmap from assets on every bind, with no caching, and try-with-resources closes
     * the stream. A missing asset only prints the stack trace, so the view keeps whatever image it
     * had before.
     */
    @Override
    protected void convert(BaseViewHolder helper, EmojiEntity item) {
        ImageView imageView = helper.getView(R.id.emoji_img);
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream_gift = assetManager.open("res/emoji1/"+item.getEmojiName()+".png")) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream_gift));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
