// Stand-in for AndroidPicker WheelPicker (not served here): a dialog for choosing a province, city and county from
// an address data file in the app's assets, read and parsed off the main thread when first shown.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.util.Log;

import com.github.gzuliyujiang.wheelpicker.contract.AddressParser;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.AddressWheelLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AddressPicker extends ModalDialog {
    public static final int MODE_PROVINCE_CITY_COUNTY = 0;
    public static final int MODE_PROVINCE_CITY = 1;

    private final Activity activity;
    private final AddressWheelLayout wheelLayout;
    private String assetPath;
    private AddressParser parser;
    private boolean loading;
    private OnAddressPickedListener onAddressPickedListener;

    public AddressPicker(Activity activity) {
        super(activity);
        this.activity = activity;
        wheelLayout = new AddressWheelLayout(activity);
        setBody(wheelLayout);
    }

    /** MODE_PROVINCE_CITY hides the county wheel and reports a null county. */
    public void setAddressMode(int mode) {
        wheelLayout.setCountyVisible(mode != MODE_PROVINCE_CITY);
    }

    public void setAddressMode(String assetPath, int mode, AddressParser parser) {
        this.assetPath = assetPath;
        this.parser = parser;
        setAddressMode(mode);
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        onAddressPickedListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (loading || assetPath == null) {
            return;
        }
        loading = true;
        final String path = assetPath;
        final AddressParser addressParser = parser;
        new Thread(() -> {
            try (InputStream in = activity.getAssets().open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                final List<ProvinceEntity> provinces = addressParser.parseData(out.toString("UTF-8"));
                activity.runOnUiThread(() -> wheelLayout.setData(provinces));
            } catch (IOException e) {
                Log.e("AddressPicker", "Cannot read " + path, e);
            }
        }).start();
    }

    @Override
    protected void onConfirm() {
        // Nothing can be reported before the address data has been loaded.
        if (onAddressPickedListener != null && wheelLayout.getSelectedProvince() != null) {
            onAddressPickedListener.onAddressPicked(wheelLayout.getSelectedProvince(), wheelLayout.getSelectedCity(),
                    wheelLayout.getSelectedCounty());
        }
    }
}
