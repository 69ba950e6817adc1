/*
 * Builds datadroid Request objects for calls to the app's server. Each static method creates a
 * Request with an int type, which TGRequestService.getOperationForType turns into an Operation. It
 * then puts the call's parameters in as key-value pairs, in most methods a "method" name plus the
 * session "token". Where one type covers several server calls, as in getTop, getComments and the
 * admin accept methods, the "method" key is what tells them apart. The class holds no state and
 * sends nothing itself, and the type constants here and the TGConstant tab codes used as types
 * share one switch in the service.
 */
package com.jalviria.topgames.TGService;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_LAST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_REPLY;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMPANY_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_EDITOR_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MOST_COMMENTED;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MY_BOOKMARKS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_NEW_MONTH;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_GENRE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_GENRE_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_LABEL;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_LABEL_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_GAME;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP250;
import static com.jalviria.topgames.TGService.TGConstant.TAB_USER_GAMES;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Not instantiable; everything is static, and each call returns a new Request.
 */
public final class TGRequestFactory {
	
	/**
	 * Type codes must stay distinct from each other and from the user-list tab codes (110, 120,
	 * 171, 210, 215, 216, 220) that TGRequestService switches on. A duplicate there fails
	 * compilation as a duplicate case label. Gaps in the numbering are harmless.
	 */
	public static final int REQUEST_TYPE_PROFILE_REGISTER = 10;
	public static final int REQUEST_TYPE_PROFILE_CHANGE_LOGIN = 11;
	public static final int REQUEST_TYPE_PROFILE_SET_EMAIL = 12;
	public static final int REQUEST_TYPE_PROFILE_CONFIRM_EMAIL = 13;
	public static final int REQUEST_TYPE_PROFILE_CONFIRM_LOGIN = 14;
	public static final int REQUEST_TYPE_PROFILE_LOGIN = 15;
    public static final int REQUEST_TYPE_PROFILE_SET_AVATAR = 16;
	
	/**
	 * Friend actions built by controlUser, which puts no "method" key, so inside the request the
	 * type code is what separates send, accept, reject, revoke and delete.
	 */
	public static final int REQUEST_TYPE_USER_SEND = 22;
	public static final int REQUEST_TYPE_USER_ACCEPT = 23;
	public static final int REQUEST_TYPE_USER_REJECT = 24;
	public static final int REQUEST_TYPE_USER_REVOKE = 25;
	public static final int REQUEST_TYPE_USER_DEL = 26;

	/**
	 * Used by controlFlagShowGames; the flag itself travels as the int "flag" parameter.
	 */
	public static final int REQUEST_TYPE_USER_FLAG_SHOW_GAMES = 70;

    /**
     * These values sit between blocks of other numbers; only their uniqueness matters, not their
     * order.
     */
    public static final int REQUEST_TYPE_SEND_PROMO_STAT = 80;
    public static final int REQUEST_TYPE_GET_COMPANY = 81;
	
	/**
	 * Declared out of numeric order among its neighbours; syncGame uses it and, like getUsers and
	 * controlUser, adds no "method" key.
	 */
	public static final int REQUEST_TYPE_GAME_SYNC = 43;
    public static final int REQUEST_TYPE_GAME_DESCR = 83;
	
	public static final int REQUEST_TYPE_STATUS_GET_STATUS = 30;
	/**
	 * Also passed to controlUser; the service maps it and REQUEST_TYPE_USER_DEL to the same
	 * operation.
	 */
	public static final int REQUEST_TYPE_USER_ADD = 29;
	
	/**
	 * List types: getTop emits 50, 51, 55, 56, 57, 58 and 92, with 97 for admin pools, and the
	 * service routes every code from 50 to 58, plus 92 and 97, to GameOperation.
	 */
	public static final int REQUEST_TYPE_GAME_GET_TOP = 50;
	public static final int REQUEST_TYPE_GAME_GET_USER_GAMES = 51;
	public static final int REQUEST_TYPE_GAME_GET_NEW_GAMES = 52;
	public static final int REQUEST_TYPE_GAME_GET_RECOMMEND = 53;
	public static final int REQUEST_TYPE_GAME_GET_FRIEND_GAMES = 54;
	public static final int REQUEST_TYPE_GAME_GET_LABEL = 55;
	public static final int REQUEST_TYPE_GAME_GET_COMPANY_GAMES = 56;
	public static final int REQUEST_TYPE_GAME_BY_NAME = 57;
	public static final int REQUEST_TYPE_GAME_BOOLMARKS = 58;
    public static final int REQUEST_TYPE_PROMO_GET = 60;
    public static final int REQUEST_TYPE_SET_CATEGORY = 84;
    public static final int REQUEST_TYPE_SET_LABEL = 85;
    public static final int REQUEST_TYPE_GAME_COMMENTS = 86;
    public static final int REQUEST_TYPE_SEND_COMMENT = 87;
    public static final int REQUEST_TYPE_EDIT_COMMENT = 88;
    public static final int REQUEST_TYPE_DEL_COMMENT = 89;
    public static final int REQUEST_TYPE_GAME_TOTALS = 90;
    public static final int REQUEST_TYPE_SET_GAME_MARK = 91;
    public static final int REQUEST_TYPE_GAME_GET_TOP_COMMENT = 92;

    /**
     * Shared by both comment feeds built in getComments; the "method" key set there decides which
     * feed.
     */
    public static final int REQUEST_COMMENTS = 93;


    public static final int REQUEST_GAME_BY_ID = 95;
    public static final int REQUEST_COMPANY_BY_ID = 96;
    /**
     * Type for all four admin pool lists in getTop.
     */
    public static final int REQUEST_ADMIN_POOL = 97;
    /**
     * Shared by adminAcceptLabel and adminAcceptGenre, which differ only in "method".
     */
    public static final int REQUEST_ADMIN_ACCEPT = 98;


	/**
	 * Bundle key strings; only the string values matter, so two constants sharing a value would
	 * overwrite each other when put into the same Bundle.
	 */
	public static final String BUNDLE_EXTRA_LOGIN = "com.login.user";
	public static final String BUNDLE_EXTRA_REGISTER = "com.register.user";
	public static final String BUNDLE_EXTRA_CHANGE_LOGIN = "com.changelogin.code";
	public static final String BUNDLE_EXTRA_CONFIRM_LOGIN = "com.confirmlogin.code";
	public static final String BUNDLE_EXTRA_CHANGE_EMAIL = "com.changeemail.code";
	public static final String BUNDLE_EXTRA_SET_EMAIL = "com.setemail.code";
	public static final String BUNDLE_EXTRA_CONFIRM_EMAIL = "com.confirmemail.code";

    public static final String BUNDLE_EXTRA_SEND_PROMO_STAT = "com.promo.send_promo_stat";
	public static final String BUNDLE_EXTRA_USER_FLAG_SHOW_GAMES = "com.control.game.flag_show_games";

    public static final String BUNDLE_EXTRA_COMPANY = "company";
	
	public static final String BUNDLE_EXTRA_STATUS = "com.status";
	public static final String BUNDLE_EXTRA_NEXT_PAGE = "com.list.nextpage";
	public static final String BUNDLE_EXTRA_GAME_CODE = "com.control.game.code";
	public static final String BUNDLE_EXTRA_GAME_DEL = "com.control.game.del";
    public static final String BUNDLE_EXTRA_GAME_DESCR = "com.game.descr";
    public static final String BUNDLE_EXTRA_GAME = "game";
    public static final String BUNDLE_EXTRA_GAME_TOTALS = "com.game.totals";
    public static final String BUNDLE_EXTRA_FIRST_PAGE = "first_page";
    public static final String BUNDLE_EXTRA_COMMENT_CODE = "code_comment";
    public static final String BUNDLE_EXTRA_SET_LABEL = "com.set_label";
    public static final String BUNDLE_EXTRA_SET_AVATAR = "com.set_avatar";
    public static final String BUNDLE_EXTRA_SET_CATEGORY = "com.set_category";


    /**
     * Blocks instantiation of this static factory.
     */
    private TGRequestFactory() {	
	}

    /**
     * Only request built without a "token"; the int language code is the sole parameter besides
     * "method".
     */
    public static Request register(int pLang) {
        Request request = new Request(REQUEST_TYPE_PROFILE_REGISTER);
        request.put("method", "users.register");
        request.put("lang", pLang);
        return request;
    }

	public static Request changeLogin(String token, String loginNew) {
		Request request = new Request(REQUEST_TYPE_PROFILE_CHANGE_LOGIN);
        request.put("method", "users.changeLogin");
		request.put("token", token);
		request.put("login_new", loginNew);
		return request;
	}
	
	public static Request setEmail(String token, String emailNew) {
		Request request = new Request(REQUEST_TYPE_PROFILE_SET_EMAIL);
        request.put("method", "users.setEmail");
        request.put("token", token);
		request.put("email_new", emailNew);
		return request;
	}

    /**
     * The avatar value is stored as the given String under "avatar"; nothing here encodes or
     * checks it.
     */
    public static Request setAvatar(String token, String avatar) {
        Request request = new Request(REQUEST_TYPE_PROFILE_SET_AVATAR);
        request.put("method", "users.setAvatar");
        request.put("token", token);
        request.put("avatar", avatar);
        return request;
    }

	public static Request confirmEmail(String token, String code) {
		Request request = new Request(REQUEST_TYPE_PROFILE_CONFIRM_EMAIL);
        request.put("method", "users.confirmEmail");
        request.put("token", token);
		request.put("code", code);
		return request;
	}
	
	/**
	 * Sends login and code together, whereas confirmEmail sends only the code.
	 */
	public static Request confirmLogin(String token, String login, String code) {
		Request request = new Request(REQUEST_TYPE_PROFILE_CONFIRM_LOGIN);
        request.put("method", "users.confirmLogin");
        request.put("token", token);
		request.put("login", login);
		request.put("code", code);
		return request;
	}
	
	public static Request login(String token, String login) {
		Request request = new Request(REQUEST_TYPE_PROFILE_LOGIN);
        request.put("method", "users.login");
        request.put("token", token);
		request.put("login", login);
		return request;
	}
	
	/**
	 * The caller's requestType becomes the Request type and so picks the operation; in the service
	 * the user-list tab codes such as TAB_FRIEND and TAB_REQUEST map to FriendOperation, and a
	 * code with no case there gets no operation. No "method" key is set, so the list is identified
	 * by the type alone.
	 */
	public static Request getUsers(String token, int page, int requestType) {			
		Request request = new Request(requestType);
		request.put("token", token);
		request.put("page", page);
		return request;
	}
	
	public static Request getUsersByName(String token, String loginSearch) {			
		// The service's switch maps TAB_SEARCH_USER to FriendOperation together with the other
		// user-list codes.
		Request request = new Request(TAB_SEARCH_USER);
        request.put("method", "users.getUsersByName");
		request.put("token", token);
		// The search always asks for page 1; there is no page parameter to fetch later results.
		request.put("page", 1);
		request.put("user_login_search", loginSearch);		
		return request;
	}
	
	/**
	 * requestType names the action, for example REQUEST_TYPE_USER_ADD or REQUEST_TYPE_USER_DEL,
	 * and id the target user.
	 */
	public static Request controlUser(String token, int requestType, int id) {			
		Request request = new Request(requestType);
		request.put("token", token);		
		// Stored as a String, unlike the int ids in the other methods: id 42 is put as "42".
		request.put("user_id", String.valueOf(id));
		return request;
	}
	
	public static Request controlFlagShowGames(String token, int flag) {			
		Request request = new Request(REQUEST_TYPE_USER_FLAG_SHOW_GAMES);
        request.put("method", "users.controlFlagShowMyGames");
		request.put("token", token);
		request.put("flag", flag);
		return request;
	}	
	
	/**
	 * The only request that carries the client's version string.
	 */
	public static Request getStatus(String token, String appVer) {			
		Request request = new Request(REQUEST_TYPE_STATUS_GET_STATUS);
        request.put("method", "users.getStatus");
		request.put("app_ver", appVer);
		request.put("token", token);
		return request;
	}
	
	public static Request getPromo(String token) {			
		Request request = new Request(REQUEST_TYPE_PROMO_GET);
        request.put("method", "promo.getPromo");
		request.put("token", token);
		return request;
	}

    /**
     * clicks is passed through as a String while type goes in as an int; both are stored as given.
     */
    public static Request sendPromoStat(String token, int type, String clicks) {
        Request request = new Request(REQUEST_TYPE_SEND_PROMO_STAT);
        request.put("method", "promo.sendStat");
        request.put("token", token);
        request.put("clicks", clicks);
        request.put("type", type);
        return request;
    }

    /**
     * The new value goes under "category_new" and the game under "game_id"; setLabel mirrors this
     * with "label_new".
     */
    public static Request setCategory(String token, int game_id, int category) {
        Request request = new Request(REQUEST_TYPE_SET_CATEGORY);
        request.put("method", "games.setCategory");
        request.put("token", token);
        request.put("game_id", game_id);
        request.put("category_new", category);
        return request;
    }

    public static Request setLabel(String token, int game_id, int label) {
        Request request = new Request(REQUEST_TYPE_SET_LABEL);
        request.put("method", "games.setLabel");
        request.put("token", token);
        request.put("game_id", game_id);
        request.put("label_new", label);
        return request;
    }
	
	/**
	 * Only the token is stored, with no "method" and no game data, so the type 43 alone identifies
	 * the call.
	 */
	public static Request syncGame(String token) {			
		Request request = new Request(REQUEST_TYPE_GAME_SYNC);			
		request.put("token", token);
		return request;
	}

    /**
     * Paginated: page is stored exactly as the caller passes it.
     */
    public static Request getCompany(String token, int page) {
        Request request = new Request(REQUEST_TYPE_GET_COMPANY);
        request.put("method", "company.getCompany");
        request.put("token", token);
        request.put("page", page);
        return request;
    }

    public static Request getCompanyById(String token, int id) {
        Request request = new Request(REQUEST_COMPANY_BY_ID);
        request.put("method", "company.getCompanyById");
        request.put("token", token);
        request.put("id", id);
        return request;
    }

    /**
     * type sets both the "type" parameter and which method is chosen.
     */
    public static Request getComments(String token, int type, int id) {
        Request request = new Request(REQUEST_COMMENTS);
        request.put("token", token);
        request.put("id", id);
        request.put("type", type);
        // Any type other than TAB_COMMENTS_LAST or TAB_COMMENTS_REPLY leaves the request with
        // "token", "id" and "type" but no "method" key.
        if (type == TAB_COMMENTS_LAST) {
            request.put("method", "comments.getLast");
        } else if (type == TAB_COMMENTS_REPLY){
            request.put("method", "comments.getReply");
        }
        return request;
    }

    public static Request getGameTotals(String token, int game_id) {
        Request request = new Request(REQUEST_TYPE_GAME_TOTALS);
        request.put("method", "games.getTotals");
        request.put("token", token);
        request.put("game_id", game_id);
        return request;
    }

    /**
     * Uses the key "id", not "game_id" as getGameTotals and getGameDescr do.
     */
    public static Request getGameById(String token, int id) {
        Request request = new Request(REQUEST_GAME_BY_ID);
        request.put("method", "games.getGameById");
        request.put("token", token);
        request.put("id", id);
        return request;
    }

    /**
     * Marks a game given only its id; there is no value argument, unlike setCategory and setLabel.
     */
    public static Request setGameMark(String token, int game_id) {
        Request request = new Request(REQUEST_TYPE_SET_GAME_MARK);
        request.put("method", "games.markGame");
        request.put("token", token);
        request.put("game_id", game_id);
        return request;
    }
	
	public static Request getGameDescr(String token, int game_id) {
        Request request = new Request(REQUEST_TYPE_GAME_DESCR);
        request.put("method", "games.getDescr");
        request.put("token", token);
        request.put("game_id", game_id);
        return request;
    }

    /**
     * Unlike sendComment, which uses "parent_id", this call stores the parent under the key
     * "parent".
     */
    public static Request getGameComment(String token, int game_id, int id, int parent) {
        Request request = new Request(REQUEST_TYPE_GAME_COMMENTS);
        request.put("method", "games.getComments");
        request.put("token", token);
        request.put("id", id);
        request.put("parent", parent);
        request.put("game_id", game_id);
        return request;
    }

    /**
     * id_parent goes under "parent_id"; the text is stored unchanged.
     */
    public static Request sendComment(String token, int game_id, String text, int id_parent) {
        Request request = new Request(REQUEST_TYPE_SEND_COMMENT);
        request.put("method", "games.sendComment");
        request.put("token", token);
        request.put("parent_id", id_parent);
        request.put("text", text);
        request.put("game_id", game_id);
        return request;
    }

    /**
     * Identifies the comment by "comment_id" only; no game id is sent, the same as in delComment.
     */
    public static Request editComment(String token, int id_comment, String text) {
        Request request = new Request(REQUEST_TYPE_EDIT_COMMENT);
        request.put("method", "games.editComment");
        request.put("token", token);
        request.put("text", text);
        request.put("comment_id", id_comment);
        return  request;
    }

    public static Request delComment(String token, int id_comment) {
        Request request = new Request(REQUEST_TYPE_DEL_COMMENT);
        request.put("method", "games.delComment");
        request.put("token", token);
        request.put("comment_id", id_comment);
        return  request;
    }
	
	/**
	 * Maps a list group to a request type and server method, then adds token, group and page. For
	 * example, group TAB_SEARCH_GAME gives type 57 with method games.getGamesByName and the search
	 * text under "text". parentId is read only for user and company game lists, and name only for
	 * the search.
	 */
	public static Request getTop(String token, int page, int game_group, Integer parentId, String name) {
        Request request = null;
		// Checked before any tab constant, so every group from 2000 to 3099 inclusive, say 2500,
		// goes to games.getGamesByLabel even if it also equals one of the constants below.
		if (game_group >= 2000 && game_group <= 3099) {
            request = new Request(REQUEST_TYPE_GAME_GET_LABEL);
            request.put("method", "games.getGamesByLabel");
        } else if (game_group == TAB_USER_GAMES) {
            request = new Request(REQUEST_TYPE_GAME_GET_USER_GAMES);
            request.put("method", "games.getUserGames");
            // The cast unboxes parentId, so a null parentId throws NullPointerException here; the
            // same holds for company games.
            request.put("parent_id", (int)parentId);
        } else if (game_group == TAB_COMPANY_GAMES) {
            request = new Request(REQUEST_TYPE_GAME_GET_COMPANY_GAMES);
            request.put("method", "games.getGamesByCompany");
            request.put("parent_id", (int)parentId);
        } else if (game_group == TAB_SEARCH_GAME) {
            request = new Request(REQUEST_TYPE_GAME_BY_NAME);
            request.put("method", "games.getGamesByName");
            request.put("text", name);
        } else if (game_group == TAB_MY_BOOKMARKS) {
            request = new Request(REQUEST_TYPE_GAME_BOOLMARKS);
            request.put("method", "games.getBookmarks");
        } else if (game_group == TAB_MOST_COMMENTED) {
            request = new Request(REQUEST_TYPE_GAME_GET_TOP_COMMENT);
            request.put("method", "games.getTopComment");
        } else if (game_group == TAB_TOP250) {
            request = new Request(REQUEST_TYPE_GAME_GET_TOP);
            request.put("method", "games.getTop");
        } else if (game_group == TAB_FRIEND_GAMES) {
            // Friend, new and new-this-month lists reuse the top type 50 and differ only in
            // "method".
            request = new Request(REQUEST_TYPE_GAME_GET_TOP);
            request.put("method", "games.getFriendGames");
        } else if (game_group == TAB_NEW) {
            request = new Request(REQUEST_TYPE_GAME_GET_TOP);
            request.put("method", "games.getNewGames");
        } else if (game_group == TAB_NEW_MONTH) {
            request = new Request(REQUEST_TYPE_GAME_GET_TOP);
            request.put("method", "games.getNewGamesMonth");
        } else if (game_group == TAB_EDITOR_GAMES) {
            // Same type and method as the 2000-3099 range; the "group" key added below is what
            // separates the two.
            request = new Request(REQUEST_TYPE_GAME_GET_LABEL);
            request.put("method", "games.getGamesByLabel");
        } else if (game_group == TAB_POOL_GENRE_NEW) {
            // All four admin pool lists share REQUEST_ADMIN_POOL, which the service routes to
            // GameOperation like the other lists.
            request = new Request(REQUEST_ADMIN_POOL);
            request.put("method", "admin.getPoolGenreNew");
        } else if (game_group == TAB_POOL_LABEL_NEW) {
            request = new Request(REQUEST_ADMIN_POOL);
            request.put("method", "admin.getPoolLabelNew");
        } else if (game_group == TAB_POOL_GENRE) {
            request = new Request(REQUEST_ADMIN_POOL);
            request.put("method", "admin.getPoolGenre");
        } else if (game_group == TAB_POOL_LABEL) {
            request = new Request(REQUEST_ADMIN_POOL);
            request.put("method", "admin.getPoolLabel");
        }
		// game_group must match one of the branches above; otherwise request is still null and
		// this put throws NullPointerException.
		request.put("token", token);		
		// Always stored, so handlers that share a type can still tell lists apart: label group
		// 2500 and TAB_EDITOR_GAMES both arrive as type 55 with games.getGamesByLabel and differ
		// only here.
		request.put("group", game_group);
		request.put("page", page);
		return request;		
	}

    public static Request adminAcceptLabel(String token, int game_id) {
        Request request = new Request(REQUEST_ADMIN_ACCEPT);
        request.put("method", "admin.acceptLabel");
        request.put("token", token);
        request.put("game_id", game_id);
        return request;
    }

    public static Request adminAcceptGenre(String token, int game_id) {
        Request request = new Request(REQUEST_ADMIN_ACCEPT);
        request.put("method", "admin.acceptGenre");
        request.put("token", token);
        request.put("game_id", game_id);
        return request;
    }
}
