/*
 * Runs the Requests built by TGRequestFactory: the datadroid base service calls
 * getOperationForType with each request's type and executes the returned Operation on a pool of at
 * most three threads. The switch mixes TGRequestFactory type constants with TGConstant tab codes.
 * Several types share one Operation class, which then has to read the request's own keys, such as
 * "method", to tell calls apart. A MyCustomRequestException thrown by an operation turns into an
 * empty result Bundle; other custom exceptions get the base class handling.
 */
package com.jalviria.topgames.TGService;

import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TAB_REQUEST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_ACTIVE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_COMMENT;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_MODERATOR;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_RATING;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.TGService.Operation.AdminAccept;
import com.jalviria.topgames.TGService.Operation.ChangeLoginOperation;
import com.jalviria.topgames.TGService.Operation.CommentOperation;
import com.jalviria.topgames.TGService.Operation.CompanyByIdOperation;
import com.jalviria.topgames.TGService.Operation.CompanyOperation;
import com.jalviria.topgames.TGService.Operation.ConfirmEmailOperation;
import com.jalviria.topgames.TGService.Operation.ConfirmLoginOperation;
import com.jalviria.topgames.TGService.Operation.ControlFlagShowMyGamesOperation;
import com.jalviria.topgames.TGService.Operation.ControlFriendOperation;
import com.jalviria.topgames.TGService.Operation.DelCommentOperation;
import com.jalviria.topgames.TGService.Operation.EditCommentOperation;
import com.jalviria.topgames.TGService.Operation.FriendOperation;
import com.jalviria.topgames.TGService.Operation.GameByIdOperation;
import com.jalviria.topgames.TGService.Operation.GameCommentOperation;
import com.jalviria.topgames.TGService.Operation.GameDescrOperation;
import com.jalviria.topgames.TGService.Operation.GameOperation;
import com.jalviria.topgames.TGService.Operation.GameTotalsOperation;
import com.jalviria.topgames.TGService.Operation.LoginOperation;
import com.jalviria.topgames.TGService.Operation.PromoOperation;
import com.jalviria.topgames.TGService.Operation.RegisterOperation;
import com.jalviria.topgames.TGService.Operation.SendCommentOperation;
import com.jalviria.topgames.TGService.Operation.SendPromoStatOperation;
import com.jalviria.topgames.TGService.Operation.SetAvatarOperation;
import com.jalviria.topgames.TGService.Operation.SetCategoryOperation;
import com.jalviria.topgames.TGService.Operation.SetEmailOperation;
import com.jalviria.topgames.TGService.Operation.SetGameMarkOperation;
import com.jalviria.topgames.TGService.Operation.SetLabelOperation;
import com.jalviria.topgames.TGService.Operation.StatusOperation;
import com.jalviria.topgames.TGService.Operation.SyncGameOperation;

/**
 * The manager names this class in its constructor, so renaming it means updating TGRequestManager
 * too.
 */
public final class TGRequestService extends RequestService {

    /**
     * Upper bound on requests the base service handles concurrently; raising it lets more server
     * calls overlap.
     */
    @Override
    protected int getMaximumNumberOfThreads() {
        return 3;
    }

    /**
     * Returns a fresh Operation per call, so no operation instance carries state from one request
     * to the next.
     */
    @Override
    public Operation getOperationForType(int requestType) {
        // Several types are grouped onto one case body; reordering the cases does not change the
        // result, since every label is distinct.
        switch (requestType) {
            case TGRequestFactory.REQUEST_TYPE_PROFILE_CHANGE_LOGIN:
                return new ChangeLoginOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_SET_EMAIL:
                return new SetEmailOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_CONFIRM_EMAIL:
                return new ConfirmEmailOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_CONFIRM_LOGIN:
                return new ConfirmLoginOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_LOGIN:
                return new LoginOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_SET_AVATAR:
                return new SetAvatarOperation();
            case TGRequestFactory.REQUEST_TYPE_PROFILE_REGISTER:
                return new RegisterOperation();
            case TGRequestFactory.REQUEST_TYPE_USER_FLAG_SHOW_GAMES:
                return new ControlFlagShowMyGamesOperation();
            case TGRequestFactory.REQUEST_TYPE_STATUS_GET_STATUS:
                return new StatusOperation();
            // Every game list type lands here, including REQUEST_ADMIN_POOL; top, label, search,
            // bookmark and admin pool lists all get GameOperation, so the "method" and "group"
            // keys from getTop decide the list.
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_TOP:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_USER_GAMES:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_NEW_GAMES:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_RECOMMEND:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_FRIEND_GAMES:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_LABEL:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_COMPANY_GAMES:
            case TGRequestFactory.REQUEST_TYPE_GAME_BY_NAME:
            case TGRequestFactory.REQUEST_TYPE_GAME_BOOLMARKS:
            case TGRequestFactory.REQUEST_TYPE_GAME_GET_TOP_COMMENT:
            case TGRequestFactory.REQUEST_ADMIN_POOL:
                return new GameOperation();
            // User list requests (171 is the search by name)
            case TAB_FRIEND:
            case TAB_REQUEST:
            case TAB_SEARCH_USER:
            case TAB_TOP_RATING:
            case TAB_TOP_MODERATOR:
            case TAB_TOP_COMMENT:
            case TAB_TOP_ACTIVE:
                return new FriendOperation();
            // controlUser builds both of these; since it sets no "method" key, the type code is
            // what separates add from delete.
            case TGRequestFactory.REQUEST_TYPE_USER_ADD:
            case TGRequestFactory.REQUEST_TYPE_USER_DEL:
                return new ControlFriendOperation();
            case TGRequestFactory.REQUEST_TYPE_GAME_SYNC:
                return new SyncGameOperation();
            case TGRequestFactory.REQUEST_TYPE_PROMO_GET:
                return new PromoOperation();
            case TGRequestFactory.REQUEST_TYPE_SEND_PROMO_STAT:
                return new SendPromoStatOperation();
            case TGRequestFactory.REQUEST_TYPE_GET_COMPANY:
                return new CompanyOperation();
            case TGRequestFactory.REQUEST_TYPE_GAME_DESCR:
                return new GameDescrOperation();
            case TGRequestFactory.REQUEST_TYPE_SET_CATEGORY:
                return new SetCategoryOperation();
            case TGRequestFactory.REQUEST_TYPE_SET_LABEL:
                return new SetLabelOperation();
            case TGRequestFactory.REQUEST_TYPE_GAME_COMMENTS:
                return new GameCommentOperation();
            case TGRequestFactory.REQUEST_TYPE_SEND_COMMENT:
                return new SendCommentOperation();
            case TGRequestFactory.REQUEST_TYPE_EDIT_COMMENT:
                return new EditCommentOperation();
            case TGRequestFactory.REQUEST_TYPE_DEL_COMMENT:
                return new DelCommentOperation();
            // Covers both comment feeds; the "method" key from getComments chooses last versus
            // reply.
            case TGRequestFactory.REQUEST_COMMENTS:
                return new CommentOperation();
            case TGRequestFactory.REQUEST_TYPE_GAME_TOTALS:
                return new GameTotalsOperation();
            case TGRequestFactory.REQUEST_GAME_BY_ID:
                return new GameByIdOperation();
            case TGRequestFactory.REQUEST_TYPE_SET_GAME_MARK:
                return new SetGameMarkOperation();
            case TGRequestFactory.REQUEST_COMPANY_BY_ID:
                return new CompanyByIdOperation();
            // Both adminAcceptLabel and adminAcceptGenre reach this one operation.
            case TGRequestFactory.REQUEST_ADMIN_ACCEPT:
                return new AdminAccept();
            // Any type without a case, such as REQUEST_TYPE_USER_SEND (22), returns null here
            // rather than an Operation.
            default:
                return null;
        }
    }

    /**
     * Called by the base service when an operation throws a CustomRequestException; the returned
     * Bundle becomes the request's result.
     */
    @Override
    protected Bundle onCustomRequestException(Request request,
                                              CustomRequestException exception) {
        // Only MyCustomRequestException is special-cased; its empty branch falls through to the
        // final return.
        if (exception instanceof MyCustomRequestException) {
            // Our custom exception results in an empty bundle

        } else {
            // The default behavior
            return super.onCustomRequestException(request, exception);
        }

        // Reached only for MyCustomRequestException: the caller receives a Bundle with no keys at
        // all, so result readers must cope with every key being absent.
        return new Bundle();
    }
}
