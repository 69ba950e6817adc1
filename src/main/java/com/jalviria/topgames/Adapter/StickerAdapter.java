/*
 * Fills a grid of sticker categories, genres or labels as chosen by pType. Each cell shows a name
 * from pValues and three images loaded through Universal Image Loader. The image numbers are
 * mIndex + position, so mIndex sets the numbering base for the type and the position picks the
 * category. A tap on a cell's region opens the genre or label screen with the cell's grid position
 * as its tab, while the grid itself reports every item as disabled. An image shown for the first
 * time fades in through a listener shared by all adapters.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_GENRE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_LABEL;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalviria.topgames.Activity.GenreActivity;
import com.jalviria.topgames.Activity.LabelActivity;
import com.jalviria.topgames.Fragments.StickerFragment;
import com.jalviria.topgames.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * StickerAdapter
 * - grid of stickers with three label images each
 */
public class StickerAdapter extends ArrayAdapter<String> {

    /**
     * Sticker type constant; it picks both the image number base and the activity opened on a tap.
     */
    private int mType;
    /**
     * Base of the image number: a label at position 4 loads images numbered 3005 and a genre at
     * position 4 loads 2004. Types other than genre and label leave it at 0.
     */
    private int mIndex;

    private final Context mContext;
    private GridView mGridView;
    private String[] mValues;

    // image loader
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions mImageDisplayOptions;
    private ImageLoader mImageLoader;


    /**
     * constructor
     * @param pFragment - current fragment
     * @param pContext - current context (current activity)
     * @param pGridView - current grid view
     * @param pValues - sticker names
     */
    public StickerAdapter(String pToken, StickerFragment pFragment, Context pContext, GridView pGridView, String[] pValues, int pType, ImageLoader pImageLoader) {
        super(pContext, R.layout.row_game, pValues);
        // image loader
        mImageLoader = pImageLoader;
        // While loading, each view shows the stub; an empty URI shows the empty image and a failed
        // load shows the error image. Results are cached in memory and on disk, and
        // SimpleBitmapDisplayer sets the bitmap without animation, leaving any fade-in to the
        // listener.
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)          // resource or drawable
                .showImageForEmptyUri(R.drawable.ic_empty)  // resource or drawable
                .showImageOnFail(R.drawable.ic_error)       // resource or drawable
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // initialization
        mGridView = pGridView;
        mValues = pValues;
        mContext = pContext;
        mType = pType;
        if (mType == TAB_STICKER_GENRE) {
            mIndex = 2000;
        } else if (mType == TAB_STICKER_LABEL) {
            mIndex = 3001;
        }
    }

    /**
     * GetView realization
     * @param pPosition - row in list
     * @param pConvertView - row in list to recycle
     * @param pParent - parent view group
     * @return changed row
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        View rowView = pConvertView;
        RowViewHolder holder;
        // Every bind requests all three images for the current position, so a recycled cell always
        // gets the images of the category it now shows.
        if (rowView == null) {
            // 2. Get a new instance of the row layout view
            rowView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_sticker, pParent, false);
            // Hold the view objects in an object,
            // so they don't need to be re-fetched
            holder = new RowViewHolder();
            holder.mItem = pPosition;
            holder.mImageIcon_1 = (ImageView) rowView.findViewById(R.id.ic_game_1);
            holder.mImageIcon_2 = (ImageView) rowView.findViewById(R.id.ic_game_2);
            holder.mImageIcon_3 = (ImageView) rowView.findViewById(R.id.ic_game_3);
            holder.mTextName = (TextView) rowView.findViewById(R.id.text_name);
            holder.mRegionAll = (LinearLayout) rowView.findViewById(R.id.region_all);
            // The click listener sits on the region inside the cell, because isEnabled returns
            // false for every grid item.
            holder.mRegionAll.setOnClickListener(mOnRegionAllClickListener);
        } else {
            // 3. Avoid re-querying the ui, since it's expensive
            holder = (RowViewHolder) rowView.getTag();
        }
        // 4. Insert new data
        holder.mTextName.setText(mValues[pPosition]);
        // 4.1 Insert image
        String urlStr = "http://images.example/topgames/labels/label-" + String.valueOf(mIndex + pPosition) + "-1.png";
        // Image n of a cell is the file label-<number>-n.png, where number is mIndex + pPosition;
        // for the label type at position 0 the files are label-3001-1.png to label-3001-3.png.
        mImageLoader.displayImage(urlStr, holder.mImageIcon_1, mImageDisplayOptions, animateFirstListener);
        urlStr = "http://images.example/topgames/labels/label-" + String.valueOf(mIndex + pPosition) + "-2.png";
        mImageLoader.displayImage(urlStr, holder.mImageIcon_2, mImageDisplayOptions, animateFirstListener);
        urlStr = "http://images.example/topgames/labels/label-" + String.valueOf(mIndex + pPosition) + "-3.png";
        mImageLoader.displayImage(urlStr, holder.mImageIcon_3, mImageDisplayOptions, animateFirstListener);
        // 5. Update UI
        rowView.setTag(holder);
        // Return row
        return rowView;
    }

    /**
     * ViewHolder for one row in list
     */
    protected static class RowViewHolder {
        int mItem;
        LinearLayout mRegionAll;
        ImageView mImageIcon_1;
        ImageView mImageIcon_2;
        ImageView mImageIcon_3;
        TextView mTextName;
    }

    /**
     * Event handler - click on region all
     */
    private View.OnClickListener mOnRegionAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            // Show activity for position in list
            int position = mGridView.getPositionForView(pView);
            // Types other than genre and label leave intent null, so the tap does nothing.
            Intent intent = null;
            if (mType == TAB_STICKER_GENRE) {
                intent = new Intent(mContext, GenreActivity.class);
            } else if (mType == TAB_STICKER_LABEL) {
                intent = new Intent(mContext, LabelActivity.class);
            }
            if (intent != null) {
                // The grid position, not the image number, goes to the activity as its "tab"
                // extra.
                intent.putExtra("tab", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * image loader
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so all adapters share one record of displayed URIs and loader
         * callbacks from any thread can add to it; entries are only ever added, once per completed
         * load.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completion for a URI fades the image in over 500 ms; a later one, such
                // as a recycled cell loading the same image from cache, sets the bitmap at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
                displayedImages.add(imageUri);
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every item reports itself disabled, so the grid does not select or click cells on its
        // own; taps are handled only by the region listener.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
