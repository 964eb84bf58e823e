package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import com.alibaba.fastjson.JSON;
import com.dalrolio.ecg.chatui.data.model.IRedPackageDetail;

/**
 * A red package detail of one of the game's red package types: 1 holiday gold, 2 and 4 holiday
 * item, 3 props and 5 pay (gold), 6 common (gold or item, see CommonRedPackegeDetail).
 */
public abstract class BaseRedPackageDetail implements IRedPackageDetail {
    private final int type;

    public BaseRedPackageDetail(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getItemId() {
        return null;
    }

    /**
     * The game's detail json of the given type; null for an unknown type or no json.
     */
    public static IRedPackageDetail wrap(int type, String json) {
        switch (type) {
            case 1:
            case 2:
            case 4:
                HolidayEntry holiday = JSON.parseObject(json, HolidayEntry.class);
                return holiday == null ? null : new HolidayRedPackageDetail(holiday, type);
            case 3:
            case 5:
                PropsAndPayEntry props = JSON.parseObject(json, PropsAndPayEntry.class);
                return props == null ? null : new PropsAndPayRedPackageDetail(props, type);
            case 6:
                PropsAndPayEntry common = JSON.parseObject(json, PropsAndPayEntry.class);
                return common == null ? null : new CommonRedPackegeDetail(common, type);
            default:
                return null;
        }
    }
}
