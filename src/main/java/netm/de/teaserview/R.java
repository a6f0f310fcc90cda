package netm.de.teaserview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int cell_margin=0x7f090098;
        public static final int divider_height=0x7f0900ae;
        public static final int divider_height_bottom_part=0x7f0900af;
        public static final int divider_height_top_part=0x7f0900b0;
        public static final int epg_show_separator_width=0x7f0900bd;
        public static final int scroll_step=0x7f0900e7;
        public static final int title_margin=0x7f0900f9;
        public static final int entertainment_header_height = 0x7f0900b1;
        public static final int margin_entertainment_left = 0x7f0900d5;
        public static final int margin_entertainment_right = 0x7f0900d6;
        public static final int teaser_scroll_height = 0x7f0900f1;
        public static final int img_entertainment_height = 0x7f0900c8;
        public static final int img_entertainment_width = 0x7f0900c9;
    }
    public static final class drawable {
        public static final int ic_expand_less = 0x7f02013c;
        public static final int ic_expand_more = 0x7f02013d;
        public static final int ic_launcher=0x7f02013f;
        public static final int linearlayout_divider=0x7f02019b;
    }
    public static final class id {
        public static final int view_expandable_contentLayout = 0x7f0e0327;
        public static final int view_expandable_headerlayout = 0x7f0e0326;
        public static final int entertainment_content = 0x7f0e0235;
        public static final int img_entertainment_collapse = 0x7f0e0237;
        public static final int txt_entertainment_header = 0x7f0e0236;
        public static final int img_entertainment=0x7f0e0232;
        public static final int progress = 0x7f0e0328;
        public static final int txt_entertainment_item_description=0x7f0e0234;
        public static final int txt_entertainment_item_title=0x7f0e0233;
        public static final int tablet=0x7f0e0054;
        public static final int phone=0x7f0e0053;
        public static final int image=0x7f0e005b;
        public static final int root=0x7f0e0112;
        public static final int webview=0x7f0e0156;
        public static final int useragent_webview=0x7f0e0323;
    }
    public static final class layout {
        public static final int item_entertainment = 0x7f040078;
        public static final int item_entertainment_category = 0x7f040079;
        public static final int item_entertainment_category_header = 0x7f04007b;
        public static final int item_entertainment_category_content = 0x7f04007a;
        public static final int view_expandable = 0x7f0400c0;
        public static final int two_way_view=0x7f0400be;
        public static final int teaser_tablet_item=0x7f0400ba;
        public static final int teaser_view_fragment=0x7f0400bb;
        public static final int web_view_activity=0x7f0400c2;
    }
    public static final class string {
        public static final int app_name=0x7f08007e;
        /**  api header key parameters */
        public static final int HeaderKey_Accept = 0x7f080042;
        public static final int HeaderKey_ApiVersion=0x7f080043;
        public static final int HeaderKey_AppId=0x7f080044;
        public static final int HeaderKey_ForwardedHost=0x7f080045;
        public static final int HeaderKey_ForwardedServer=0x7f080046;
        public static final int HeaderKey_SubscriberId=0x7f080047;
        /** api header value parameters */
        public static final int HeaderValue_Accept = 0x7f080048;
        public static final int HeaderValue_ApiVersion=0x7f080049;
        public static final int HeaderValue_ForwardedHost=0x7f08004a;
        public static final int HeaderValue_ForwardedServer=0x7f08004b;
        public static final int HeaderValue_UserAgentFix=0x7f08004c;
        public static final int more_entertainment=0x7f080132;
        public static final int error_message=0x7f0800fc;
        public static final int try_again=0x7f0801c0;
    }
    public static final class style{
        public static final int TeaserView=0x7f0a00e6;
        public static final int TeaserView_ErrorMessage = 0x7f0a00e7;
        public static final int TeaserView_TryAgain = 0x7f0a00e8;
    }
    public static final class color {
        public static final int divider_first_part = 0x7f0d005e;
        public static final int divider = 0x7f0d005d;
        public static final int header_red = 0x7f0d0073;
        public static final int font_color_general = 0x7f0d0068;
        public static final int font_color_sub_headline = 0x7f0d0069;
    }
    public static final class styleable {
        /**
         * View expanding 
         */
        public static final int[] ExpandableLayout = {
            0x7f0100fb, 0x7f0100fc, 0x7f0100fd
        };
        public static final int ExpandableLayout_contentLayout = 1;
        public static final int ExpandableLayout_duration = 2;
    	public static final int ExpandableLayout_headerLayout = 0;
        
        public static final int[] TeaserView = {
            0x7f01014c, 0x7f01014d, 0x7f01014e, 0x7f01014f,
            0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153
        };
        public static final int TeaserView_mode=0x0;
        public static final int TeaserView_scrollable=0x1;
        public static final int TeaserView_cellMargin=0x2;
        public static final int TeaserView_apiUrl=0x3;
        public static final int TeaserView_appId=0x4;
        public static final int TeaserView_userName=0x5;
        public static final int TeaserView_password=0x6;
        public static final int TeaserView_scrollStep=0x7;
        public static final int[] TwoWayView = {
            0x01010063, 0x01010064, 0x01010065, 0x01010066,
            0x01010067, 0x01010068, 0x01010069, 0x0101007f,
            0x010100c4, 0x010100d0, 0x010100d1, 0x010100d2,
            0x010100d3, 0x010100d4, 0x010100d5, 0x010100d6,
            0x010100d7, 0x010100d8, 0x010100d9, 0x010100da,
            0x010100db, 0x010100dc, 0x010100dd, 0x010100de,
            0x010100df, 0x010100e0, 0x010100e1, 0x010100e2,
            0x010100e3, 0x010100e4, 0x010100e5, 0x010100e6,
            0x010100e7, 0x010100e8, 0x010100e9, 0x010100fb,
            0x010100fc, 0x0101012b, 0x0101013f, 0x01010140,
            0x01010215, 0x01010216, 0x0101024e, 0x0101025e,
            0x0101026f, 0x01010273, 0x010102a8, 0x010102a9,
            0x010102aa, 0x010102c1, 0x010102c4, 0x0101031f,
            0x01010320, 0x01010321, 0x01010322, 0x01010323,
            0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x01010334, 0x0101033c, 0x01010354,
            0x010103a5, 0x010103b0, 0x010103b1, 0x010103b2,
            0x010103b3, 0x010103b4
        };
        public static final int TwoWayView_android_alpha = 51;
        public static final int TwoWayView_android_background = 13;
        public static final int TwoWayView_android_choiceMode = 37;
        public static final int TwoWayView_android_clickable = 30;
        public static final int TwoWayView_android_contentDescription = 45;
        public static final int TwoWayView_android_drawSelectorOnTop = 36;
        public static final int TwoWayView_android_drawingCacheQuality = 33;
        public static final int TwoWayView_android_duplicateParentState = 34;
        public static final int TwoWayView_android_fadeScrollbars = 48;
        public static final int TwoWayView_android_fadingEdge = 24;
        public static final int TwoWayView_android_fadingEdgeLength = 25;
        public static final int TwoWayView_android_filterTouchesWhenObscured = 50;
        public static final int TwoWayView_android_fitsSystemWindows = 22;
        public static final int TwoWayView_android_focusable = 19;
        public static final int TwoWayView_android_focusableInTouchMode = 20;
        public static final int TwoWayView_android_hapticFeedbackEnabled = 43;
        public static final int TwoWayView_android_id = 9;
        public static final int TwoWayView_android_isScrollContainer = 42;
        public static final int TwoWayView_android_keepScreenOn = 41;
        public static final int TwoWayView_android_layerType = 63;
        public static final int TwoWayView_android_layoutDirection = 67;
        public static final int TwoWayView_android_listSelector = 35;
        public static final int TwoWayView_android_longClickable = 31;
        public static final int TwoWayView_android_minHeight = 39;
        public static final int TwoWayView_android_minWidth = 38;
        public static final int TwoWayView_android_nextFocusDown = 29;
        public static final int TwoWayView_android_nextFocusForward = 62;
        public static final int TwoWayView_android_nextFocusLeft = 26;
        public static final int TwoWayView_android_nextFocusRight = 27;
        public static final int TwoWayView_android_nextFocusUp = 28;
        public static final int TwoWayView_android_onClick = 44;
        public static final int TwoWayView_android_orientation = 8;
        public static final int TwoWayView_android_overScrollMode = 49;
        public static final int TwoWayView_android_padding = 14;
        public static final int TwoWayView_android_paddingBottom = 18;
        public static final int TwoWayView_android_paddingEnd = 69;
        public static final int TwoWayView_android_paddingLeft = 15;
        public static final int TwoWayView_android_paddingRight = 17;
        public static final int TwoWayView_android_paddingStart = 68;
        public static final int TwoWayView_android_paddingTop = 16;
        public static final int TwoWayView_android_requiresFadingEdge = 64;
        public static final int TwoWayView_android_rotation = 58;
        public static final int TwoWayView_android_rotationX = 59;
        public static final int TwoWayView_android_rotationY = 60;
        public static final int TwoWayView_android_saveEnabled = 32;
        public static final int TwoWayView_android_scaleX = 56;
        public static final int TwoWayView_android_scaleY = 57;
        public static final int TwoWayView_android_scrollX = 11;
        public static final int TwoWayView_android_scrollY = 12;
        public static final int TwoWayView_android_scrollbarAlwaysDrawHorizontalTrack = 5;
        public static final int TwoWayView_android_scrollbarAlwaysDrawVerticalTrack = 6;
        public static final int TwoWayView_android_scrollbarDefaultDelayBeforeFade = 47;
        public static final int TwoWayView_android_scrollbarFadeDuration = 46;
        public static final int TwoWayView_android_scrollbarSize = 0;
        public static final int TwoWayView_android_scrollbarStyle = 7;
        public static final int TwoWayView_android_scrollbarThumbHorizontal = 1;
        public static final int TwoWayView_android_scrollbarThumbVertical = 2;
        public static final int TwoWayView_android_scrollbarTrackHorizontal = 3;
        public static final int TwoWayView_android_scrollbarTrackVertical = 4;
        public static final int TwoWayView_android_scrollbars = 23;
        public static final int TwoWayView_android_soundEffectsEnabled = 40;
        public static final int TwoWayView_android_tag = 10;
        public static final int TwoWayView_android_textAlignment = 66;
        public static final int TwoWayView_android_textDirection = 65;
        public static final int TwoWayView_android_transformPivotX = 52;
        public static final int TwoWayView_android_transformPivotY = 53;
        public static final int TwoWayView_android_translationX = 54;
        public static final int TwoWayView_android_translationY = 55;
        public static final int TwoWayView_android_verticalScrollbarPosition = 61;
        public static final int TwoWayView_android_visibility = 21;
    }
}
