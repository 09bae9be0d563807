// Stand-in for AndroidPicker WheelPicker (not served here): province, city and county wheels; choosing a province
// or city refills the wheels after it from their first item.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.List;

public class AddressWheelLayout extends LinearLayout implements OnWheelChangedListener {
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView countyWheel;

    public AddressWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        provinceWheel = addWheel(context);
        cityWheel = addWheel(context);
        countyWheel = addWheel(context);
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setOnWheelChangedListener(this);
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setCountyVisible(boolean visible) {
        countyWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setData(List<ProvinceEntity> provinces) {
        provinceWheel.setData(provinces, 0);
        refreshCities();
    }

    public ProvinceEntity getSelectedProvince() {
        return (ProvinceEntity) provinceWheel.getCurrentItem();
    }

    public CityEntity getSelectedCity() {
        return (CityEntity) cityWheel.getCurrentItem();
    }

    /** Null while the county wheel is hidden. */
    public CountyEntity getSelectedCounty() {
        return countyWheel.getVisibility() == View.VISIBLE ? (CountyEntity) countyWheel.getCurrentItem() : null;
    }

    private void refreshCities() {
        ProvinceEntity province = getSelectedProvince();
        cityWheel.setData(province == null ? null : province.getCityList(), 0);
        refreshCounties();
    }

    private void refreshCounties() {
        CityEntity city = getSelectedCity();
        countyWheel.setData(city == null ? null : city.getCountyList(), 0);
    }

    @Override
    public void onWheelSelected(WheelView view, int position) {
        if (view == provinceWheel) {
            refreshCities();
        } else if (view == cityWheel) {
            refreshCounties();
        }
    }

    @Override
    public void onWheelScrolled(WheelView view, int offset) {
    }

    @Override
    public void onWheelScrollStateChanged(WheelView view, int state) {
    }

    @Override
    public void onWheelLoopFinished(WheelView view) {
    }
}
