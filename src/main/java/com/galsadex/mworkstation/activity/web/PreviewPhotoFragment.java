/*
 * Shows one photo described by a JSON string and lets the user ask the web page to delete it.
 * setPhotoJson stores the parsed object. loadImage shows netUrl, or localUrl when that is empty,
 * both when the view is created and whenever the fragment is shown again. Closing only hides the
 * fragment, so the host can reuse it with new JSON. Deleting reads fileId and SysID, asks for
 * confirmation and calls the page's "deletePhoto" handler through the hosting BaseWebActivity; a
 * "yes" reply hides the fragment.
 */
package com.galsadex.mworkstation.activity.web;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.jsbridge.CallBackFunction;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.MDialog;
import com.galsadex.mworkstation.widget.TitleLayout;
import com.galsadex.mworkstation.widget.photoview.PhotoView;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPhotoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PreviewPhotoFragment";
    private PhotoView mPhotoView;
    private TitleLayout mTitleLayout;
    private JSONObject mPhotoJsonObject;
    private String mFileId;
    private String mSysID;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_preview_photo, container, false);
        mTitleLayout = (TitleLayout) mView.findViewById(R.id.preview_photo_title);

        mPhotoView = (PhotoView) mView.findViewById(R.id.preview_photo_iv);

        loadImage();

        mTitleLayout.enableDarkBgTitle(true);
        mTitleLayout.setOnLeftImgClickListener(this);
        mTitleLayout.setOnRightImgCLickListener(this);

        return mView;
    }

    /**
     * Null or empty text, or text that fails to parse, leaves the previous object in place. The
     * new photo only appears on the next loadImage.
     */
    public void setPhotoJson(String photoJson) {
        if (!TextUtils.isEmpty(photoJson)) {
            try {
                mPhotoJsonObject = new JSONObject(photoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment is hidden rather than removed, so a show that follows setPhotoJson has to
     * reload the image here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadImage();
        }
    }

    private void loadImage() {
        // Without parsed JSON nothing is loaded, and the view keeps whatever it showed before.
        if (mPhotoJsonObject != null) {
            String url = null;
            try {
                // localUrl is used when netUrl is absent or empty.
                url = mPhotoJsonObject.optString("netUrl", null);
                if (TextUtils.isEmpty(url)) {
                    // getString throws when localUrl is missing too; the exception is only logged,
                    // and Glide is then given the empty or null url.
                    url = mPhotoJsonObject.getString("localUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Glide.with(this).load(url).error(R.drawable.bg_shape_chat_msg_rcv).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mPhotoView);
        }
    }

    @Override
    public void onClick(View v) {
        // Both title images share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_right:
                // Cleared first, so an absent "fileId" or "SysID" leaves null and never an
                // earlier photo's value.
                mFileId = null;
                mSysID = null;
                try {
                    // getString throws on a missing key, so without "fileId" SysID is not read at
                    // all. With "fileId" but no "SysID", mSysID stays null.
                    mFileId = mPhotoJsonObject == null ? null : mPhotoJsonObject.getString("fileId");
                    mSysID = mPhotoJsonObject == null ? null : mPhotoJsonObject.getString("SysID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty or missing id stops here with a hint and no dialog.
                if (TextUtils.isEmpty(mFileId)) {
                    ToastHint.getInstance().showHint("图片id缺失！");
                    return;
                }
                new MDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("您确定要删除这张图片吗？")
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreviewPhotoFragment.this.callWebToDelete();
                            }
                        })
                        .build()
                        .show();
                break;
        }
    }

    private void callWebToDelete() {
        final BaseWebActivity baseWebActivity = ((BaseWebActivity) getActivity());
        baseWebActivity.showDialog("正在删除");
        try {
            // JSONObject.put with a null value removes the key, so a null SysID is left out of the
            // request rather than sent.
            JSONObject jo = new JSONObject().put("fileId", mFileId).put("SysID", mSysID);
            // Only the reply "yes" closes the preview. Anything else, including null, keeps it
            // open and shows a failure hint; the progress dialog is hidden in both cases.
            baseWebActivity.getWebView().callHandler("deletePhoto", jo.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    baseWebActivity.hideDialog();
                    if ("yes".equals(data)) {
                        PreviewPhotoFragment.this.onBackPressed();
                    } else {
                        ToastHint.getInstance().showHint("删除图片失败！");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides rather than removes, so the fragment stays in the manager and can be shown again with
     * new JSON.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(this)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
}
