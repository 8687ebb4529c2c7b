/*
 * Holds the string keys for custom analytics events, one constant per tracked user action, with
 * Chinese comments naming the screen and button involved. The interface has no methods; callers
 * read the constants directly, and only the string values, not the constant names, end up as event
 * keys.
 */
package com.sina.pas.statistics;

/**
 * As interface fields these are implicitly public static final compile-time constants, so they are
 * inlined into calling classes; a changed value takes effect in a caller only once that caller is
 * recompiled too.
 */
public interface UMengCustomEvent {
    
    public static final String ENTRANCE_BANNER = "entrance_banner";
    
    public static final String ENTRANCE_SINGLEPAGELIST = "entrance_singlepagelist";
    
    public static final String ENTRANCE_MULTIPAGELIST = "entrance_multipagelist";
    
    public static final String ENTRANCE_EDITING = "entrance_editing";
    
    public static final String START_SINGLEPAGE = "start_singlepage";
    
    public static final String START_MULTIPAGE = "start_multipage";
    
    public static final String RANK_PAGE = "rank_page";// 排行榜
    
    public static final String SITE_PRODUCT = "site_product";// 我的作品
    
    public static final String SITE_DRAFTS = "site_drafts";// 草稿箱
    
    public static final String REVISE_PRODUCT = "revise_product";// 编辑作品
    
    public static final String REVISE_DRAFTS = "revise_drafts";// 编辑草稿箱
    
    public static final String COPY_PAGE = "copy_page";// 正在编辑页—复制
    
    public static final String DELETE_PAGE = "delete_page";// 正在编辑页—删除
    
    public static final String BACK_PREVIEW = "back_preview";// 预览页—返回
    
    public static final String BACK_TEMPLATE = "back_template";// 预览页——返回模版
    
    public static final String SAVE_PREVIEW = "save_preview";// 预览页—保存
    
    public static final String PUBLISH_DRAFTS = "publish_drafts";// 预览页——发布
    
    /**
     * This key, PREVIEW_FROM_PRODUCT_REVISE and PREVIEW_FROM_DRAFTS_REVISE all hold
     * "preview_editing", so events sent with any of the three are counted under one key and cannot
     * be told apart by key alone.
     */
    public static final String PREVIEW_FROM_ENTRANCE_EDITING = "preview_editing";// 预览页——来自编辑页_发布
    
    public static final String PREVIEW_FROM_PRODUCT_REVISE = "preview_editing";// 预览页——来自我的作品_编辑_发布
    
    public static final String PREVIEW_FROM_DRAFTS_REVISE = "preview_editing";// 预览页——来自草稿箱_编辑_发布
    
    public static final String FILTER_PREVIEW = "filter_preview";// 滤镜预览
    
    public static final String ADD_NEWPAGE = "add_newpage";// 正在编辑页—新页面
    
    public static final String ABOUT = "about";// 关于
    
    public static final String CHECK_UPDATES = "check _updates";// 检查更新
    
    public static final String CLEAR_CACHE = "clear_cache";// 清除缓存
    
    public static final String ADJUSTMENT_ORDER = "adjustment_order";// 页面操作-调整页面顺序
    
    public static final String DELTEXTVIEW_INSITEEDITE = "delete_ textbox";// 站点编辑——文本框-删除
    
    public static final String MUSICEDITING_INSITEEDITE = "site_music";// 站点编辑——音乐

    public static final String MUSICEDITING = "musicediting";// 音乐编辑
    
    /**
     * Unlike the event keys, this constant and MUSICEDITING_PARAM_VALUE_HASMUSIC hold Chinese text
     * ("no music" and "has music") in place of a lowercase key.
     */
    public static final String MUSICEDITING_PARAM_VALUE_NOMUSIC = "无音乐";// 音乐编辑——无音乐
    
    public static final String MUSICEDITING_PARAM_VALUE_HASMUSIC = "有音乐";// 音乐编辑——有音乐
    
    public static final String ADDTEXTVIEW_INSITEEDITE = "add_textbox";// 站点编辑——文本框-添加
    
    /**
     * The NUM_PUBLISH_ keys from here on count which share target was picked on the
     * publish-finished screen, one key per target; NUM_PUBLISH_NONE is the mask being tapped
     * instead.
     */
    public static final String NUM_PUBLISH_WECHAT = "num_publish_wechat";// 发布完成——微信好友
    
    public static final String NUM_PUBLISH_MOMENTS = "num_publish_moments";// 发布完成——微信朋友圈
    
    public static final String NUM_PUBLISH_LINKADRESS = "num_publish_linkadress";// 发布完成——复制链接
    
    public static final String NUM_PUBLISH_QRCODE = "num_publish_qrcode";// 发布完成——二维码
    
    public static final String NUM_PUBLISH_QQ = "num_publish_qq";// 发布完成——QQ
    
    public static final String NUM_PUBLISH_WEIBO = "num_publish_weibo";// 发布完成——新浪微博

    public static final String NUM_PUBLISH_NONE = "num_publish_none";// 发布完成——蒙版
    
    public static final String BACK_TEMPLATE_FROM_ENTRANCE = "back_template_from_entrance";// 草稿箱/我的作品—预览-返回模版
    
    public static final String BACK_FROM_ENTRANCE = "back_from_entrance";// 草稿箱/我的作品—预览-返回
    
    /**
     * The four keys from here on record the cancel and confirm choices of the return-to-template
     * prompt, split by whether the preview came from drafts or my works (the _FROM_ENTRANCE pair)
     * or from the normal preview page.
     */
    public static final String CANCEL_BACK_TEMPLATE_FROM_ENTRANCE = "cancel_back_template_from_entrance";// 草稿箱/我的作品—预览-返回模版-
                                                                                                         // 取消
    
    public static final String CONFIRM_BACK_TEMPLATE_FROM_ENTRANCE = "confirm_back_template_from_entrance";// 草稿箱/我的作品—预览-返回模版-
                                                                                                           // 确认
    
    public static final String CANCEL_BACK_TEMPLATE = "cancel_back_template";// 预览页—预览-返回模版- 取消
    
    public static final String CONFIRM_BACK_TEMPLATE = "confirm_back_template";// 预览页—预览-返回模版- 确认
    
    public static final String SHARE_PRODUCT = "share_product";// 作品的预览页—点击分享进入
    
    /**
     * The constant name and its value differ: the key sent is "preview_product", and
     * REVISE_PRODUCT above is a separate key.
     */
    public static final String REVISE_PRODUCT_PREVIEW = "preview_product";// 作品的预览页—点击编辑进入
    
    public static final String DISCPAGE_SITESHARE = "discpage_siteshare";// 发现页—点击分享按钮进入
    
    public static final String DISCPAGE_PULLDOWN = "discpage_pulldown";// 发现页—下拉后点击做同款进入
    
    public static final String DISCPAGE_SITEPREVIEW = "discpage_sitepreview";// 发现页—点击站点进入预览模式
    
    public static final String TOPUBLISH_PREVIEW = "topublish_preview";// 从编辑页进入发布
    
    public static final String SNSSHARE = "snsshare";// 从编辑页进入发布—点击直出渠道分享
    
    public static final String MOVE_TO_DRAFTS = "move_to_drafts";
}
