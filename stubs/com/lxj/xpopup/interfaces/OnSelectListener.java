// Stands in for com.lxj.xpopup.interfaces.OnSelectListener (XPopup, not served): the chosen item of a list popup.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
