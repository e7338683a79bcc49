/*
 * Shows captured pictures as removable cards, each built from a Base64 image string and a
 * coach-area name. The adapter keeps the list passed to its constructor by reference, so
 * setImageInItem's additions and the cancel icon's removals change the caller's list as well. Each
 * add or remove refreshes every card. Removing the last picture sets the label of
 * SafaiPictureActivity's static btnTakePicture, so that field must be set before any card is
 * removed.
 */
package com.calvivia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvivia.R;
import com.calvivia.activities.SafaiPictureActivity;
import com.calvivia.model.ImageData;
import com.calvivia.model.UserData;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller; its size is the item count.
     */
    List<ImageData> mArrayUri;
    UserData userData;

    public GalleryAdapter(Context applicationContext, List<ImageData> mArrayUri) {
        this.context = applicationContext;
        this.inflater = LayoutInflater.from(applicationContext);
        this.mArrayUri = mArrayUri;
    }

    /**
     * All cards use the same layout; viewType is ignored.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyHolder(this.inflater.inflate(R.layout.card_image_cancel, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.userData = SharedPrefmanager.getInstance(this.context).getUser();
        MyHolder myHolder = (MyHolder) viewHolder;
        ImageData imageData = this.mArrayUri.get(position);
        // The image is decoded again every time the card is bound.
        myHolder.ivGallery.setImageBitmap(getBitmapFromString(imageData.getImgUri()));
        myHolder.tvCoachAreaName.setText(imageData.getCoachAreaName());
        myHolder.ivCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GemsUtils.showToast(context, "Removed");
                // The position is the one captured at bind time. notifyDataSetChanged rebinds
                // every card, so the captured positions are refreshed after each removal; with
                // three cards, removing position 0 rebinds the remaining two as 0 and 1.
                mArrayUri.remove(position);
                notifyDataSetChanged();
                // No pictures left: reset the capture button label
                if (mArrayUri.size() == 0) {
                    SafaiPictureActivity.btnTakePicture.setText("take picture");
                }
            }
        });
    }

    public int getItemCount() {
        return this.mArrayUri.size();
    }

    /**
     * Appends to the end of the shared list, so the new card shows last.
     */
    public void setImageInItem(String imgUri, int coachAreaId, String coachAreaName) {
        ImageData imageData = new ImageData();
        imageData.setImgUri(imgUri);
        imageData.setCoachAreaId(coachAreaId);
        imageData.setCoachAreaName(coachAreaName);
        this.mArrayUri.add(imageData);
        notifyDataSetChanged();
    }

    /**
     * Holds the image, cancel icon and area-name views of one card, looked up once when the card
     * is created.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView ivCancel;
        private ImageView ivGallery;
        private TextView tvCoachAreaName;

        public MyHolder(View view) {
            super(view);
            this.ivGallery = view.findViewById(R.id.iv_card_safai_image);
            this.ivCancel = view.findViewById(R.id.iv_card_safai_cancel);
            this.tvCoachAreaName = view.findViewById(R.id.tv_card_safai_coach_name);
        }
    }

    /**
     * decodeByteArray returns null for bytes that are not an image, and the card then shows no
     * picture.
     */
    private Bitmap getBitmapFromString(String encoded) {
        // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
        // catches it.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
