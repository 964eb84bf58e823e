package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

/**
 * A common red package (type 6): a props/pay package whose content is gold (item type 1) or an
 * item (item type 2, info.itemId).
 */
public class CommonRedPackegeDetail extends PropsAndPayRedPackageDetail {

    CommonRedPackegeDetail(PropsAndPayEntry entry, int type) {
        super(entry, type);
    }

    public int getItemType() {
        return mEntry.info.itemType;
    }

    @Override
    public String getItemId() {
        return mEntry.info.itemId;
    }
}
