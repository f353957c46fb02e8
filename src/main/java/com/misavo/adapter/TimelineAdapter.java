/*
 * Builds each row of a post timeline from a list of SpeaksBean: avatar, name, text, time, a
 * picture grid, a nested reply list, a strip of like names, and delete, like and comment actions.
 * getView binds views through a Holder kept in the row's tag. It then attaches click listeners
 * that read the user id, token and name from preferences, build a parameter map and queue a POST
 * through the BaseApplication request queue. All three request builders share one response
 * pattern: a positive "success" posts UPDATE to the given Handler, anything else posts FAIL with a
 * message. What happens next is left to the Handler's owner.
 */
package com.misavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.BaseApplication;
import com.misavo.basketball.FriendDetailActivity;
import com.misavo.basketball.R;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.beans.Constants;
import com.misavo.beans.ReplysBean;
import com.misavo.beans.SpeaksBean;
import com.misavo.beans.ZanBean;
import com.misavo.utils.HttpUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.StringUtil;
import com.misavo.widgets.AbGridView;
import com.misavo.widgets.AbListView;
import com.misavo.widgets.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表适配器
 * 
 */
public class TimelineAdapter extends BaseAdapter {

    private static final String TAG = TimelineAdapter.class.getSimpleName();

    // 图片加载
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every avatar load: ic_empty is shown while loading, for an empty URI and on
     * failure, and results are cached in memory and on disc.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
            .cacheOnDisc(true).build();
    /**
     * Kept as given, not copied, so getCount and getView always read the caller's current list.
     */
    private ArrayList<SpeaksBean> mDataSrc;
    private Context mContext;
    private LayoutInflater inflater;
    private Handler mHandler;
    /**
     * Last failure message; each request callback overwrites it before sending FAIL.
     */
    private String reason;
    /**
     * Current user's id, or -1 when none is stored; read once in the constructor and compared with
     * each post's author to decide whether the delete action shows.
     */
    private int mId = -1;

    public TimelineAdapter(Context context, ArrayList<SpeaksBean> data,
                           Handler mHandler) {
        mContext = context;
        mDataSrc = data;
        inflater = LayoutInflater.from(context);
        this.mHandler = mHandler;
        mId = PreferenceUtils.getPrefInt(mContext, Constants.Info.Id_key, -1);
    }

    @Override
    public int getCount() {
        return mDataSrc.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSrc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        // Final so the click listeners created below capture this row's post rather than the
        // index's later contents.
        final SpeaksBean speaksBean = mDataSrc.get(index);
        final Holder holder;
        if (convertView == null) {
            // A new row gets its Holder filled by findViewById once; reused rows take it back from
            // the tag, so lookups happen only on inflate.
            convertView = inflater.inflate(R.layout.item_timeline, null);
            holder = new Holder();

            holder.imgGridView = (AbGridView) convertView
                    .findViewById(R.id.timeline_imgs);
            holder.timeline_comments = (AbListView) convertView
                    .findViewById(R.id.timeline_comments);
            holder.mExpandableTextView = (ExpandableTextView) convertView
                    .findViewById(R.id.expand_text_view);
            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.timeline_user_name);
            holder.logoImage = (CircleImageView) convertView
                    .findViewById(R.id.timeline_user_icon);
            holder.timeTv = (TextView) convertView
                    .findViewById(R.id.timeline_comments_datatime);
            holder.replayLL = (LinearLayout) convertView
                    .findViewById(R.id.timeline_comments_reply_ll);
            holder.zanLL = (LinearLayout) convertView
                    .findViewById(R.id.timeline_comments_replay_zan_ll);
            holder.zansText = (TextView) convertView
                    .findViewById(R.id.timeline_comments_replay_zan);
            holder.actionLL = (LinearLayout) convertView
                    .findViewById(R.id.timeline_comment_layout);
            holder.zanImg = (ImageView) convertView
                    .findViewById(R.id.imeline_comments_replay_zan);
            holder.commentImg = (ImageView) convertView
                    .findViewById(R.id.imeline_comments_replay_comment);
            holder.replayImg = (ImageView) convertView
                    .findViewById(R.id.imeline_comments_replay_img);
            holder.delTv = (TextView) convertView
                    .findViewById(R.id.timeline_comments_delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Listeners are set again on every bind because a reused row would otherwise keep the
        // previous post's listener.
        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // While the static frendsDetail flag is set, tapping an avatar opens
                // ActivityInfoCenter only for the user's own posts and does nothing for others.
                // When the flag is clear it always opens FriendDetailActivity with that author's
                // id and name.
                if (Constants.DataParamsContainer.frendsDetail) {

                    if (speaksBean.getUserId() == PreferenceUtils.getPrefInt(
                            mContext, Constants.Info.Id_key, -1)) {
                        Intent i = new Intent(mContext,
                                ActivityInfoCenter.class);
                        mContext.startActivity(i);
                    }
                } else {
                    Intent i = new Intent(mContext,
                            FriendDetailActivity.class);
                    i.putExtra("playerId", speaksBean.getUserId());
                    i.putExtra("userName", speaksBean.getName());
                    mContext.startActivity(i);
                }
            }
        });

        holder.nameTv.setText(speaksBean.getName());
        holder.mExpandableTextView.setText(speaksBean.getContent());
        holder.timeTv.setText(speaksBean.getTime());
        imageLoader.displayImage(Constants.Urls.BASE_URL
                + speaksBean.getIcon(), holder.logoImage, options,
                new AnimateFirstDisplayListener());
        // imgs is only used when no grid adapter exists yet for this post id; otherwise the cached
        // adapter keeps the pictures it was built with.
        ArrayList<String> imgs = new ArrayList<String>();
        // Picture paths come as one string split on "|": for example "a.jpg|b.jpg" gives two grid
        // items.
        final String[] pics = speaksBean.getPics().split("\\|");
        for (int i = 0; i < pics.length; i++) {
            imgs.add(pics[i]);
        }
        TimeLineGridAdapter gridAdapter;
        // kept per post: a row's index holds another post after a reload, and the map is shared
        if (Constants.DataParamsContainer.timeLiAdapterMap.containsKey(speaksBean.getId())) {
            gridAdapter = Constants.DataParamsContainer.timeLiAdapterMap
                    .get(speaksBean.getId());
        } else {
            gridAdapter = new TimeLineGridAdapter(mContext, imgs);
            Constants.DataParamsContainer.timeLiAdapterMap.put(speaksBean.getId(),
                    gridAdapter);
        }
        holder.imgGridView.setAdapter(gridAdapter);

        // Replies arrive as a JSON array text inside the post and are parsed again with Gson on
        // each bind.
        if (!StringUtil.isEmpty(speaksBean.getReplysJson())) {
            Gson gson = new Gson();
            Type replysType = new TypeToken<List<ReplysBean>>() {
            }.getType();
            final List<ReplysBean> replys = gson.fromJson(
                    speaksBean.getReplysJson(), replysType);

            // An empty array hides the reply list and sets a plain white background; a non-empty
            // one shows it with the reply bubble background.
            if (replys.size() <= 0) {
                holder.timeline_comments.setVisibility(View.GONE);
                holder.timeline_comments.setBackgroundColor(mContext
                        .getResources().getColor(R.color.home_bg_white));
            } else {
                holder.timeline_comments.setVisibility(View.VISIBLE);
                holder.timeline_comments
                        .setBackgroundResource(R.drawable.bg_frends_replay_2);
            }
            // A fresh TimeLineCommentsAdapter is built on each bind over the parsed list, so the
            // nested list always shows this post's replies.
            TimeLineCommentsAdapter listAdapter = new TimeLineCommentsAdapter(
                    mContext, replys);
            holder.timeline_comments.setAdapter(listAdapter);
            final Holder finalHolder = holder;
            holder.timeline_comments
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Tapping a reply starts an answer to that reply's sender, not to the
                            // post's author.
                            final ReplysBean clickedReply = replys
                                    .get(position);
                            // The static replayPosition records which post row the reply box was
                            // opened on; it is written before the box is shown.
                            Constants.DataParamsContainer.replayPosition = index;
                            finalHolder.replayLL.setVisibility(View.VISIBLE);
                            // replayLL is used by position: child 0 must be the EditText and child
                            // 1 the send control, or these casts and listeners go wrong.
                            finalHolder.replayLL.getChildAt(0).requestFocus();
                            showInputMethod((EditText) finalHolder.replayLL
                                    .getChildAt(0));
                            // The send listener is replaced on every tap, so only the most
                            // recently tapped reply is used as the target.
                            finalHolder.replayLL.getChildAt(1)
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The box and keyboard are hidden before the text is
                                            // checked, so an empty send just closes the box with
                                            // no request.
                                            finalHolder.replayLL
                                                    .setVisibility(View.GONE);
                                            awayInputMethod((EditText) finalHolder.replayLL
                                                    .getChildAt(0));
                                            if (!StringUtil
                                                    .isEmpty(((EditText) finalHolder.replayLL
                                                            .getChildAt(0))
                                                            .getText()
                                                            .toString())) {
                                                HashMap<Object, Object> params = new HashMap<Object, Object>();
                                                int UserId = PreferenceUtils
                                                        .getPrefInt(mContext,
                                                                Constants.Info.Id_key,
                                                                -1);
                                                String Token = PreferenceUtils
                                                        .getPrefString(
                                                                mContext,
                                                                Constants.Info.Token_key,
                                                                "null");
                                                params.put("UserId", UserId);
                                                params.put("Token", Token);
                                                params.put("SpeakId",
                                                        clickedReply.getSpeakId());
                                                params.put("From", UserId);
                                                // "To" and "ToName" come from the tapped reply's
                                                // sender; "From" and "FromName" are the current user
                                                // from preferences.
                                                params.put("To",
                                                        clickedReply.getFromId());
                                                params.put(
                                                        "FromName",
                                                        PreferenceUtils
                                                                .getPrefString(
                                                                        mContext,
                                                                        Constants.Info.Name_key,
                                                                        "null"));
                                                params.put("ToName",
                                                        clickedReply
                                                                .getFromName());
                                                params.put(
                                                        "reply",
                                                        ((EditText) finalHolder.replayLL
                                                                .getChildAt(0))
                                                                .getText()
                                                                .toString());
                                                StringRequest replayRequest = replayRequest(params);
                                                BaseApplication.getInstance()
                                                        .addToRequestQueue(
                                                                replayRequest);
                                            }
                                        }
                                    });

                        }
                    });
        } else {
            // Without reply JSON the list stays hidden; its background is not changed here.
            holder.timeline_comments.setVisibility(View.GONE);
        }

        // Delete shows only when the stored id equals the post's author id; with no stored id (-1)
        // it shows only for a post whose author id is -1.
        if (mId == speaksBean.getUserId()) {
            holder.delTv.setVisibility(View.VISIBLE);
            holder.delTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                    int UserId = PreferenceUtils.getPrefInt(mContext,
                            Constants.Info.Id_key, -1);
                    String Token = PreferenceUtils.getPrefString(mContext,
                            Constants.Info.Token_key, "null");
                    params.put("UserId", UserId);
                    params.put("Token", Token);
                    // The post is named by its id alone; the result arrives through the Handler as
                    // UPDATE or FAIL.
                    params.put("SpeakId", speaksBean.getId());
                    StringRequest deleteRequest = deleteRequest(params);
                    BaseApplication.getInstance().addToRequestQueue(
                            deleteRequest);
                }
            });
        } else {
            holder.delTv.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(speaksBean.getZanJson())) {
            Gson gson = new Gson();
            Type zansType = new TypeToken<List<ZanBean>>() {
            }.getType();
            ArrayList<ZanBean> mZanSrc = gson.fromJson(
                    speaksBean.getZanJson(), zansType);

            // Names are added with a comma after each and the text is reset each pass, so after
            // the loop it holds all names. For example, "A" and "B" build "A,B," and display
            // "A,B".
            String toShow = "";
            if (mZanSrc.size() > 0) {
                for (ZanBean zan : mZanSrc) {
                    holder.zanLL.setVisibility(View.VISIBLE);
                    String name = zan.getName();
                    toShow += name + ",";
                    // show the names without the trailing comma
                    holder.zansText.setText(toShow.substring(0, toShow.length() - 1));
                }
            } else {
                // zanLL is hidden both for an empty array and for missing like JSON, so a reused
                // row never keeps another post's names.
                holder.zanLL.setVisibility(View.GONE);
            }
        } else {
            holder.zanLL.setVisibility(View.GONE);
        }

        // Every bind starts with the reply box closed, since a reused row may have been left open.
        holder.replayLL.setVisibility(View.GONE);
        // Listeners need a final reference; holder is already final, so this is the same object.
        final Holder finalHolder = holder;
        holder.replayImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The reply icon only toggles the action panel between shown and gone; the like
                // and comment icons inside it close it again.
                int visibility = finalHolder.actionLL.getVisibility();
                if (visibility == View.GONE) {
                    finalHolder.actionLL.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.actionLL.setVisibility(View.GONE);
                }

            }
        });

        holder.zanImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The like strip is shown at once, before the server answers; its names only
                // change when the list is bound again from new data.
                finalHolder.actionLL.setVisibility(View.GONE);
                finalHolder.zanLL.setVisibility(View.VISIBLE);
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                int UserId = PreferenceUtils.getPrefInt(mContext,
                        Constants.Info.Id_key, -1);
                String Token = PreferenceUtils.getPrefString(mContext,
                        Constants.Info.Token_key, "null");
                params.put("UserId", UserId);
                params.put("Token", Token);
                params.put("SpeakId", speaksBean.getId());
                StringRequest zanRequest = zanRequest(params);
                BaseApplication.getInstance()
                        .addToRequestQueue(zanRequest);
            }
        });

        holder.commentImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finalHolder.actionLL.setVisibility(View.GONE);
                // Same reply-box flow as tapping a reply, but the target is the post itself.
                Constants.DataParamsContainer.replayPosition = index;
                finalHolder.replayLL.setVisibility(View.VISIBLE);
                finalHolder.replayLL.getChildAt(0).requestFocus();
                showInputMethod((EditText) finalHolder.replayLL.getChildAt(0));
                finalHolder.replayLL.getChildAt(1).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finalHolder.replayLL.setVisibility(View.GONE);
                                awayInputMethod((EditText) finalHolder.replayLL
                                        .getChildAt(0));
                                if (!StringUtil
                                        .isEmpty(((EditText) finalHolder.replayLL
                                                .getChildAt(0)).getText()
                                                .toString())) {
                                    HashMap<Object, Object> params = new HashMap<Object, Object>();
                                    int UserId = PreferenceUtils.getPrefInt(
                                            mContext, Constants.Info.Id_key, -1);
                                    String Token = PreferenceUtils
                                            .getPrefString(mContext,
                                                    Constants.Info.Token_key,
                                                    "null");
                                    params.put("UserId", UserId);
                                    params.put("Token", Token);
                                    params.put("SpeakId", speaksBean.getId());
                                    params.put("From", UserId);
                                    // Replying from the comment icon names the post's author as
                                    // "To" and "ToName".
                                    params.put("To", speaksBean.getUserId());
                                    params.put("FromName", PreferenceUtils
                                            .getPrefString(mContext,
                                                    Constants.Info.Name_key,
                                                    "null"));
                                    params.put("ToName", speaksBean.getName());
                                    params.put("reply",
                                            ((EditText) finalHolder.replayLL
                                                    .getChildAt(0)).getText()
                                                    .toString());
                                    StringRequest replayRequest = replayRequest(params);
                                    BaseApplication.getInstance()
                                            .addToRequestQueue(replayRequest);
                                }
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so getView runs findViewById only when a row is first inflated.
     */
    class Holder {
        public AbGridView imgGridView;
        public AbListView timeline_comments;
        public ExpandableTextView mExpandableTextView;
        public TextView nameTv;
        public CircleImageView logoImage;
        public TextView timeTv;
        public LinearLayout replayLL;
        public LinearLayout zanLL;
        public TextView zansText;
        public ImageView zanImg;
        public ImageView replayImg;
        public ImageView commentImg;
        public LinearLayout actionLL;
        public TextView delTv;
    }

    /**
     * toggleSoftInput flips the keyboard state, so it shows the keyboard when it is hidden; the
     * field is focused first so typing goes into it.
     */
    private void showInputMethod(EditText editText) {

        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText
                .getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the keyboard through the EditText's window token.
     */
    private void awayInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Builds the POST that adds a reply; the caller only needs to add it to the request queue.
     */
    private StringRequest replayRequest(
            final HashMap<Object, Object> params) {
        // The JSON text is passed through HttpUtils.formParam to make the body, unlike the like
        // and delete requests, which prefix "param=" directly.
        String upParams = HttpUtils.formParam(new JSONObject(params).toString());

        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.Urls.REPLAY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    int success = resultObj.getInt("success");
                    // Any positive "success" counts as done and sends UPDATE with no payload; zero
                    // or negative sends FAIL with the server's "reason".
                    if (success > 0) {
                        mHandler.obtainMessage(Constants.HandleWhat.UPDATE).sendToTarget();
                    } else {
                        reason = resultObj.getString("reason");
                        mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or lacks "success", falls back to the fixed
                    // error message.
                    e.printStackTrace();
                    reason = "数据请求异常，请稍后再试";
                    mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures send FAIL with the same fixed message.
                Log.e(TAG, error.getMessage(), error);
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
            }
        }) {

            // The body is the prepared string's bytes in the platform default charset, overriding
            // Volley's own parameter encoding.
            @Override
            public byte[] getBody() {
                return upParams.getBytes();
            }

        };
        return request;
    }

    /**
     * Builds the like request for one post; it follows the same response handling as
     * replayRequest.
     */
    private StringRequest zanRequest(final HashMap<Object, Object> params) {
        // The body is "param=" followed by the JSON object text, for example
        // param={"SpeakId":7,...} with keys in the map's order.
        String upParams = "param=" + new JSONObject(params).toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.Urls.ZAN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    int success = resultObj.getInt("success");
                    if (success > 0) {
                        mHandler.obtainMessage(Constants.HandleWhat.UPDATE).sendToTarget();
                    } else {
                        reason = resultObj.getString("reason");
                        mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reason = "数据请求异常，请稍后再试";
                    mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
            }
        }) {

            @Override
            public byte[] getBody() {
                return upParams.getBytes();
            }

        };
        return request;
    }

    /**
     * Builds the delete request for one post, posted to MSG_DEL with the same "param=" body and
     * Handler replies as the like request.
     */
    private StringRequest deleteRequest(
            final HashMap<Object, Object> params) {
        String upParams = "param=" + new JSONObject(params).toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.Urls.MSG_DEL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject resultObj = new JSONObject(response);
                    int success = resultObj.getInt("success");
                    if (success > 0) {
                        mHandler.obtainMessage(Constants.HandleWhat.UPDATE).sendToTarget();
                    } else {
                        reason = resultObj.getString("reason");
                        mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reason = "数据请求异常，请稍后再试";
                    mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                reason = "数据请求异常，请稍后再试";
                mHandler.obtainMessage(Constants.HandleWhat.FAIL, reason).sendToTarget();
            }
        }) {

            @Override
            public byte[] getBody() {
                return upParams.getBytes();
            }

        };
        return request;
    }

    /**
     * Fades an avatar in only the first time its URI finishes loading.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of faded URIs is shared across all listeners and
         * adapters for the life of the process and grows by one per new URI.
         */
        final static List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI already in the list is shown without animation; a new one fades in over
                // 500 ms and is then recorded.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            // Failure handling is left to the base listener; the ic_empty fail image comes from
            // the display options.
            super.onLoadingFailed(imageUri, view, failReason);
        }

    }
}
