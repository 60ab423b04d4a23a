/*
 * A Parcelable ad config made of entries that each pair an appId and ad type with a code id.
 * MyApplication stores it in MMKV and looks up code ids by type. The write and read sides of each
 * class must keep the same field order.
 */
package com.melsania.kuaishipin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 广告配置，存入 MMKV 的 AD_CONFIG
 */
public class AdConfig implements Parcelable {
    public List<AdsBean> ads;

    public AdConfig() {
    }

    protected AdConfig(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        ads = in.createTypedArrayList(AdsBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The CREATOR is used for each element, so the element type must stay AdsBean.
        dest.writeTypedList(ads);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };

    public static class AdsBean implements Parcelable {
        public String appId;
        /**
         * 0 开屏 1 信息流 2 激励视频 3 模板插屏 5 底部横幅
         */
        public int type;
        public String codeId;

        public AdsBean() {
        }

        protected AdsBean(Parcel in) {
            // The reads must follow the order of writeToParcel: appId, type, codeId.
            appId = in.readString();
            type = in.readInt();
            codeId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appId);
            dest.writeInt(type);
            dest.writeString(codeId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdsBean> CREATOR = new Creator<AdsBean>() {
            @Override
            public AdsBean createFromParcel(Parcel in) {
                return new AdsBean(in);
            }

            @Override
            public AdsBean[] newArray(int size) {
                return new AdsBean[size];
            }
        };
    }
}
