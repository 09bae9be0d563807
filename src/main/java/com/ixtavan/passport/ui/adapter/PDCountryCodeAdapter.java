/*
 * Shows country dialing codes as a flat RecyclerView list of group header rows, each followed by
 * its country rows, and scrolls that list from a side letter index. setData flattens grouped
 * CountryCodeModel input into CountryListModel rows and records the position of each header in
 * letterMap. The index listener looks up the touched letter in that map and scrolls its header to
 * the top. Content rows are bound with a name and a code, hide their divider before a header, and
 * on tap pass a rebuilt CountryCode to the listener set through setOnCountrySelectListener. A
 * floating hint TextView shows the touched letter while the index is pressed.
 */
package com.ixtavan.passport.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.ui.model.CountryListModel;
import com.ixtavan.passport.ui.view.LetterIndexView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDCountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types are stored in each CountryListModel.viewType and returned by getItemViewType to
     * choose the layout.
     */
    private final int VIEW_TYPE_TITLE = 0;
    private final int VIEW_TYPE_CONTENT = 1;

    private Context mContext;
    private List<CountryListModel> mData = new ArrayList<>();
    private RecyclerView mCountryCodeRcv;
    /**
     * Maps an index letter to the adapter position of that group's header row; convertData fills
     * it and the index touch listener reads it.
     */
    private Map<String, Integer> letterMap = new HashMap<>();
    private LetterIndexView mLetterIndexView;
    private TextView mHintTv;

    private OnCountrySelectListener mOnCountrySelectListener;

    /**
     * The touch listener is registered on the index view right away, so the hint view and the
     * recycler must be non-null at construction.
     */
    public PDCountryCodeAdapter(Context context, RecyclerView recyclerView, LetterIndexView indexView, TextView hintTv) {
        mContext = context;
        mCountryCodeRcv = recyclerView;
        mLetterIndexView = indexView;
        mHintTv = hintTv;
        indexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouch(String letter) {
                mHintTv.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mHintTv, View.VISIBLE);
                mHintTv.setText(letter);
                // A letter with no group, or one mapped to null, leaves position at -1 and causes
                // no scroll, though the hint is still shown.
                int position = -1;
                if (letterMap.containsKey(letter)) {
                    Integer titlePosition = letterMap.get(letter);
                    if (titlePosition != null) {
                        position = titlePosition;
                    }
                }
                if (position < 0) {
                    return;
                }
                // The size check skips a map position that lies beyond the current rows. The cast
                // requires the recycler to use a LinearLayoutManager, and an offset of 0 puts the
                // header at the top.
                if (position < mData.size() && mCountryCodeRcv.getLayoutManager() != null) {
                    ((LinearLayoutManager) mCountryCodeRcv.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onCancel() {
                // INVISIBLE rather than GONE keeps the hint's layout space.
                mHintTv.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mHintTv, View.INVISIBLE);
            }
        });
    }

    /**
     * Replaces all rows and refreshes the whole list; convertData puts entries into letterMap
     * without clearing it first, overwriting entries for the same letters.
     */
    public void setData(List<CountryCodeModel> modelList) {
        mData.clear();
        mData.addAll(convertData(modelList));
        notifyDataSetChanged();
    }

    /**
     * Flattens each group into a header row followed by its countries. For group A with two
     * countries and group B with one, the rows are [A, a1, a2, B, b1] and letterMap maps A to 0
     * and B to 3. modelList must not be null, and an empty list gives no rows.
     */
    private List<CountryListModel> convertData(List<CountryCodeModel> modelList) {
        List<CountryListModel> data = new ArrayList<>();
        if (modelList.size() > 0) {
            for (CountryCodeModel countryCodeModel : modelList) {
                CountryListModel model = new CountryListModel();
                model.viewType = VIEW_TYPE_TITLE;
                model.letterName = countryCodeModel.name;
                model.letterTitle = countryCodeModel.title;
                data.add(model);
                // The hot group, recognised by the name HOT or by its localized title, is keyed
                // under one fixed index character instead of its name.
                if (TextUtils.equals(model.letterName, "HOT") || TextUtils.equals(model.letterTitle, "热门")) {
                    letterMap.put("热", data.size() - 1);
                } else {
                    letterMap.put(model.letterName, data.size() - 1);
                }
                // A group without countries still contributes its header row.
                if (countryCodeModel.data != null && countryCodeModel.data.size() > 0) {
                    for (CountryCodeModel.CountryCode countryCode : countryCodeModel.data) {
                        CountryListModel countryModel = new CountryListModel();
                        countryModel.viewType = VIEW_TYPE_CONTENT;
                        countryModel.countryCode = countryCode.countryCode;
                        countryModel.countryName = countryCode.countryName;
                        countryModel.code = countryCode.code;
                        countryModel.icon = countryCode.icon;

                        data.add(countryModel);
                    }
                }
            }
        }
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_TITLE) {
            View titleView = LayoutInflater.from(mContext).inflate(R.layout.pd_item_country_code_title, parent, false);
            viewHolder = new TitleViewHolder(titleView);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.pd_item_country_code_content, parent, false);
            viewHolder = new CodeViewHolder(contentView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type follows getItemViewType, so each holder is filled only from the row
        // fields that match its type.
        CountryListModel model = mData.get(position);
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.titleTv.setText(model.letterTitle);
        } else if (holder instanceof CodeViewHolder) {
            CodeViewHolder codeViewHolder = (CodeViewHolder) holder;
            codeViewHolder.nameTv.setText(model.countryName);
            codeViewHolder.codeTv.setText(model.code);
            // The divider hides when the next row is a header, as with a2 before B in the
            // convertData example; the last row has no next row and its divider is not touched
            // here.
            if (position + 1 < mData.size()) {
                if (mData.get(position + 1).viewType == VIEW_TYPE_TITLE) {
                    codeViewHolder.divider.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(codeViewHolder.divider, View.GONE);
                } else {
                    codeViewHolder.divider.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(codeViewHolder.divider, View.VISIBLE);
                }
            }
            // A new listener is set on every bind so a tap reflects this row's model; the
            // selection is a fresh CountryCode copied from the row's fields.
            codeViewHolder.contentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (mOnCountrySelectListener != null) {
                        CountryCodeModel.CountryCode code = new CountryCodeModel.CountryCode();
                        code.countryName = model.countryName;
                        code.countryCode = model.countryCode;
                        code.code = model.code;
                        code.icon = model.icon;
                        mOnCountrySelectListener.onCountrySelect(code);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the header type instead of throwing.
        if (position >= mData.size()) {
            return VIEW_TYPE_TITLE;
        }
        return mData.get(position).viewType;
    }

    public void setOnCountrySelectListener(OnCountrySelectListener listener) {
        mOnCountrySelectListener = listener;
    }

    /**
     * Holds the group title text for header rows.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.pd_item_country_code_title_tv);
        }
    }

    /**
     * Holds the views of a country row: the clickable container, the name, the code and the
     * divider.
     */
    static class CodeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLl;
        TextView nameTv;
        TextView codeTv;
        View divider;

        public CodeViewHolder(View itemView) {
            super(itemView);
            contentLl = itemView.findViewById(R.id.pd_item_country_code_content_ll);
            nameTv = itemView.findViewById(R.id.pd_item_country_code_content_name_tv);
            codeTv = itemView.findViewById(R.id.pd_item_country_code_content_code_tv);
            divider = itemView.findViewById(R.id.pd_item_country_code_content_divider);
        }
    }

    /**
     * Receives the country built from a tapped content row.
     */
    public interface OnCountrySelectListener {
        void onCountrySelect(CountryCodeModel.CountryCode code);
    }

}
