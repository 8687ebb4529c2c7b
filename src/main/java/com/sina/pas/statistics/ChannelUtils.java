/*
 * Maps a distribution channel id to a localized display name. getChannelName compares the id
 * against each constant of the nested ChannelId interface in turn and, on the first match, formats
 * the paired string resource with the id as its single format argument. Ids that are empty or
 * match no constant are returned exactly as given, and a null id comes back as null.
 */
package com.sina.pas.statistics;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sina.z.R;

public class ChannelUtils {
    
    /**
     * The comparisons call equals on the constant, so a null id cannot throw here. They are case
     * sensitive: "OPPO" yields the channel_oppo string, while "oppo" or "Oppo " falls through
     * every branch and is returned unchanged.
     */
    public static String getChannelName(Resources resource, String id) {
        // Starting from the raw id is what lets unknown ids pass through, since only a matching
        // branch overwrites it.
        String channelName = id;
        // TextUtils.isEmpty is true for both null and "", so either one skips the whole chain and
        // is returned as is.
        if (!TextUtils.isEmpty(id)) {
            if (ChannelId.WANDOUJIA.equals(id)) {
                // Resources.getString(int, Object...) formats the resource with the id as argument
                // one; the id only shows in the result if that string contains a matching
                // placeholder.
                channelName = resource.getString(R.string.channel_wandoujia, id);
            } else if (ChannelId.ANZHI.equals(id)) {
                channelName = resource.getString(R.string.channel_anzhi, id);
            } else if (ChannelId.MUMAYI.equals(id)) {
                channelName = resource.getString(R.string.channel_mumayi, id);
            } else if (ChannelId.YINGYONGBAO.equals(id)) {
                channelName = resource.getString(R.string.channel_yingyongbao, id);
            } else if (ChannelId.BAIDU.equals(id)) {
                channelName = resource.getString(R.string.channel_baidu, id);
            } else if (ChannelId.ZHUSHOU360.equals(id)) {
                channelName = resource.getString(R.string.channel_zhushou360, id);
            } else if (ChannelId.ZHUSHOU91.equals(id)) {
                channelName = resource.getString(R.string.channel_zhushou91, id);
            } else if (ChannelId.ANZHUO.equals(id)) {
                channelName = resource.getString(R.string.channel_anzhuo, id);
            } else if (ChannelId.TAOBAO.equals(id)) {
                channelName = resource.getString(R.string.channel_taobao, id);
            } else if (ChannelId.GOOGLE.equals(id)) {
                channelName = resource.getString(R.string.channel_google, id);
            } else if (ChannelId.GFAN.equals(id)) {
                channelName = resource.getString(R.string.channel_gfan, id);
            } else if (ChannelId.APPCHINA.equals(id)) {
                channelName = resource.getString(R.string.channel_appchina, id);
            } else if (ChannelId.COOLAPK.equals(id)) {
                channelName = resource.getString(R.string.channel_coolapk, id);
            } else if (ChannelId.MIAPP.equals(id)) {
                channelName = resource.getString(R.string.channel_miapp, id);
            } else if (ChannelId.HUAWEI.equals(id)) {
                channelName = resource.getString(R.string.channel_huawei, id);
            } else if (ChannelId.MEIZU.equals(id)) {
                channelName = resource.getString(R.string.channel_meizu, id);
            } else if (ChannelId.SAMSUNG.equals(id)) {
                channelName = resource.getString(R.string.channel_samsung, id);
            } else if (ChannelId.OPPO.equals(id)) {
                channelName = resource.getString(R.string.channel_oppo, id);
            } else if (ChannelId.LENOVO.equals(id)) {
                channelName = resource.getString(R.string.channel_lenovo, id);
            } else if (ChannelId.ESURFING.equals(id)) {
                channelName = resource.getString(R.string.channel_esurfing, id);
            } else if (ChannelId.MOBILEMARKET.equals(id)) {
                channelName = resource.getString(R.string.channel_mobilemarket, id);
            } else if (ChannelId.WOSTORE.equals(id)) {
                channelName = resource.getString(R.string.channel_wostore, id);
            } else if (ChannelId.Z_LUODIYE.equals(id)) {
                channelName = resource.getString(R.string.channel_z_luodiye, id);
            } else if (ChannelId.Z_OPERATION.equals(id)) {
                channelName = resource.getString(R.string.channel_z_operation, id);
            }
        }
        
        // Either the formatted name of the one matched channel or the untouched input.
        return channelName;
    }
    
    /**
     * Interface fields are implicitly public static final, and the interface itself has package
     * access, so these ids can be referenced only from com.sina.pas.statistics. Each value is the
     * exact, case-sensitive text getChannelName matches, so adding a channel needs a constant
     * here, a string resource and a new branch in the chain above.
     */
    interface ChannelId {
        public static final String WANDOUJIA = "Wandoujia";// 豌豆荚
        public static final String ANZHI = "Anzhi";// 安智
        public static final String MUMAYI = "Mumayi";// 木蚂蚁
        public static final String YINGYONGBAO = "Yingyongbao";// 应用宝
        public static final String BAIDU = "Baidu";// 百度
        public static final String ZHUSHOU360 = "Zhushou360";// 360助手
        public static final String ZHUSHOU91 = "Zhushou91";// 91助手
        public static final String ANZHUO = "Anzhuo";// 安卓市场
        public static final String TAOBAO = "Taobao";// 淘宝
        public static final String GOOGLE = "Google";// Google Play
        public static final String GFAN = "Gfan";// 机锋网
        public static final String APPCHINA = "Appchina";// 应用汇
        public static final String COOLAPK = "Coolapk";// 酷安网
        public static final String MIAPP = "Miapp";// 小米市场
        public static final String HUAWEI = "Huawei";// 华为
        public static final String MEIZU = "Meizu";// 魅族
        public static final String SAMSUNG = "Samsung";// 三星
        public static final String OPPO = "OPPO";// OPPO
        public static final String LENOVO = "Lenovo";// 联想
        public static final String ESURFING = "Esurfing";// 天翼空间
        public static final String MOBILEMARKET = "MobileMarket";// 移动应用商店
        public static final String WOSTORE = "Wostore";// 沃商店
        public static final String Z_LUODIYE = "Z_Luodiye";
        public static final String Z_OPERATION = "Z_Operation";// 运营推广
    }
}
