/*
 * Holds the column item view models of one row; the setter keeps the given list itself, so later
 * changes to that list show here.
 */
package com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels;

import java.util.List;

public class HwRowItemViewModel{
    private List<HwColumnItemViewModel> mHwColumnItems;

    public List<HwColumnItemViewModel> getHwColumnItems() {
        return mHwColumnItems;
    }

    public void setHwColumnItems(List<HwColumnItemViewModel> hwColumnItems) {
        mHwColumnItems = hwColumnItems;
    }
}
