/*
 * Holds shared constants for server requests and screens: request parameter key names, statistic
 * type codes, tab ids passed as a fragment's "type" argument, result limits and server error
 * codes. The class is final and has a private constructor, so it is only used through static
 * members, as the static imports in SimpleFragment and StickerFragment show.
 */
package com.jalviria.topgames.TGService;

public final class TGConstant {
    
    public static final String ROOT_URL                        				= "http://topgames.example/api.php";
    /**
     * Ends in "label-" with no file name, so it is a prefix that needs a suffix appended to form a
     * full address.
     */
    public static final String STICKER_URL                        			= "http://topgames.example/topgames/labels/label-";

    /**
     * PARAM_ constants hold literal key strings, and several differ from their constant names:
     * PARAM_GAME_IMG holds "g_image" and PARAM_USER_SEARCH holds "user_login_search".
     */
    public static final String PARAM_METHOD 								= "method";
    public static final String PARAM_VIEW 									= "view";	
    public static final String PARAM_FLAG 									= "flag";
    
    /**
     * The code_ keys come in separate variants for comments, categories, labels, avatars and promo
     * statistics, each one a distinct string.
     */
    public static final String PARAM_CODE                           		= "code";
    public static final String PARAM_CODE_COMMENT                        	= "code_comment";
    public static final String PARAM_CODE_CATEGORY                        	= "code_category";
    public static final String PARAM_CODE_LABEL                           	= "code_label";
    public static final String PARAM_CODE_AVATAR                           	= "code_avatar";
    public static final String PARAM_CODE_PROMO_STAT                        = "code_promo_stat";
    public static final String PARAM_CODE_PROMO_STAT_VIEW                   = "code_promo_stat_view";
    
    public static final String PARAM_PARENT                           		= "parent";
    public static final String PARAM_USER_SEARCH 							= "user_login_search";
    
    public static final String PARAM_APP_VER                       			= "app_ver";
    public static final String PARAM_TOKEN 									= "token";
    public static final String PARAM_LANG 									= "lang";
    public static final String PARAM_ID 									= "id";
    public static final String PARAM_PARENT_ID 								= "parent_id";
    public static final String PARAM_USER_ID				   				= "user_id";
    public static final String PARAM_GAME_ID 								= "game_id";
    public static final String PARAM_COMMENT_ID 							= "comment_id";
    public static final String PARAM_CLICKS                        			= "clicks";
    public static final String PARAM_PAGE 									= "page";
    public static final String PARAM_GROUP 									= "group";
    public static final String PARAM_TEXT           						= "text";
    public static final String PARAM_LOGIN         							= "login";
    public static final String PARAM_LOGIN_NEW             					= "login_new";
    public static final String PARAM_CATEGORY_NEW             				= "category_new";
    public static final String PARAM_LABEL_NEW             					= "label_new";
    public static final String PARAM_EMAIL_NEW             					= "email_new";
    public static final String PARAM_GAME_IMG             					= "g_image";
    public static final String PARAM_GAME_CODE             					= "g_code";
    public static final String PARAM_LABEL                        			= "label";	    
    public static final String PARAM_AVATAR                        			= "avatar";
    
    public static final String PARAM_TYPE                         			= "type";
    /**
     * Holds the same key string as PARAM_TYPE, so the two constants are interchangeable wherever a
     * key is looked up.
     */
    public static final String PARAM_STAT_TYPE                         		= "type";
    
// ***************************************************************
// STATISTIC
// ***************************************************************
    public static final int STAT_TYPE_CLICK                          		= 10;
    /**
     * Statistic type codes use their own small values (10, 40, 50), apart from the tab ids below.
     */
    public static final int STAT_TYPE_VIEW                          		= 40;
    public static final int STAT_TYPE_VIEW_UNIQ                          	= 50;

// ***************************************************************
// TAB
// ***************************************************************    
    public static final int TABS_FRIEND                          			= 100;
    /**
     * TABS_ values group tabs in steps of hundreds, and many TAB_ ids sit just above their group's
     * value. For example, TABS_FRIEND 100 pairs with TAB_FRIEND 110 and TAB_REQUEST 120, and
     * TABS_HELP 2100 with the TAB_HELP_ ids 2101 to 2104.
     */
    public static final int TABS_USER_TOP                          			= 200;
    public static final int TABS_SEARCH                          			= 150;
    public static final int TABS_TOP                           				= 300;
    public static final int TABS_ADMIN                           			= 350;
    public static final int TABS_NEW                           				= 400;
    public static final int TABS_USER_GAMES                           		= 500;
    public static final int TABS_COMPANY_GAMES                           	= 600;
    public static final int TABS_GAME                           			= 800;
    public static final int TABS_PROFILE                           			= 750;
    public static final int TABS_STICKER                           			= 1000;
    public static final int TABS_MY                         				= 900;
    public static final int TABS_GENRE_GAMES                           		= 2000;
    public static final int TABS_HELP                         				= 2100;
    public static final int TABS_ABOUT                         				= 2000;

    public static final int TABS_LABEL_GAMES                           		= 3001;
    
    /**
     * Zero is also the default that SimpleFragment and StickerFragment fall back to when the
     * "type" argument is missing, and neither fragment has a branch for it.
     */
    public static final int TAB_TOP250                            			= 0;
    
    public static final int TAB_FRIEND                            			= 110;
    public static final int TAB_REQUEST                            			= 120;
    
    public static final int TAB_SEARCH_GAME                            		= 160;
    public static final int TAB_SEARCH_USER                            		= 171;
    
    public static final int TAB_TOP_RATING                            		= 210;
    
    public static final int TAB_TOP_MODERATOR                            	= 215;
    public static final int TAB_TOP_COMMENT                            		= 216;
    public static final int TAB_TOP_ACTIVE                            		= 220;
    
    public static final int TAB_NEW                            				= 410;
    public static final int TAB_NEW_MONTH                            		= 411;
    public static final int TAB_COMMENTS_LAST                            	= 412;
    public static final int TAB_COMMENTS_REPLY                           	= 413;
    public static final int TAB_MOST_COMMENTED                            	= 405;
    
    public static final int TAB_FRIEND_GAMES                            	= 430;
    public static final int TAB_USER_GAMES                            		= 510;
    public static final int TAB_COMPANY_GAMES                            	= 610;
    public static final int TAB_MY_BOOKMARKS                            	= 910;

    public static final int TAB_POOL_GENRE_NEW                           	= 351;
    public static final int TAB_POOL_LABEL_NEW                           	= 352;
    public static final int TAB_POOL_GENRE                           		= 353;
    public static final int TAB_POOL_LABEL                           		= 354;
    
    /**
     * Selects genre captions or label captions for the StickerAdapter in StickerFragment.
     */
    public static final int TAB_STICKER_GENRE                            	= 1001;
    public static final int TAB_STICKER_LABEL                            	= 1002;
    
    public static final int TAB_EDITOR_GAMES                            	= 1501;
    
    public static final int TAB_GAME_DESCR                            		= 820;
    public static final int TAB_GAME_COMMENTS                               = 830;

    public static final int TAB_COMPANY_TOP                            		= 710;
    
    public static final int TAB_HELP_RATING                                 = 2101;
    /**
     * SimpleFragment reads these to pick the help games, users or medals arrays; TAB_HELP_RATING
     * is not one of its branches.
     */
    public static final int TAB_HELP_GAMES                                  = 2102;
    public static final int TAB_HELP_USERS                                  = 2103;
    public static final int TAB_HELP_MEDALS                                 = 2104;

    /**
     * TAB_VERSION and TAB_USED pick the version and used tables, which have no icons, in
     * SimpleFragment; TAB_ABOUT is not one of its branches.
     */
    public static final int TAB_ABOUT                                  		= 2001;
    public static final int TAB_VERSION                                     = 2002;
    public static final int TAB_USED                                     	= 2003;

    /**
     * Both limits fit in a Java int, whose maximum is 2147483647; COMMENT_MAX is the value
     * StickerFragment passes to TGRequestFactory.getComments.
     */
    public static final int GAME_COMMENT_MAX                            	= 1000000;
    
    public static final int COMMENT_MAX                            			= 100000000;

    /**
     * Error codes are grouped by tens: login errors 110 to 116, email errors 120 to 123, then
     * comment errors 130 and 140. These numbers overlap tab ids such as TAB_FRIEND 110, so code
     * comparing a value against them must know which kind of value it holds.
     */
    public static final int ERROR_LOGIN_WRONG                              	= 110;
    public static final int ERROR_LOGIN_USE                              	= 111;
    public static final int ERROR_LOGIN_NO                              	= 112;
    public static final int ERROR_LOGIN_NO_EMAIL                           	= 113;
    public static final int ERROR_LOGIN_CODE_TIMEOUT                       	= 114;
    public static final int ERROR_LOGIN_CODE_WRONG                         	= 115;
    public static final int ERROR_LOGIN_USE_I                         		= 116;
    
    public static final int ERROR_EMAIL_WRONG                           	= 120;
    public static final int ERROR_EMAIL_USE	                            	= 121;
    public static final int ERROR_EMAIL_CODE_WRONG                         	= 122;
    public static final int ERROR_EMAIL_CODE_TIMEOUT                       	= 123;
    
    public static final int ERROR_COMMENT_NO_PARENT                       	= 130;
    public static final int ERROR_COMMENT_EXIST_CHILD                       = 140;
    
    /**
     * The private constructor blocks instantiation, so only the static members are usable.
     */
    private TGConstant() {
    }
}
