/*
 * Click callback; HwColumnItemViewModel calls it with itself and the clicked View as the Object
 * argument.
 */
package com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels;

public interface IHwColumnItemClickCallback {
     void onClick(HwColumnItemViewModel hwColumnItemViewModel, Object object);
}
