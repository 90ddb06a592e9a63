/*
 * Device-authentication result that carries the projection configuration, made Parcelable so it
 * can be passed through a Parcel. The Parcel constructor and writeToParcel must handle the fields
 * in exactly the same order and with matching types. Adding, removing or reordering a field means
 * changing both, or every later field is read from the wrong position. The nested LoopImageBean
 * keeps the same rule for the carousel image list and its interval.
 */
package com.ixravan.yundlan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 设备认证返回的投屏配置
 */
public class ProjectionScreen implements Parcelable {
    public String sn;
    public String room;
    public String name;
    public String fingerprint;
    /****** 1 无线投屏，2 扫码投屏，3 四合一wifi投屏 ******/
    public int mode;
    /****** 2 简约，3/4 步骤，其他 wifi ******/
    public int screen_type;
    /****** 1 酒店版，其他 扫码付费版 ******/
    public int auth_type;
    public String wifi_name;
    public String wifi_password;
    public String background_img;
    public String start_image;
    public LoopImageBean loop_img;
    /****** 二维码有效时长，秒 ******/
    public int expiration_time;
    /****** 离线缓存剩余有效时长，秒 ******/
    public long expiration_date;
    public boolean isShowBtn;
    public int preemptModel;
    public int netType;

    public static class LoopImageBean implements Parcelable {
        public List<String> image;
        /****** 轮播间隔，秒 ******/
        public int jump;

        public LoopImageBean() {
        }

        protected LoopImageBean(Parcel in) {
            // If a null list was written, createStringArrayList returns null, so image can be null
            // after unparcelling.
            image = in.createStringArrayList();
            jump = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(image);
            dest.writeInt(jump);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks this field up by name to rebuild instances, so it must stay public, static
         * and final.
         */
        public static final Creator<LoopImageBean> CREATOR = new Creator<LoopImageBean>() {
            @Override
            public LoopImageBean createFromParcel(Parcel in) {
                return new LoopImageBean(in);
            }

            @Override
            public LoopImageBean[] newArray(int size) {
                return new LoopImageBean[size];
            }
        };
    }

    public ProjectionScreen() {
    }

    /**
     * Reads each field in the order that writeToParcel writes it.
     */
    protected ProjectionScreen(Parcel in) {
        sn = in.readString();
        room = in.readString();
        name = in.readString();
        fingerprint = in.readString();
        mode = in.readInt();
        screen_type = in.readInt();
        auth_type = in.readInt();
        wifi_name = in.readString();
        wifi_password = in.readString();
        background_img = in.readString();
        start_image = in.readString();
        // LoopImageBean's class loader lets readParcelable find its CREATOR; a loop_img written as
        // null is read back as null.
        loop_img = in.readParcelable(LoopImageBean.class.getClassLoader());
        expiration_time = in.readInt();
        expiration_date = in.readLong();
        // The boolean travels as a single byte, which writeToParcel writes as 1 or 0.
        isShowBtn = in.readByte() != 0;
        preemptModel = in.readInt();
        netType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(room);
        dest.writeString(name);
        dest.writeString(fingerprint);
        dest.writeInt(mode);
        dest.writeInt(screen_type);
        dest.writeInt(auth_type);
        dest.writeString(wifi_name);
        dest.writeString(wifi_password);
        dest.writeString(background_img);
        dest.writeString(start_image);
        // The flags are passed on so that the nested object is written under the same write flags.
        dest.writeParcelable(loop_img, flags);
        dest.writeInt(expiration_time);
        dest.writeLong(expiration_date);
        dest.writeByte((byte) (isShowBtn ? 1 : 0));
        dest.writeInt(preemptModel);
        dest.writeInt(netType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProjectionScreen> CREATOR = new Creator<ProjectionScreen>() {
        @Override
        public ProjectionScreen createFromParcel(Parcel in) {
            return new ProjectionScreen(in);
        }

        @Override
        public ProjectionScreen[] newArray(int size) {
            return new ProjectionScreen[size];
        }
    };
}
