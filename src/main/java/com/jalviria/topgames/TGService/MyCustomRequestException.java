/*
 * Declares an app subtype of DataDroid's CustomRequestException that adds no members.
 */
package com.jalviria.topgames.TGService;

import com.foxykeep.datadroid.exception.CustomRequestException;

public class MyCustomRequestException extends CustomRequestException {

}
