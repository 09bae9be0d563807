/*
 * Lets the user pick a country calling code and returns it to the calling activity. The list is
 * fetched from PassportApi with the loading dialog showing. An adapter drives the RecyclerView,
 * letter index and hint text. A selection returns the model under the "code" extra with RESULT_OK,
 * while back returns RESULT_CANCELED. A failed load shows a toast and the base network error
 * panel, whose retry reloads through tryAgain.
 */
package com.ixtavan.passport.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.passport.core.api.ApiException;
import com.ixtavan.passport.core.api.IHttpResponse;
import com.ixtavan.passport.core.api.PassportApi;
import com.ixtavan.passport.core.model.CountryCodeModel;
import com.ixtavan.passport.core.utils.ToastUtils;
import com.ixtavan.passport.ui.adapter.PDCountryCodeAdapter;
import com.ixtavan.passport.ui.utils.DialogUtils;
import com.ixtavan.passport.ui.view.LetterIndexView;
import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class PDCountryCodeActivity extends PDBaseActivity {

    /**
     * startForResult passes this request code, which the caller matches when the result arrives.
     */
    public static final int REQUEST_CODE_COUNTRY = 9001;

    private final String          TAG = PDCountryCodeActivity.class.getSimpleName();

    private PassportApi           passportApi;
    private RecyclerView          countryCodeRcv;
    private LetterIndexView       letterIndexView;
    private PDCountryCodeAdapter  codeAdapter;

    /**
     * This takes an Activity, not a Context, because only an Activity can start another for a
     * result.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, PDCountryCodeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passportApi = new PassportApi();
        titleTv.setText(R.string.pd_ui_sdk_choose_country_code);

        // The order matters. The adapter must exist before initListener attaches to it and before
        // initData fills it.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        countryCodeRcv = findViewById(R.id.pd_activity_country_code_rcv);
        countryCodeRcv.setLayoutManager(new LinearLayoutManager(this));

        letterIndexView = findViewById(R.id.pd_activity_country_code_liv);

        TextView hintTv = findViewById(R.id.pd_activity_country_code_hint_tv);
        codeAdapter = new PDCountryCodeAdapter(this, countryCodeRcv, letterIndexView, hintTv);
        countryCodeRcv.setAdapter(codeAdapter);
    }

    private void initListener() {
        // This replaces the base back listener, and the click still goes to the overriding
        // onBackPressed below.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        codeAdapter.setOnCountrySelectListener(new PDCountryCodeAdapter.OnCountrySelectListener() {
            @Override
            public void onCountrySelect(CountryCodeModel.CountryCode countryCode) {

                Intent intent = new Intent();
                // The chosen CountryCode goes into the result intent under "code", which the
                // caller reads back.
                intent.putExtra("code", countryCode);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // Every load, including retries, shows the dialog, and both callbacks hide it before doing
        // anything else.
        DialogUtils.showLoading(this, dialog);
        passportApi.getCountryCode(new IHttpResponse<List<CountryCodeModel>>() {
                    @Override
                    public void onSuccess(List<CountryCodeModel> countryCodeModels) {
                        DialogUtils.hideLoading(dialog);
                        // A successful load hands the whole list to the adapter in one call.
                        codeAdapter.setData(countryCodeModels);
                    }

                    @Override
                    public void onFailed(ApiException e) {
                        DialogUtils.hideLoading(dialog);
                        ToastUtils.showShortToast(PDCountryCodeActivity.this, e.getLocalMessage());
                        // Switching to the error panel makes the retry button available, and it
                        // leads back here through tryAgain.
                        showNetError();
                    }
                });
    }

    @Override
    public void tryAgain() {
        initData();
    }

    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_CANCELED and no data intent, so the caller gets no country.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_country_code;
    }
}
